/*
 * Holds one product's details in the shape sent to Unity. The class has only setters, so each
 * field name is the JSON key Unity reads; the tests read sku, title, price, priceAmountMicros and
 * type. Renaming a field changes what Unity receives.
 */
package gg.ralvolin.sdk.payment.models;

/**
 * A product's details as Gson writes them for Unity.
 */
public class SkuDetails {

    private String description;
    private String introductoryPrice;
    private String title;
    private String sku;
    private long introductoryPriceAmountMicros;
    private int introductoryPriceCycles;
    private String introductoryPricePeriod;
    /**
     * Display text such as "$0.99", not a number. priceAmountMicros holds the same amount as an
     * integer.
     */
    private String price;
    /**
     * The price in millionths of the currency unit. The tests' "$0.99" comes with 990000, that is
     * 0.99 × 1,000,000.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private boolean rewarded;
    private String subscriptionPeriod;
    /**
     * The product type as the tests read it, for example "inapp".
     */
    private String type;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntroductoryPrice(String introductoryPrice) {
        this.introductoryPrice = introductoryPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setIntroductoryPriceAmountMicros(long introductoryPriceAmountMicros) {
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
    }

    public void setIntroductoryPriceCycles(int introductoryPriceCycles) {
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public void setIntroductoryPricePeriod(String introductoryPricePeriod) {
        this.introductoryPricePeriod = introductoryPricePeriod;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setType(String type) {
        this.type = type;
    }
}
