/*
 * Wraps one billing client. Construction starts the connection at once, and each later answer
 * becomes a call on the BillingUpdatesListener given at construction. Purchase results reach that
 * listener through the same onPurchasesUpdated whether they come from a new billing flow or from
 * queryPurchases, so it cannot tell the two apart. Product detail queries skip the listener and
 * answer the caller's own listener instead. The manager itself never holds calls back until setup
 * has answered; getBillingClientResponseCode is how a caller can check first.
 */
package gg.ralvolin.sdk.payment.billing;

import android.app.Activity;
import android.util.Log;

import gg.ralvolin.billingclient.api.BillingClient;
import gg.ralvolin.billingclient.api.BillingClientStateListener;
import gg.ralvolin.billingclient.api.ConsumeResponseListener;
import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.PurchasesResponseListener;
import gg.ralvolin.billingclient.api.PurchasesUpdatedListener;
import gg.ralvolin.billingclient.api.SkuDetailsResponseListener;
import gg.ralvolin.sdk.payment.interfaces.BillingUpdatesListener;

import java.util.List;

/**
 * Drives the billing client for the SDK and reports each result to a BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = BillingManager.class.getSimpleName();

    private final Activity mActivity;

    private final BillingUpdatesListener mBillingUpdatesListener;

    private final BillingClient mBillingClient;

    // -1 until the client's setup answers
    private int mBillingClientResponseCode = -1;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, String appKey) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Passing this makes the client report every billing flow back through onPurchasesUpdated
        // below. The listener fields are assigned before this line because the callbacks use them.
        mBillingClient = new BillingClient(activity, appKey, this);

        // Setup begins during construction and answers later; until it does,
        // getBillingClientResponseCode returns -1.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                // The code is stored before the listener is told, so a listener that calls
                // getBillingClientResponseCode inside its callback already sees the new value.
                mBillingClientResponseCode = responseCode;
                mBillingUpdatesListener.onBillingClientSetupFinished(responseCode);
            }
        });
    }

    /**
     * Returns -1 before setup has answered, then the code setup reported; 0 is the success code
     * everywhere in this class.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void initiatePurchaseFlow(String sku, String type, String developerPayload) {
        // Returns nothing here. The outcome arrives later through onPurchasesUpdated, because the
        // client was built with this manager as its listener.
        mBillingClient.launchBillingFlow(mActivity, sku, type, developerPayload);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Code 0 passes the purchases on. Any other code becomes a failure and the purchase list
        // is dropped; for example, code 7 gives the message "Purchase failed, response code 7".
        if (responseCode == 0) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            mBillingUpdatesListener.onPurchasesFailed(responseCode, "Purchase failed, response code " + responseCode);
        }
    }

    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // Reorders the client's (code, token) into the listener's (token, result), using
                // the token the client reports back.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    public void queryPurchases() {
        // Always asks for type "inapp". A successful answer reaches the listener as a purchase
        // update, the same way a new purchase does. A failed answer is only logged, and the
        // listener hears nothing.
        mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onPurchasesResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == 0) {
                    mBillingUpdatesListener.onPurchasesUpdated(purchases);
                } else {
                    Log.w(TAG, "Querying purchases failed. Response code: " + responseCode);
                }
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        // A pass-through: the caller's listener gets the raw answer, and BillingUpdatesListener is
        // not involved.
        mBillingClient.querySkuDetailsAsync(itemType, skuList, listener);
    }
}
