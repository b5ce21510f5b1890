// A plain stand-in for the billing client library and its service, which cannot be had here (see README).
package gg.ralvolin.billingclient.api;

/**
 * One product of BillingClient's catalogue. Every product there is an "inapp" one, so it has no
 * introductory offer, no subscription period and is not rewarded.
 */
public class SkuDetails {

    private final String mSku;
    private final String mType;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    SkuDetails(String sku, String type, String title, String description, String price,
               long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mType = type;
        mTitle = title;
        mDescription = description;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getIntroductoryPrice() {
        return "";
    }

    public long getIntroductoryPriceAmountMicros() {
        return 0;
    }

    public int getIntroductoryPriceCycles() {
        return 0;
    }

    public String getIntroductoryPricePeriod() {
        return "";
    }

    public String getSubscriptionPeriod() {
        return "";
    }

    public boolean isRewarded() {
        return false;
    }
}
