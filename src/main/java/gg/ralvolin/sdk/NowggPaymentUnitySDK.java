/*
 * Bridges a billing service to a game layer that is reached either through a UnityCallBack object
 * or, when none is given, through native methods. initialize parses the SKU list and then builds a
 * BillingManager on the UI thread. When setup finishes, the inner listener queries details for
 * those SKUs. Only after that query returns does it report init success or failure. Purchases,
 * consumption, pending-purchase queries and extra product fetches all go through the same
 * BillingManager. Every result is turned into Gson JSON or a message string, and then routed by
 * the same callback-or-native check.
 */
package gg.ralvolin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billingclient.api.Purchase;
import gg.ralvolin.billingclient.api.SkuDetails;
import gg.ralvolin.billingclient.api.SkuDetailsResponseListener;
import gg.ralvolin.sdk.common.UnityCallBack;
import gg.ralvolin.sdk.payment.billing.BillingManager;
import gg.ralvolin.sdk.payment.interfaces.BillingUpdatesListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowggPaymentUnitySDK {

    /**
     * Log tag shared by every Log call in this class, including those in the inner listener.
     */
    public static final String TAG = NowggPaymentUnitySDK.class.getSimpleName();

    /**
     * Static, so it can run before initialize. It returns true when at least one service on the
     * device answers the bind action below inside the named package, and false otherwise.
     */
    public static boolean checkIAPAvailablity(Activity activity) {
        Intent serviceIntent = new Intent("gg.ralvolin.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to one package means a service with the same action in any other
        // package does not count.
        serviceIntent.setPackage("gg.ralvolin.billing.service2");

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> intentServices = packageManager.queryIntentServices(serviceIntent, 0);

        // Both null and an empty list count as no service, so the method never throws on either
        // result.
        if(intentServices == null || intentServices.isEmpty()) {
            Log.d(TAG, "return false");
            return false;
        } else {
            Log.d(TAG, "return true");
            return true;
        }
    }

    /**
     * Set by initialize, and used afterwards only to post work to the UI thread, so every method
     * that uses it needs initialize to have run first.
     */
    Activity mActivity;

    /**
     * Stays null until the runnable posted by initialize has run on the UI thread. purchase,
     * consume and fetchAdditionalProducts call it without a null check, but queryPendingPurchases
     * checks first.
     */
    BillingManager mBillingManager;

    /**
     * Filled by initialize and read later by handleOnBillingSuccess. The list is never cleared, so
     * a second initialize call appends to the SKUs already there.
     */
    ArrayList<String> skuItems = new ArrayList<>();

    BillingUpdateListener mBillingUpdateListener;
    /**
     * When null, every result in this class goes to the matching native method instead. Each
     * reporting site repeats this same if/else.
     */
    UnityCallBack mUnityCallBack;

    // Without a UnityCallBack, results are delivered through the native methods
    public void initialize(Activity activity, String skuItemsJson, final String appKey){
        this.initialize(activity, null, skuItemsJson, appKey);
    }

    /**
     * Parses the SKUs first and then posts creation of the billing manager. No result is returned
     * here, because success or failure arrives later through BillingUpdateListener or the
     * parse-failure branch.
     */
    public void initialize(Activity activity, UnityCallBack unityCallBack, String skuItemsJson, final String appKey){
        Log.d(TAG,"initialize called");

        mActivity = activity;

        mUnityCallBack = unityCallBack;

        try {
            JSONObject json = new JSONObject(skuItemsJson);

            JSONArray skuJsonArray = json.getJSONArray("Items");

            // Each array element is stored through toString, so {"Items":["coins_100",5]} adds
            // "coins_100" and "5" to skuItems.
            for (int index = 0; index < skuJsonArray.length(); index++) {
                String skuName = skuJsonArray.get(index).toString();

                Log.d(TAG, "skuName : " + skuName);

                skuItems.add(skuName);
            }
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();

            if(mUnityCallBack != null) {
                mUnityCallBack.OnNowGGInitFailed("Failed to parse sku items");
            } else  {
                OnNowGGInitFailed("Failed to parse sku items");
            }
        }

        // BillingManager is built on the UI thread. Its setup result comes back through
        // onBillingClientSetupFinished of the listener created alongside it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingUpdateListener = new BillingUpdateListener();
                mBillingManager = new BillingManager(mActivity, mBillingUpdateListener, appKey);
            }
        });
    }

    /**
     * Posts the purchase flow to the UI thread with the fixed payload string "payload". The
     * outcome is reported later through onPurchasesUpdated or onPurchasesFailed, not returned
     * here.
     */
    public void purchase(final String sku, final String type){
        Log.d(TAG,"purchase called");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingManager.initiatePurchaseFlow(sku, type, "payload");
            }
        });
    }

    /**
     * Unlike purchase, this runs on the calling thread. The result is reported through
     * onConsumeFinished with the same token.
     */
    public void consume(final String purchaseToken) {
        mBillingManager.consumeAsync(purchaseToken);
    }

    public void queryPendingPurchases(){
        // 0 = billing client set up successfully
        if(mBillingManager != null && mBillingManager.getBillingClientResponseCode() == 0) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * Parses into a fresh list, so skuItems is left unchanged. The details are only reported, not
     * stored. A parse failure reports through the fetch-failed path and returns before any query
     * is made.
     */
    public void fetchAdditionalProducts(String skuItemsJson) {
        ArrayList<String> additionalSkuItems = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(skuItemsJson);

            JSONArray skuJsonArray = json.getJSONArray("Items");

            for (int index = 0; index < skuJsonArray.length(); index++) {
                String skuName = skuJsonArray.get(index).toString();

                Log.d(TAG, "skuName : " + skuName);

                additionalSkuItems.add(skuName);
            }
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();

            if(mUnityCallBack != null) {
                mUnityCallBack.OnNowGGFetchingAdditionalProductsFailed("Failed to parse sku items");
            } else  {
                OnNowGGFetchingAdditionalProductsFailed("Failed to parse sku items");
            }
            return;
        }

        // Always queried with type "inapp", the same type used for the SKUs passed to initialize.
        mBillingManager.querySkuDetailsAsync("inapp",
                additionalSkuItems,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A nonzero code becomes a readable message. For example, 4 gives
                        // "Requested product is not available for purchase".
                        if(responseCode != 0){
                            String message = getErrorStringFromBillingResponseCode(responseCode);
                            if(mUnityCallBack != null) {
                                mUnityCallBack.OnNowGGFetchingAdditionalProductsFailed(message);
                            } else  {
                                OnNowGGFetchingAdditionalProductsFailed(message);
                            }
                        } else {
                            // Each billing-library SkuDetails is copied field by field into the
                            // model class, so only these thirteen fields reach the JSON.
                            ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails> unitySkuDetails = new ArrayList<>();

                            for (SkuDetails skuDetail : skuDetailsList) {
                                Log.d(TAG, "skuDetail.toString() : " + skuDetail);
                                gg.ralvolin.sdk.payment.models.SkuDetails unitySkuDetail = new gg.ralvolin.sdk.payment.models.SkuDetails();
                                unitySkuDetail.setDescription(skuDetail.getDescription());
                                unitySkuDetail.setIntroductoryPrice(skuDetail.getIntroductoryPrice());
                                unitySkuDetail.setTitle(skuDetail.getTitle());
                                unitySkuDetail.setSku(skuDetail.getSku());
                                unitySkuDetail.setIntroductoryPriceAmountMicros(skuDetail.getIntroductoryPriceAmountMicros());
                                unitySkuDetail.setIntroductoryPriceCycles(skuDetail.getIntroductoryPriceCycles());
                                unitySkuDetail.setIntroductoryPricePeriod(skuDetail.getIntroductoryPricePeriod());
                                unitySkuDetail.setPrice(skuDetail.getPrice());
                                unitySkuDetail.setPriceAmountMicros(skuDetail.getPriceAmountMicros());
                                unitySkuDetail.setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
                                unitySkuDetail.setRewarded(skuDetail.isRewarded());
                                unitySkuDetail.setSubscriptionPeriod(skuDetail.getSubscriptionPeriod());
                                unitySkuDetail.setType(skuDetail.getType());
                                unitySkuDetails.add(unitySkuDetail);
                            }

                            Gson gson = new Gson();
                            // The TypeToken gives Gson the element type of the generic list. An
                            // empty list serializes as "[]".
                            String unityMessageRaw = gson.toJson(unitySkuDetails, new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails>>(){}.getType());
                            if(mUnityCallBack != null) {
                                mUnityCallBack.OnNowGGFetchingAdditionalProductsSuccess(unityMessageRaw);
                            } else  {
                                OnNowGGFetchingAdditionalProductsSuccess(unityMessageRaw);
                            }

                            Log.d(TAG, "onSkuDetailsResponse() called with: responseCode = [" + responseCode + "], skuDetailsList = [" + Arrays.toString(skuDetailsList.toArray()) + "]");
                        }
                    }
                });
    }

    /**
     * Declared native with no Java body, so a matching native implementation must be linked
     * whenever mUnityCallBack is null. Each one mirrors a method of the same name on
     * UnityCallBack.
     */
    public native void OnNowGGConsumeFinished(String purchaseToken, int responseCode);

    public native void OnNowGGFetchingAdditionalProductsFailed(String message);

    public native void OnNowGGFetchingAdditionalProductsSuccess(String skuDetailsJson);

    public native void OnNowGGInitFailed(String message);

    public native void OnNowGGInitSuccess(String skuDetailsJson);

    public native void OnNowGGPurchaseFailed(int responseCode, String message);

    public native void OnNowGGPurchaseUpdated(String purchasesJson);

    /**
     * A non-static inner class, so it reads and writes the outer fields mBillingManager, skuItems
     * and mUnityCallBack directly.
     */
    private class BillingUpdateListener implements BillingUpdatesListener{

        @Override
        public void onBillingClientSetupFinished(int responseCode) {
            Log.d(TAG, "onBillingClientSetupFinished() called with: mBillingClientResponseCode = [" + responseCode+"]");

            // Computed before the branch. For code 0 the message is an empty string and is not
            // used.
            String message = getErrorStringFromBillingResponseCode(responseCode);

            // Success does not report yet. It starts the SKU details query, and init success is
            // sent only from that query's response.
            if(responseCode == 0){
                handleOnBillingSuccess();
            } else {
                if(mUnityCallBack != null) {
                    mUnityCallBack.OnNowGGInitFailed(message);
                } else  {
                    OnNowGGInitFailed(message);
                }
            }
        }

        /**
         * Second stage of initialization. It depends on mBillingManager being assigned, which
         * holds here because setup only finishes after the manager has been built.
         */
        private void handleOnBillingSuccess(){
            mBillingManager.querySkuDetailsAsync("inapp",
                    skuItems,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // Any code other than 0 ends initialization with the mapped message.
                            if(responseCode != 0){
                                String message = getErrorStringFromBillingResponseCode(responseCode);
                                if(mUnityCallBack != null) {
                                    mUnityCallBack.OnNowGGInitFailed(message);
                                } else  {
                                    OnNowGGInitFailed(message);
                                }
                                return;
                            }

                            // Same field-by-field copy as in fetchAdditionalProducts, but the
                            // resulting JSON goes to OnNowGGInitSuccess instead of the
                            // fetch-success callback.
                            ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails> unitySkuDetails = new ArrayList<>();

                            for(SkuDetails skuDetail : skuDetailsList) {
                                Log.d(TAG, "skuDetail.toString() : " + skuDetail);
                                gg.ralvolin.sdk.payment.models.SkuDetails unitySkuDetail = new gg.ralvolin.sdk.payment.models.SkuDetails();
                                unitySkuDetail.setDescription(skuDetail.getDescription());
                                unitySkuDetail.setIntroductoryPrice(skuDetail.getIntroductoryPrice());
                                unitySkuDetail.setTitle(skuDetail.getTitle());
                                unitySkuDetail.setSku(skuDetail.getSku());
                                unitySkuDetail.setIntroductoryPriceAmountMicros(skuDetail.getIntroductoryPriceAmountMicros());
                                unitySkuDetail.setIntroductoryPriceCycles(skuDetail.getIntroductoryPriceCycles());
                                unitySkuDetail.setIntroductoryPricePeriod(skuDetail.getIntroductoryPricePeriod());
                                unitySkuDetail.setPrice(skuDetail.getPrice());
                                unitySkuDetail.setPriceAmountMicros(skuDetail.getPriceAmountMicros());
                                unitySkuDetail.setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
                                unitySkuDetail.setRewarded(skuDetail.isRewarded());
                                unitySkuDetail.setSubscriptionPeriod(skuDetail.getSubscriptionPeriod());
                                unitySkuDetail.setType(skuDetail.getType());
                                unitySkuDetails.add(unitySkuDetail);
                            }

                            Gson gson = new Gson();
                            String unityMessageRaw = gson.toJson(unitySkuDetails, new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.SkuDetails>>(){}.getType());

                            if(mUnityCallBack != null) {
                                mUnityCallBack.OnNowGGInitSuccess(unityMessageRaw);
                            } else  {
                                OnNowGGInitSuccess(unityMessageRaw);
                            }

                            Log.d(TAG, "onSkuDetailsResponse() called with: responseCode = [" + responseCode + "], skuDetailsList = [" + Arrays.toString(skuDetailsList.toArray()) + "]");
                        }
                    });
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result);

            if(mUnityCallBack != null) {
                mUnityCallBack.OnNowGGConsumeFinished(purchaseToken, result);
            } else  {
                OnNowGGConsumeFinished(purchaseToken, result);
            }

            if (result == 0) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.d(TAG, "Consumption error.");
            }
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            Log.d(TAG, "onPurchasesUpdated() called with: purchaseList = [" + purchaseList + "]");
            ArrayList<gg.ralvolin.sdk.payment.models.Purchase> unityPurchases = new ArrayList<>();

            for(Purchase purchase : purchaseList) {
                Log.i(TAG,"purchase.getPurchaseToken() " + purchase.getPurchaseToken());
                // Logs the whole list on every iteration, so a batch of n purchases writes n
                // copies of it.
                Log.d(TAG, "onPurchasesUpdated() called with: purchaseList = [" + Arrays.toString(purchaseList.toArray()) + "]");
                gg.ralvolin.sdk.payment.models.Purchase unityPurchase = new gg.ralvolin.sdk.payment.models.Purchase();
                unityPurchase.setAutoRenewing(purchase.isAutoRenewing());
                unityPurchase.setDeveloperPayload(purchase.getDeveloperPayload());
                unityPurchase.setOrderId(purchase.getOrderId());
                unityPurchase.setPurchaseTime(purchase.getPurchaseTime());
                unityPurchase.setPurchaseToken(purchase.getPurchaseToken());
                unityPurchase.setOriginalJson(purchase.getOriginalJson());
                unityPurchase.setPackageName(purchase.getPackageName());
                unityPurchase.setSignature(purchase.getSignature());
                unityPurchase.setProductId(purchase.getSku());
                unityPurchases.add(unityPurchase);
            }

            Gson gson = new Gson();
            String unityMessageRaw = gson.toJson(unityPurchases, new TypeToken<ArrayList<gg.ralvolin.sdk.payment.models.Purchase>>(){}.getType());

            if(mUnityCallBack != null) {
                mUnityCallBack.OnNowGGPurchaseUpdated(unityMessageRaw);
            } else  {
                OnNowGGPurchaseUpdated(unityMessageRaw);
            }
        }

        @Override
        public void onPurchasesFailed(int responseCode, String message) {
            if(mUnityCallBack != null) {
                mUnityCallBack.OnNowGGPurchaseFailed(responseCode, message);
            } else  {
                OnNowGGPurchaseFailed(responseCode, message);
            }
        }
    }

    /**
     * Maps a billing response code to a readable message. Code 0 returns the empty string, and any
     * unlisted code falls to default. For example, 42 gives "Some error occured, response code
     * 42".
     */
    private String getErrorStringFromBillingResponseCode(int billingResponseCode) {
        String message = "";

        switch (billingResponseCode) {
            case 0:
                break;
            case 3:
                message = "Nowgg billing not available";
                break;
            case -2:
                message = "Requested feature is not supported by Billing service on the current device.";
                break;
            case 7:
                message = "Failure to purchase since item is already owned";
                break;
            case 8:
                message = "Failure to consume since item is not owned";
                break;
            case 4:
                message = "Requested product is not available for purchase";
                break;
            case 5:
                message = "Developer Error";
                break;
            case 6:
                message = "Fatal error during the API action";
                break;
            case -1:
                message = "Billing service is not connected now - potentially transient state.";
                break;
            case -3:
                message = "Service timeout";
                break;
            case 2:
                message = "Service unavailable. Please check network";
                break;
            case 1:
                message = "User pressed back or canceled a dialog";
                break;
            default:
                message = "Some error occured, response code " + billingResponseCode;
                break;
        }
        return message;
    }
}
