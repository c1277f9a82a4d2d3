package com.belderix.collages.managers.purchases.model;

import java.util.List;

/**
 * Purchase description entity
 */
public class PurchaseItem {

    /**
     * Product identifier
     */
    private String sku;

    /**
     * Product price in string value
     */
    private String priceString;

    /**
     * Product price in numeric value
     */
    private double priceValue;

    /**
     * Compared exactly in equals; the code gives this timestamp no unit.
     */
    private long purchaseTime;

    private boolean isPurchased;

    /**
     * Products locale
     */
    private String locale;

    /**
     * Order Id
     */
    private String orderId;


    /**
     * Billing category
     */
    private String category;

    /**
     * Related products
     */
    private List<String> relatedProducts;


    /**
     * Leaves every field at its default: null strings and list, zero price and time, not
     * purchased.
     */
    public PurchaseItem() {}

    /**
     * Create complex purchase object
     * @param sku               product SKU
     */
    public PurchaseItem(String sku) {
        this.sku = sku;
    }

    /**
     * Create complex purchase object
     * @param sku               product SKU
     * @param priceString       product price as string
     * @param purchaseTime      purchase timestamp
     * @param isPurchased       is purchased previously
     * @param locale            purchase locale
     */
    public PurchaseItem(String sku, String priceString, long purchaseTime, boolean isPurchased, String locale) {
        // priceValue, orderId, category and relatedProducts keep their defaults here.
        this.sku = sku;
        this.priceString = priceString;
        this.purchaseTime = purchaseTime;
        this.isPurchased = isPurchased;
        this.locale = locale;
    }

    /**
     * Create complex purchase object
     * @param sku               product SKU
     * @param priceString       product price as string
     * @param purchaseTime      purchase timestamp
     * @param isPurchased       is purchased previously
     * @param locale            purchase locale
     * @param relatedProducts   related products
     */

    public PurchaseItem(String sku, String priceString, long purchaseTime, boolean isPurchased, String locale,
                        List<String> relatedProducts) {
        // The list is stored as passed, so later changes to the caller's list show here and in
        // equals.
        this.sku = sku;
        this.priceString = priceString;
        this.purchaseTime = purchaseTime;
        this.isPurchased = isPurchased;
        this.locale = locale;
        this.relatedProducts = relatedProducts;
    }

    /**
     * Compare 2 objects
     * @param lhs       first object
     * @param rhs       second object
     * @return          true if both objects are null or both values are equals, otherwise - false
     */
    private boolean isStringEquals(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return true;
        } else if (lhs != null && rhs == null) {
            return false;
        } else if (lhs == null && rhs != null) {
            return false;
        } else {
            // Both values are non-null at this point, so equals cannot throw.
            return lhs.equals(rhs);
        }
    }

    /**
     * Compare 2 lists of string
     * @param lhs           first list
     * @param rhs           second list
     * @return              true if both lists are null, or both exists with equals elements, otherwise - false
     */
    private boolean isStringListEqual(List<String> lhs, List<String> rhs) {
        if (lhs == null && rhs != null) {
            return false;
        } else if (lhs != null && rhs == null) {
            return false;
        } else if (lhs == null && rhs == null) {
            return true;
        } else {
            // Compares position by position: the same items in another order count as different,
            // and a null item matches only null.
            if (lhs.size() == rhs.size()) {

                for (int i = 0; i < lhs.size(); i++) {
                    if (!isStringEquals(lhs.get(i), rhs.get(i))) {
                        return false;
                    }
                }

            } else {
                return false;
            }
        }

        // Reached only when sizes match and every item matched, which includes two empty lists.
        return true;
    }

    /**
     * Compare this object with another
     * @param object        object to compare with
     * @return              true if objects equals, otherwise - false
     */
    @Override
    public boolean equals(Object object) {
        // instanceof is already false for null; subclasses pass this check, so a subclass instance
        // can equal a base instance.
        if (object == null || !(object instanceof PurchaseItem)) {
            return false;
        }

        PurchaseItem item = (PurchaseItem) object;

        // Every field takes part, including ones no constructor fills such as priceValue and
        // orderId; the cheap primitive checks run before the strings and the list.
        if (isPurchased != item.isPurchased) {
            return false;
        }

        // Exact double comparison: prices that differ only by rounding make items unequal.
        if (priceValue != item.priceValue) {
            return false;
        }

        if (purchaseTime != item.purchaseTime) {
            return false;
        }

        if (!isStringEquals(category, item.category)) {
            return false;
        }

        if (!isStringEquals(locale, item.locale)) {
            return false;
        }

        if (!isStringEquals(orderId, item.orderId)) {
            return false;
        }

        if (!isStringEquals(priceString, item.priceString)) {
            return false;
        }

        if (!isStringEquals(sku, item.sku)) {
            return false;
        }

        if (!isStringListEqual(relatedProducts, item.relatedProducts)) {
            return false;
        }

        return true;
    }

    /**
     * Purchase category
     * @return              category name
     */
    public String getCategory() {
        return category;
    }

    /**
     * Locale of purchase
     * @return             locale name
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Order, related to purchase
     * @return              order id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Price of purchase as string
     * @return              price
     */
    public String getPriceString() {
        return priceString;
    }

    /**
     * Purchase price as numeric
     * @return      price
     */
    public double getPriceValue() {
        return priceValue;
    }

    /**
     * Purchase time
     * @return             timestamp
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Related products
     * @return              list of products
     */
    public List<String> getRelatedProducts() {
        // Returns the stored list itself, so changes made through it alter this item and its
        // equality.
        return relatedProducts;
    }

    /**
     * Product identifier
     * @return          product SKU
     */
    public String getSku() {
        return sku;
    }

    /**
     * Check is purchase paid
     * @return          true if paid, otherwise - false
     */
    public boolean isPurchased() {
        return isPurchased;
    }

    /**
     * Set purchase category
     * @param category         category name
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Set purchase locale
     * @param locale       Locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Order id
     * @param orderId        order id
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Set purchase price as String
     * @param priceString       price to set
     */
    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    /**
     * Set purchase numeric price
     * @param priceValue        value to set
     */
    public void setPriceValue(double priceValue) {
        // No constructor sets the numeric price; only this setter fills it.
        this.priceValue = priceValue;
    }

    /**
     * Set purchase timestamp
     * @param purchaseTime      time to set
     */
    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * Set purchase paid value
     * @param purchased         value to set
     */
    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    /**
     * Set related products
     * @param relatedProducts       List of related products id's
     */
    public void setRelatedProducts(List<String> relatedProducts) {
        // Stores the reference; in equals a null list matches only another null list.
        this.relatedProducts = relatedProducts;
    }

    /**
     * Set product SKU
     * @param sku           product SKU
     */
    public void setSku(String sku) {
        this.sku = sku;
    }
}
