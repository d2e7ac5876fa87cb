/*
 * Base type for purchase tokens that carry an SKU, with factories for a Privonor kind and a Google
 * Play kind, plus helpers that subclasses share for the Base64-encoded JSON form. createJson
 * builds a JSON object holding a vendor UUID under "tag" and the SKU, and subclasses add their own
 * keys before encoding it. parseJson reverses this: it decodes the Base64 string as UTF-8 JSON,
 * checks the tag against the caller's vendor UUID and requires a non-empty SKU. asGooglePlay and
 * asPrivonor let callers branch on the concrete kind without casting.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

abstract class DecodedPurchaseToken {

  private static final String JSON_KEY_SKU = "sku";
  private static final String JSON_KEY_VENDOR_UUID = "tag";

  public static DecodedPurchaseTokenPrivonor forPrivonor(
      final NonEmptyString sku,
      final Long invoiceId,
      final Long originalOrderId
  ) {
    return new DecodedPurchaseTokenPrivonor(sku, invoiceId, originalOrderId);
  }

  public static DecodedPurchaseTokenGooglePlay forGooglePlay(
      final NonEmptyString sku,
      final NonEmptyString purchaseToken
  ) {
    return new DecodedPurchaseTokenGooglePlay(sku, purchaseToken);
  }

  private final String sku;

  protected DecodedPurchaseToken(final NonEmptyString sku) {
    this.sku = sku.getString();
  }

  public String getSku() {
    return sku;
  }

  public abstract Either<Error, String> deflate();

  public abstract Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay();

  public abstract Optional<DecodedPurchaseTokenPrivonor> asPrivonor();

  static Either<Error, JSONObject> createJson(
      final UUID vendorUuid,
      final NonEmptyString sku
  ) {
    try {
      // JSONObject.put declares the checked JSONException, so a failure comes back as a left Error
      // instead of being thrown.
      return Either.right(new JSONObject()
          .put(JSON_KEY_VENDOR_UUID, vendorUuid.toString())
          .put(JSON_KEY_SKU, sku.getString())
      );
    } catch (Exception exception) {
      return Either.left(Error.of(exception, "Failed to create a purchase token JSON"));
    }
  }

  static Either<Error, ParsedJson> parseJson(
      final String decodedJsonString,
      final UUID vendorUuid,
      final boolean requireUuidKey
  ) {
    // An empty input fails with the "cannot be empty" error before any decoding is attempted.
    return OptionalUtils.fold(NonEmptyString.of(decodedJsonString), nonEmpty -> {
      try {
        final JSONObject json = new JSONObject(new String(
            Base64.decode(nonEmpty.getString(), Base64.DEFAULT),
            StandardCharsets.UTF_8
        ));

        // The inner fold yields an optional error. A tag that is present must equal vendorUuid. An
        // absent or empty tag is an error only when requireUuidKey is set. Text that is not a UUID
        // makes UUID.fromString throw, and the catch below handles it. The SKU is read only when
        // no tag error results.
        return OptionalUtils.fold(
            OptionalUtils.fold(
                NonEmptyString.of(json.optString(JSON_KEY_VENDOR_UUID, ""))
                    .map(uuid -> UUID.fromString(uuid.getString())),
                uuid -> uuid.equals(vendorUuid)
                    ? Optional.empty()
                    : Optional.of(Error.forMessage("Purchase token has a wrong tag")),
                () -> requireUuidKey
                    ? Optional.of(Error.forMessage("Purchase token tag is missing"))
                    : Optional.empty()
            ),
            Either::left,
            () -> OptionalUtils.fold(
                NonEmptyString.of(json.optString(JSON_KEY_SKU, "")),
                sku -> Either.right(new ParsedJson(sku, json)),
                () -> Either.left(Error.forMessage("Purchase token doesn't have an SKU value"))
            )
        );
      } catch (Exception exception) {
        // This catches invalid Base64 (Base64.decode throws IllegalArgumentException), malformed
        // JSON and tag text that is not a UUID.
        return Either.left(Error.forThrowable("Failed to parse decoded purchase token JSON", exception));
      }
    }, () -> Either.left(Error.forMessage("Purchase token cannot be empty!")));
  }

  /**
   * Pairs the validated SKU with the whole decoded JSON so that subclasses can read their own
   * extra keys from it.
   */
  protected static final class ParsedJson {

    private final NonEmptyString sku;

    private final JSONObject json;

    private ParsedJson(final NonEmptyString sku, final JSONObject json) {
      this.sku = sku;
      this.json = json;
    }

    NonEmptyString getSku() {
      return sku;
    }

    public JSONObject getJson() {
      return json;
    }
  }
}
