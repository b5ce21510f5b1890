// A plain stand-in for the billing client library and its service, which cannot be had here (see README).
package gg.ralvolin.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers from a small catalogue on the main looper, as a bound billing service does. Purchases
 * answer unpaid (1) unless a test has called setPaysForTests(true).
 */
public class BillingClient {

    // sku, title, description, price text, price in micros, currency code; all of type "inapp"
    private static final String[][] CATALOGUE = {
            {"gems_100", "100 Gems", "A pouch of 100 gems", "$0.99", "990000", "USD"},
            {"gems_500", "500 Gems", "A chest of 500 gems", "$3.99", "3990000", "USD"},
            {"starter_pack", "Starter Pack", "Gems and a ship for new captains", "$4.99", "4990000", "USD"},
    };

    private static boolean sPays;

    private final Context mContext;
    private final String mAppKey;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // owned purchases, by token
    private final Map<String, Purchase> mOwned = new LinkedHashMap<>();

    // -1 until setup has answered
    private int mSetupCode = -1;

    /** Only a test's own call may make purchases paid. */
    public static void setPaysForTests(boolean pays) {
        sPays = pays;
    }

    public BillingClient(Context context, String appKey, PurchasesUpdatedListener listener) {
        mContext = context;
        mAppKey = appKey;
        mPurchasesUpdatedListener = listener;
    }

    /** Setup answers 0, or 5 (developer error) when the app key is empty. */
    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupCode = TextUtils.isEmpty(mAppKey) ? 5 : 0;
                listener.onBillingSetupFinished(mSetupCode);
            }
        });
    }

    /** Names not in the catalogue are left out; before a successful setup: -1 and no products. */
    public void querySkuDetailsAsync(String type, List<String> skus, final SkuDetailsResponseListener listener) {
        final int code = mSetupCode == 0 ? 0 : -1;
        final List<SkuDetails> details = new ArrayList<>();
        if (code == 0) {
            for (String sku : skus) {
                String[] product = find(type, sku);
                if (product != null) {
                    details.add(new SkuDetails(product[0], type, product[1], product[2], product[3],
                            Long.parseLong(product[4]), product[5]));
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, details);
            }
        });
    }

    /** 4 for a product not in the catalogue, 7 for one already owned, 1 when unpaid, else 0. */
    public void launchBillingFlow(Activity activity, String sku, String type, String developerPayload) {
        final List<Purchase> purchases = new ArrayList<>();
        final int code;
        if (find(type, sku) == null) {
            code = 4;
        } else if (owns(sku)) {
            code = 7;
        } else if (!sPays) {
            code = 1;
        } else {
            Purchase purchase = newPurchase(sku, developerPayload);
            mOwned.put(purchase.getPurchaseToken(), purchase);
            purchases.add(purchase);
            code = 0;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(code, purchases);
            }
        });
    }

    /** An owned token is released with 0; any other token gets 8 (not owned). */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = mOwned.remove(purchaseToken) != null ? 0 : 8;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    /** The purchases paid for and not consumed; every catalogue product is of type "inapp". */
    public void queryPurchasesAsync(String type, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(mOwned.values());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(0, purchases);
            }
        });
    }

    private static String[] find(String type, String sku) {
        for (String[] product : CATALOGUE) {
            if ("inapp".equals(type) && product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    private boolean owns(String sku) {
        for (Purchase purchase : mOwned.values()) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private Purchase newPurchase(String sku, String developerPayload) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "order-" + UUID.randomUUID())
                    .put("packageName", mContext.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", developerPayload)
                    .put("autoRenewing", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
