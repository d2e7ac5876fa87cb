// Stand-in for the store SDK's virtual items response (com.privonor.android.store): one page of the
// project's catalogue, as the stand-in backend holds it.
package com.privonor.android.store.entity.response.items;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class VirtualItemsResponse {
    private final List<Item> items;
    private final Locale geoLocale;
    private final boolean hasMore;

    public VirtualItemsResponse(List<Item> items, Locale geoLocale, boolean hasMore) {
        this.items = items;
        this.geoLocale = geoLocale;
        this.hasMore = hasMore;
    }

    public List<Item> getItems() { return items; }

    public Locale getGeoLocale() { return geoLocale; }

    public boolean getHasMore() { return hasMore; }

    public static final class Item {
        private final String sku;
        private final String name;
        private final String description;
        private final String type;
        private final Price price;

        public Item(String sku, String name, String description, String type, Price price) {
            this.sku = sku;
            this.name = name;
            this.description = description;
            this.type = type;
            this.price = price;
        }

        public String getSku() { return sku; }

        public String getName() { return name; }

        public String getDescription() { return description; }

        /** "virtual_good", "virtual_currency" or "bundle". */
        public String getType() { return type; }

        public String getVirtualItemType() { return null; }

        public String getImageUrl() { return null; }

        public Price getPrice() { return price; }

        public boolean isFree() { return price == null; }

        public Limits getLimits() { return null; }

        public List<VirtualPrice> getVirtualPrices() { return Collections.emptyList(); }

        public List<Object> getAttributes() { return Collections.emptyList(); }

        public List<Promotion> getPromotions() { return Collections.emptyList(); }

        public InventoryOption getInventoryOption() { return null; }
    }

    public static final class Price {
        private final BigDecimal amount;
        private final BigDecimal amountWithoutDiscount;
        private final String currencyId;

        public Price(BigDecimal amount, BigDecimal amountWithoutDiscount, String currencyId) {
            this.amount = amount;
            this.amountWithoutDiscount = amountWithoutDiscount;
            this.currencyId = currencyId;
        }

        public BigDecimal getAmountDecimal() { return amount; }

        public BigDecimal getAmountWithoutDiscountDecimal() { return amountWithoutDiscount; }

        public String getCurrencyId() { return currencyId; }

        public String getCurrency() { return currencyId; }
    }

    public interface Limits { PerUser getPerUser(); }

    public interface PerUser {
        Object getAvailable();
        Object getTotal();
        RecurrentSchedule getRecurrentSchedule();
    }

    public interface RecurrentSchedule {
        Object getIntervalType();
        Object getResetNextDate();
    }

    public interface VirtualPrice {
        String getSku();
        String getType();
        boolean isDefault();
        CalculatedPrice getCalculatedPrice();
    }

    public interface CalculatedPrice {
        Object getAmount();
        Object getAmountWithoutDiscount();
    }

    public interface Promotion {
        Object getDateStart();
        Object getDateEnd();
        Discount getDiscount();
        Object getBonus();
        Object getLimits();
    }

    public interface Discount {
        Object getPercent();
        Object getValue();
    }

    public interface InventoryOption {
        Consumable getConsumable();
        Object getExpirationPeriod();
    }

    public interface Consumable { Object getUsagesCount(); }
}
