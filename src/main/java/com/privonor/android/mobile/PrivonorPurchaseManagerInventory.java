/*
 * Reads the player's inventory through XInventory and presents it as purchases, consumes single
 * units of an item, and turns an XPayments result into purchases. A query pages through the
 * inventory, checking the interruption callback before each page. It then filters the items down
 * to the requested product type and builds one locally signed purchase for each unit of quantity.
 * Consuming and completing a billing flow are single calls whose outcomes come back as Either
 * values, with BillingResult on the failure side. When a perf callback is given, each operation
 * creates a stopwatch at its start and hands it to that callback when done.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.inventory.callback.ConsumeItemCallback;
import com.privonor.android.inventory.callback.GetInventoryCallback;
import com.privonor.android.inventory.entity.response.InventoryResponse;
import com.privonor.android.payments.XPayments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

final class PrivonorPurchaseManagerInventory extends PrivonorPurchaseManager {

  @NonNull
  private final ICheckIfInterruptedCallback checkIfInterruptedCallback;
  /**
   * Page size requested by query; fetchInventoryItemsAsync clamps it to 0..50 before paging, so
   * 120 becomes 50 and -5 becomes 0.
   */
  private final int maxItemsPerPage;

  PrivonorPurchaseManagerInventory(
    final int maxItemsPerPage,
    @NonNull final ICheckIfInterruptedCallback checkIfInterruptedCallback
  ) {
    this.maxItemsPerPage = maxItemsPerPage;
    this.checkIfInterruptedCallback = checkIfInterruptedCallback;
  }

  @Override
  public CompletableFuture<Either<BillingResult, QueryResult>> query(
    @NonNull final AuthToken authToken,
    @NonNull final QueryPurchasesParams params,
    @NonNull final ThreadPool threadPool,
    @Nullable final Consumer<StartStopWatch> perfCallback
  ) {
    // Created only when a perf callback exists; it is handed to perfCallback after filtering, so
    // it spans both the fetch and the processing.
    @Nullable final StartStopWatch sw = perfCallback != null
      ? new StartStopWatch()
      : null;
    // The fetch is wrapped in runWithRetry, and the filtering lambda is given to mapRight, so a
    // BillingResult from the fetch reaches the caller without being filtered.
    return FutureUtils
      .mapRight(
        FutureUtils.runWithRetry(
          () -> PrivonorPurchaseManagerInventory.fetchInventoryItemsAsync(
            this.maxItemsPerPage,
            (offset, count) -> this.checkIfInterruptedCallback.onCheckIfInterrupted(offset, count, "PrivonorPurchaseManagerInventory"),
            threadPool,
            sw != null
              ? s -> s.stop("[PrivonorPurchaseManagerInventory] Fetched inventory items", Logger::verbose)
              : null
          ),
          threadPool.getExecutorService()
        ),
        inventoryItems -> {
          @Nullable final StartStopWatch sw2 = sw != null
            ? new StartStopWatch()
            : null;
          Logger.debug(String.format("Filtering purchases fetch request (type=%s)", params.getProductType()));

          // Above 64 items the filtering runs on a parallel stream; collecting with toList still
          // keeps the inventory order.
          final List<Purchase> purchases = (inventoryItems.size() > 64 ? inventoryItems.parallelStream() : inventoryItems.stream())
            .filter(inventoryItem -> {
              // Items without a SKU, time-limited items and items without a type are never
              // reported as purchases.
              if (inventoryItem.getSku() == null) return false;
              if (inventoryItem.getVirtualItemType() == InventoryResponse.Item.VirtualItemType.TIME_LIMITED_ITEM) return false;
              if (inventoryItem.getType() == null) return false;
              // Only virtual goods and virtual currency get a named type string; any other type is
              // passed as an empty string. An item is kept only when the converted product type
              // equals the requested one.
              final Optional<String> productType = MiscUtils.convPrivonorItemTypeToProductType
                (
                  inventoryItem.getType() == InventoryResponse.Item.Type.VIRTUAL_GOOD
                    ? "virtual_good"
                    : inventoryItem.getType() == InventoryResponse.Item.Type.VIRTUAL_CURRENCY
                      ? "virtual_currency"
                      : ""
                )
                .filter(pt -> pt.equals(params.getProductType()));
              return productType.isPresent();
            })
            .map(inventoryItem -> NonEmptyString
              .of(inventoryItem.getSku())
              .map(sku -> {
                // A missing quantity counts as one unit. For example, a quantity of 3 yields three
                // purchases with the same SKU, and a quantity of 0 yields none.
                final long qty = Optional.ofNullable(inventoryItem.getQuantity()).orElse(1L);
                final List<Either<BillingResult, Purchase>> candidates = new ArrayList<>((int) qty);
                while (candidates.size() < qty) {
                  // One purchase per unit, each with a random ID used as both order and invoice ID.
                  final long orderId = MiscUtils.randomInclusive(Integer.MAX_VALUE);
                  candidates.add(
                    Either
                      .ofNullable(
                        Purchase.generateSignature(orderId, orderId),
                        () -> Error
                          .of("Failed to generate a signature (sku=%s order_id=%d invoice_id=%d)", sku, orderId, orderId)
                          .toBillingResult()
                      )
                      .flatMapRight(signature -> Purchase.createForPrivonor(sku, signature, orderId, orderId, null, null, null, null, null, null))
                  );
                }
                // The per-unit results are merged. If any unit failed, the error is logged and
                // null is returned in place of that SKU's list.
                return Either
                  .merge(candidates)
                  .getRightOr(billingResult -> {
                    Logger.errorD(String.format("Failed to create a purchase, while fetching the inventory (sku=%s): %s", sku, billingResult));
                    return null;
                  });
              })
              .orElse(Collections.emptyList())
            )
            .flatMap(Collection::stream)
            .collect(Collectors.toList());

          if (sw2 != null) {
            sw2.stop("[PrivonorPurchaseManagerInventory] Processed inventory items", Logger::verbose);
          }
          if (perfCallback != null) {
            // The outer stopwatch is reported only here, after the purchases are built.
            perfCallback.accept(sw);
          }
          return new QueryResult(purchases);
        },
        threadPool.getExecutorService()
      );
  }

  @Override
  public CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
    @NonNull final AuthToken authToken,
    @NonNull final ConsumeParams params,
    @NonNull final DecodedPurchaseToken decodedPurchaseToken,
    @NonNull final ThreadPool threadPool,
    @Nullable final Consumer<StartStopWatch> perfCallback
  ) {
    @Nullable final StartStopWatch sw = perfCallback != null
      ? new StartStopWatch()
      : null;
    // Completed exactly once: by one of the ConsumeItemCallback methods, or by the catch block if
    // consumeItem throws.
    final CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> future = new CompletableFuture<>();
    try {
      // Removes one unit of the token's SKU, so an item with quantity 3 needs three consume calls
      // to reach zero.
      XInventory.consumeItem(
        decodedPurchaseToken.getSku(),
        1L,
        null,
        new ConsumeItemCallback() {
          @Override
          public void onSuccess() {
            // On success the input token itself is returned, so the caller gets back the same
            // token it passed in.
            FutureUtils.completeAsRight(future, decodedPurchaseToken);
          }

          @Override
          public void onError(Throwable throwable, String errorMessage) {
            final Error error = Error
              .of(throwable, "Failed to consume an item (purchaseToken=%s):\n  %s", params.getPurchaseToken(), errorMessage);
            Logger.errorD(error);
            FutureUtils.completeAsLeft(future, error.toBillingResult());
          }
        }
      );
    } catch (Exception e) {
      // A synchronous exception is converted into a failed result, so callers see a BillingResult
      // instead of an exceptionally completed future.
      final Error error = Error
        .of(e, "Failed to consume an item (sku=%s)", decodedPurchaseToken.getSku());
      Logger.errorD(error);
      FutureUtils.completeAsLeft(future, error.toBillingResult());
    }
    // The perf callback runs after completion on both the success and the failure path, and the
    // value passes through unchanged.
    return FutureUtils.map(
      future,
      x -> {
        if (perfCallback != null) {
          perfCallback.accept(sw);
        }
        return x;
      },
      threadPool.getExecutorService()
    );
  }

  @NonNull
  @Override
  public Optional<Either<BillingResult, List<Purchase>>> completeBillingFlow(
    @NonNull final XPayments.Result result,
    @NonNull final OrderInfo orderInfo,
    @NonNull final ICreateBillingFlowResultCallback callback
  ) {
    // The returned Optional is always present. A missing invoice ID or one that cannot be parsed
    // becomes a left BillingResult, and a parsed ID is passed to the callback.
    return Optional.of(
      Either
        .ofNullable(
          result.getInvoiceId(),
          () -> Error.of("Payment result doesn't have a valid invoice ID (sku=%s order_id=%d)", orderInfo.skuNe, orderInfo.orderId)
        )
        .flatMapRight(invoiceIdStr -> {
          // For example, "12345" parses to 12345, while "abc" or a value beyond the long range
          // throws and yields a left Error.
          long invoiceId = 0;
          try {
            invoiceId = Long.parseLong(invoiceIdStr);
          } catch (final Exception e) {
            return Either.left(Error.of(e, "Failed to parse the invoice ID in a payment result (invoice_id=%s)", invoiceIdStr));
          }
          return Either.right(invoiceId);
        })
        .mapLeft(Error::toBillingResult)
        .flatMapRight(invoiceId -> callback.onCreateBillingFlowResult(orderInfo, invoiceId))
    );
  }

  /**
   * Gets the number of items loaded so far and the page size. Returning true stops paging before
   * the next page is requested.
   */
  interface ICheckIfInterruptedCallback {
    boolean onCheckIfInterrupted(final int loadedItemsCount, final int itemsPerPage, @NonNull final String source);
  }

  @NonNull
  private static CompletableFuture<Either<BillingResult, List<InventoryResponse.Item>>> fetchInventoryItemsAsync(
    final int maxItemsCount,
    @NonNull final BiFunction<Integer, Integer, Boolean> checkIfInterruptedFunc,
    @NonNull final ThreadPool threadPool,
    @Nullable final Consumer<StartStopWatch> perfCallback
  ) {
    @Nullable final StartStopWatch sw = perfCallback != null
      ? new StartStopWatch()
      : null;
    return FutureUtils
      .map(
        PagedFetcher
          .<InventoryResponse.Item>fetch(
            Math.max(0, Math.min(maxItemsCount, 50)),
            threadPool.getExecutorService(),
            (loadedItemsCount, itemsPerPage) -> {
              // An interruption ends the fetch with a finished page instead of an error, so the
              // items already loaded are still returned.
              if (checkIfInterruptedFunc.apply(loadedItemsCount, itemsPerPage)) {
                return CompletableFuture.completedFuture(PagedFetcher.FetchResult.forFinished());
              }
              final CompletableFuture<Optional<InventoryResponse>> future = new CompletableFuture<>();
              try {
                // Requests one page: the item count is the page size and the offset is the number
                // of items already loaded.
                XInventory.getInventory(
                  new GetInventoryCallback() {
                    @Override
                    public void onSuccess(InventoryResponse inventoryResponse) {
                      future.complete(Optional.of(inventoryResponse));
                    }

                    @Override
                    public void onError(Throwable throwable, String errorMessage) {
                      Logger.errorD(Error.of(throwable, "Failed to fetch inventory items page (offset=%d count=%d):\n%s", loadedItemsCount, itemsPerPage, errorMessage));
                      // A failed page is logged and completes as empty, which the mapping below
                      // turns into forFinished. A failure therefore ends paging early rather than
                      // failing the query.
                      future.complete(Optional.empty());
                    }
                  },
                  itemsPerPage,
                  loadedItemsCount
                );
              } catch (final Exception e) {
                Logger.errorD("Caught an exception during inventory items fetching", e);
                future.complete(Optional.empty());
              }
              return FutureUtils.map(
                future,
                inventoryResponseContainer -> OptionalUtils.fold(
                  inventoryResponseContainer,
                  inventoryResponse -> PagedFetcher.FetchResult.forContinue(inventoryResponse.getItems()),
                  PagedFetcher.FetchResult::forFinished
                ),
                threadPool.getExecutorService()
              );
            }
          ),
        inventoryItemsContainer -> {
          if (perfCallback != null) {
            perfCallback.accept(sw);
          }
          // The result is always a right value. When PagedFetcher yields no container, an empty
          // list is reported.
          return Either.right(inventoryItemsContainer.orElseGet(Collections::emptyList));
        },
        threadPool.getExecutorService()
      );
  }

}
