/*
 * fetch checks the page size and starts a chain in fetchFrom. Each step of the chain asks
 * fetchPage for one page, appends that page to a new copy of the items gathered so far, and then
 * either completes the single future created in fetch or moves on to the next offset. Every step
 * after the first page's request runs on the given executor, and failures are not passed on: they
 * simply end the chain.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

/**
 * Fetches a list page by page. A page shorter than the page size, or one marked finished, is the
 * last one. The result is empty when no page delivered a list.
 */
final class PagedFetcher {
    static final class FetchResult<T> {
        private final List<T> items;
        private final boolean finished;

        private FetchResult(List<T> items, boolean finished) {
            this.items = items;
            this.finished = finished;
        }

        static <T> FetchResult<T> forContinue(List<T> items) {
            return new FetchResult<>(items, false);
        }

        static <T> FetchResult<T> forFinished(List<T> items) {
            return new FetchResult<>(items, true);
        }

        /**
         * Null items stand for "no list", so the fetch ends with whatever earlier pages delivered,
         * or empty if there were none.
         */
        static <T> FetchResult<T> forFinished() {
            return new FetchResult<>(null, true);
        }
    }

    /**
     * @param fetchPage gets the offset and the page size, and fetches that page.
     */
    static <T> CompletableFuture<Optional<List<T>>> fetch(
            int pageSize,
            ExecutorService executor,
            BiFunction<Integer, Integer, CompletableFuture<FetchResult<T>>> fetchPage) {
        final CompletableFuture<Optional<List<T>>> result = new CompletableFuture<>();
        // A page size of zero or less completes empty at once, without calling fetchPage.
        if (pageSize <= 0)
            result.complete(Optional.empty());
        else
            fetchFrom(0, null, pageSize, executor, fetchPage, result);
        return result;
    }

    private static <T> void fetchFrom(
            int offset,
            List<T> fetched,
            int pageSize,
            ExecutorService executor,
            BiFunction<Integer, Integer, CompletableFuture<FetchResult<T>>> fetchPage,
            CompletableFuture<Optional<List<T>>> result) {
        fetchPage.apply(offset, pageSize).whenCompleteAsync((page, error) -> {
            // Error is checked first because page is null when the request failed. A failed page
            // or one with null items ends the fetch with the items gathered so far, which is empty
            // if the first page fails.
            if (error != null || page.items == null) {
                result.complete(Optional.ofNullable(fetched));
                return;
            }
            // A new list is made on each step, so a list from an earlier step is never changed.
            final List<T> all = new ArrayList<>(fetched != null ? fetched : List.of());
            all.addAll(page.items);
            // For example, with pageSize 50, full pages continue at offsets 50 and 100, and a page
            // of 20 there ends the fetch with 120 items. An empty page also counts as short. The
            // offset grows by the number of items actually received.
            if (page.finished || page.items.size() < pageSize)
                result.complete(Optional.of(all));
            else
                fetchFrom(offset + page.items.size(), all, pageSize, executor, fetchPage, result);
        }, executor);
    }
}
