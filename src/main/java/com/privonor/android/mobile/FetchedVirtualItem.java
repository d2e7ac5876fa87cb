/*
 * Pairs an item with a locale that may be null. getLocale turns a null locale into an empty
 * Optional, while the item is returned exactly as it was given.
 */
package com.privonor.android.mobile;

import com.privonor.android.store.entity.response.items.VirtualItemsResponse;

import java.util.Locale;
import java.util.Optional;

/**
 * A catalogue item, with the locale its prices are shown in.
 */
final class FetchedVirtualItem {
    private final VirtualItemsResponse.Item virtualItem;
    private final Locale locale;

    FetchedVirtualItem(final VirtualItemsResponse.Item virtualItem, final Locale locale) {
        this.virtualItem = virtualItem;
        this.locale = locale;
    }

    VirtualItemsResponse.Item getVirtualItem() {
        return virtualItem;
    }

    Optional<Locale> getLocale() {
        return Optional.ofNullable(locale);
    }
}
