/*
 * Checks the path taken when initialize is given no UnityCallBack: results must reach
 * NowggPaymentUnitySDK's own methods of the same names. A Robolectric shadow replaces those
 * methods and forwards each call to one shared RecordingUnityCallBack. One run of initialize,
 * fetchAdditionalProducts, purchase and consume can then be checked call by call. The main looper
 * is idled after every step so each answer is delivered before the next step starts.
 */
package gg.ralvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Without a UnityCallBack the results reach the native methods; the shadow plays Unity's native library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCallbacksTest.ShadowUnityNatives.class, instrumentedPackages = "gg.ralvolin.sdk")
public class NativeCallbacksTest {

    /**
     * Robolectric swaps these bodies in for NowggPaymentUnitySDK's methods with the same
     * signatures. Listing the package in instrumentedPackages is what lets a shadow apply to a
     * class outside the Android framework.
     */
    @Implements(NowggPaymentUnitySDK.class)
    public static class ShadowUnityNatives {
        /**
         * Static because Robolectric creates the shadow instances itself. The test sets it before
         * the SDK exists, so every forwarded call lands in that run's recorder.
         */
        static RecordingUnityCallBack unity;

        @Implementation
        protected void OnNowGGInitSuccess(String skuDetailsJson) {
            unity.OnNowGGInitSuccess(skuDetailsJson);
        }

        @Implementation
        protected void OnNowGGInitFailed(String message) {
            unity.OnNowGGInitFailed(message);
        }

        @Implementation
        protected void OnNowGGFetchingAdditionalProductsSuccess(String skuDetailsJson) {
            unity.OnNowGGFetchingAdditionalProductsSuccess(skuDetailsJson);
        }

        @Implementation
        protected void OnNowGGFetchingAdditionalProductsFailed(String message) {
            unity.OnNowGGFetchingAdditionalProductsFailed(message);
        }

        @Implementation
        protected void OnNowGGPurchaseUpdated(String purchasesJson) {
            unity.OnNowGGPurchaseUpdated(purchasesJson);
        }

        @Implementation
        protected void OnNowGGPurchaseFailed(int responseCode, String message) {
            unity.OnNowGGPurchaseFailed(responseCode, message);
        }

        @Implementation
        protected void OnNowGGConsumeFinished(String purchaseToken, int responseCode) {
            unity.OnNowGGConsumeFinished(purchaseToken, responseCode);
        }
    }

    @Test
    public void resultsReachTheNativeMethods() throws Exception {
        // Assigned in the same statement, so the shadow and the asserts share one recorder and
        // nothing from an earlier run remains.
        RecordingUnityCallBack unity = ShadowUnityNatives.unity = new RecordingUnityCallBack();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NowggPaymentUnitySDK sdk = new NowggPaymentUnitySDK();

        // The three-argument initialize passes no UnityCallBack, which is what sends results to
        // the shadowed methods.
        sdk.initialize(activity, "{\"Items\":[\"gems_100\"]}", "app-key");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.fetchAdditionalProducts("{\"Items\":[\"gems_500\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has called setPaysForTests(true), so BillingClient answers 1 (unpaid). This
        // relies on NowggPaymentUnitySDKTest's tearDown having reset the static flag.
        sdk.purchase("gems_100", "inapp");
        shadowOf(Looper.getMainLooper()).idle();
        // This token was never bought, so BillingClient answers 8 (not owned).
        sdk.consume("unknown-token");
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one callback per step: four steps give four calls, with none doubled or lost.
        assertEquals(4, unity.calls.size());
        assertEquals("gems_100", new JSONArray(unity.last("OnNowGGInitSuccess")).getJSONObject(0).getString("sku"));
        assertEquals("gems_500", new JSONArray(unity.last("OnNowGGFetchingAdditionalProductsSuccess")).getJSONObject(0).getString("sku"));
        assertTrue(unity.last("OnNowGGPurchaseFailed").startsWith("1, "));
        assertEquals("unknown-token, 8", unity.last("OnNowGGConsumeFinished"));
    }
}
