/*
 * Receives every result the SDK sends back to Unity. Product and purchase lists arrive as JSON
 * arrays inside strings, and failures arrive as messages, with a response code added for purchases
 * and consumes.
 */
package gg.ralvolin.sdk.common;

/**
 * Implemented by Unity and passed to NowggPaymentUnitySDK.initialize; receives every result of the
 * SDK.
 */
public interface UnityCallBack {

    void OnNowGGInitSuccess(String skuDetailsJson);

    void OnNowGGInitFailed(String message);

    void OnNowGGFetchingAdditionalProductsSuccess(String skuDetailsJson);

    void OnNowGGFetchingAdditionalProductsFailed(String message);

    void OnNowGGPurchaseUpdated(String purchasesJson);

    void OnNowGGPurchaseFailed(int responseCode, String message);

    void OnNowGGConsumeFinished(String purchaseToken, int responseCode);
}
