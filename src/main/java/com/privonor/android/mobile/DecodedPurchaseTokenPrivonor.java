/*
 * Purchase token under this class's own vendor UUID, optionally carrying an invoice id and an
 * original order id. deflate builds the base JSON through createJson, adds each id only when it is
 * present, and Base64-encodes the UTF-8 text. parse goes the other way through parseJson with the
 * tag optional, then reads both ids back, treating missing or negative values as absent.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

final class DecodedPurchaseTokenPrivonor extends DecodedPurchaseToken {

  private static final String JSON_KEY_INVOICE_ID = "iid";
  private static final String JSON_KEY_ORIGINAL_ORDER_ID = "uid";

  /**
   * Written as the tag of every token that deflate produces, and compared with the tag of any
   * token that parse receives.
   */
  private static final UUID VENDOR_UUID = UUID.fromString("ed01a8e0-7bb4-4bec-95c8-a6f2e1bfb961");

  /**
   * Null means there is no invoice id; the getter wraps it in an Optional.
   */
  private final Long invoiceId;

  private final Long originalOrderId;

  DecodedPurchaseTokenPrivonor(final NonEmptyString sku, final Long invoiceId, final Long originalOrderId) {
    super(sku);
    this.invoiceId = invoiceId;
    this.originalOrderId = originalOrderId;
  }

  public Optional<Long> getInvoiceId() {
    return Optional.ofNullable(invoiceId);
  }

  public Optional<Long> getOriginalOrderId() {
    return Optional.ofNullable(originalOrderId);
  }

  @Override
  public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
    return Optional.of(this);
  }

  @Override
  public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
    return Optional.empty();
  }

  @Override
  public Either<Error, String> deflate() {
    // The SKU is wrapped again because the base class stores it as a plain String.
    return Either.ofOptional(NonEmptyString.of(getSku()), () -> Error.of("SKU is empty"))
        .flatMapRight(sku -> createJson(VENDOR_UUID, sku)
            .flatMapRight(json -> {
              try {
                final Optional<Long> invoiceId = getInvoiceId();
                if (invoiceId.isPresent()) {
                  // Absent ids are left out instead of being written as null, and parse treats a
                  // missing key as absent.
                  json.put(JSON_KEY_INVOICE_ID, invoiceId.get());
                }
                final Optional<Long> originalOrderId = getOriginalOrderId();
                if (originalOrderId.isPresent()) {
                  json.put(JSON_KEY_ORIGINAL_ORDER_ID, originalOrderId.get());
                }
                // NO_WRAP keeps the token on one line, and NO_PADDING drops the trailing '='
                // characters. Android's Base64.DEFAULT decoding in parseJson treats padding as
                // optional, so these tokens parse back.
                return Either.right(Base64.encodeToString(
                    json.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.NO_PADDING
                ));
              } catch (Exception exception) {
                // Logs the token fields before returning the error, so the values that failed can
                // be seen.
                Logger.errorD(String.format(
                    Locale.getDefault(),
                    "Failed to deflate purchase token (sku=%s, invoiceId=%s originalOrderId=%s)",
                    getSku(),
                    getInvoiceId().map(String::valueOf).orElse("n/a"),
                    getOriginalOrderId().map(String::valueOf).orElse("n/a")
                ));
                return Either.left(Error.of(exception, "Failed to deflate a purchase token"));
              }
            })
        );
  }

  @Override
  public String toString() {
    return "sku=" + getSku()
        + ", invoiceId=" + getInvoiceId().map(String::valueOf).orElse("n/a")
        + ", originalOrderId=" + getOriginalOrderId().map(String::valueOf).orElse("n/a");
  }

  static Either<Error, DecodedPurchaseTokenPrivonor> parse(
      final String decodedToken
  ) {
    // Passing false accepts a token with no tag, but a tag that is present must still match
    // VENDOR_UUID.
    return parseJson(decodedToken, VENDOR_UUID, false)
        .flatMapRight(json -> {
          // optLong returns -1 for a missing or non-numeric key, and any negative value becomes
          // null. For example, {"iid":42} gives invoiceId 42 and originalOrderId null.
          final long invoiceId = json.getJson().optLong(JSON_KEY_INVOICE_ID, -1);
          final long originalOrderId = json.getJson().optLong(JSON_KEY_ORIGINAL_ORDER_ID, -1);
          return Either.right(new DecodedPurchaseTokenPrivonor(
              json.getSku(),
              invoiceId >= 0 ? invoiceId : null,
              originalOrderId >= 0 ? originalOrderId : null
          ));
        });
  }
}
