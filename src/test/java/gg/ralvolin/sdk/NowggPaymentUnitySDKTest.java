/*
 * Exercises the public NowggPaymentUnitySDK calls against BillingClient, reading every result from
 * a RecordingUnityCallBack. BillingClient answers by posting to the main looper, so each call is
 * followed by idle() before any assert. Where a test skips that idle, it does so to reach the
 * state before setup has answered. The paid flag is static, which is why tearDown resets it.
 */
package gg.ralvolin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import gg.ralvolin.billingclient.api.BillingClient;
import gg.ralvolin.sdk.payment.interfaces.BillingUpdatesListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NowggPaymentUnitySDKTest {

    private Activity activity;
    private final NowggPaymentUnitySDK sdk = new NowggPaymentUnitySDK();
    private final RecordingUnityCallBack unity = new RecordingUnityCallBack();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // setPaysForTests sets a static flag that outlives the test. Without this reset, later
        // tests, NativeCallbacksTest's included, would see paid purchases.
        BillingClient.setPaysForTests(false);
    }

    private static void idle() {
        // Delivers the answers BillingClient has posted to the main looper; Robolectric holds them
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initialize(String skuItemsJson, String appKey) {
        sdk.initialize(activity, unity, skuItemsJson, appKey);
        idle();
    }

    private JSONObject buy(String sku) throws Exception {
        sdk.purchase(sku, "inapp");
        idle();
        // Callers set setPaysForTests(true) first, because only a paid buy yields a purchase in
        // the update. Only the first element of the latest update is read.
        return new JSONArray(unity.last("OnNowGGPurchaseUpdated")).getJSONObject(0);
    }

    @Test
    public void checkIAPAvailablity_isTrueOnlyOnceTheBillingServiceIsInstalled() {
        // On a bare Robolectric device no package offers the billing service, so the check is
        // false.
        assertFalse(NowggPaymentUnitySDK.checkIAPAvailablity(activity));

        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName service = new ComponentName("gg.ralvolin.billing.service2", "gg.ralvolin.billing.service2.BillingService");
        packageManager.addServiceIfNotPresent(service);
        // The service must be registered together with an intent filter for this bind action
        // before the check turns true.
        packageManager.addIntentFilterForService(service, new IntentFilter("gg.ralvolin.vending.billing.InAppBillingService.BIND"));

        assertTrue(NowggPaymentUnitySDK.checkIAPAvailablity(activity));
    }

    @Test
    public void initialize_answersTheDetailsOfTheCatalogueProductsAskedFor() throws Exception {
        // no_such_item is not in BillingClient's catalogue and is dropped, so two names give one
        // product.
        initialize("{\"Items\":[\"gems_100\",\"no_such_item\"]}", "app-key");

        JSONArray products = new JSONArray(unity.last("OnNowGGInitSuccess"));
        assertEquals(1, products.length());
        JSONObject product = products.getJSONObject(0);
        assertEquals("gems_100", product.getString("sku"));
        assertEquals("$0.99", product.getString("price"));
        assertEquals(990000, product.getLong("priceAmountMicros"));
        assertEquals("inapp", product.getString("type"));
    }

    @Test
    public void initialize_failsOnBadJsonAnEmptyAppKeyOrAFailedProductQuery() {
        // Lowercase "items" instead of "Items" is enough to fail parsing.
        initialize("{\"items\":[\"gems_100\"]}", "app-key");
        assertEquals("Failed to parse sku items", unity.last("OnNowGGInitFailed"));

        NowggPaymentUnitySDK other = new NowggPaymentUnitySDK();
        RecordingUnityCallBack otherUnity = new RecordingUnityCallBack();
        // With an empty app key, BillingClient's setup answers 5. The test expects "Developer
        // Error" and no product list.
        other.initialize(activity, otherUnity, "{\"Items\":[\"gems_100\"]}", "");
        idle();
        assertEquals("Developer Error", otherUnity.last("OnNowGGInitFailed"));
        assertNull(otherUnity.last("OnNowGGInitSuccess"));

        // setup reported as done while the client is not yet connected: the product query answers -1
        NowggPaymentUnitySDK early = new NowggPaymentUnitySDK();
        RecordingUnityCallBack earlyUnity = new RecordingUnityCallBack();
        early.initialize(activity, earlyUnity, "{\"Items\":[\"gems_100\"]}", "app-key");
        // The field is read straight from the SDK so that a setup success can be faked before
        // BillingClient's own setup has run.
        BillingUpdatesListener listener = early.mBillingUpdateListener;
        // BillingClient fixes its answer code when a query is made, and its setup is still queued,
        // so this query gets -1. The queued setup then runs on idle and can add further calls,
        // which is why the first recorded call is checked rather than the last.
        listener.onBillingClientSetupFinished(0);
        idle();
        assertEquals("OnNowGGInitFailed(Billing service is not connected now - potentially transient state.)",
                earlyUnity.calls.get(0));
    }

    @Test
    public void fetchAdditionalProducts_answersDetailsOnceSetUpAndFailsBefore() throws Exception {
        // No idle here, so setup's answer is still queued when products are fetched.
        sdk.initialize(activity, unity, "{\"Items\":[]}", "app-key");
        // BillingClient sees setup code -1 at call time, so the fetch fails even though its answer
        // is delivered after setup.
        sdk.fetchAdditionalProducts("{\"Items\":[\"gems_500\"]}");
        idle();
        assertEquals("Billing service is not connected now - potentially transient state.",
                unity.last("OnNowGGFetchingAdditionalProductsFailed"));

        // Now that setup has answered, products come back in the order asked, because
        // BillingClient walks the list in order.
        sdk.fetchAdditionalProducts("{\"Items\":[\"gems_500\",\"starter_pack\"]}");
        idle();
        JSONArray products = new JSONArray(unity.last("OnNowGGFetchingAdditionalProductsSuccess"));
        assertEquals(2, products.length());
        assertEquals("500 Gems", products.getJSONObject(0).getString("title"));
        assertEquals("starter_pack", products.getJSONObject(1).getString("sku"));
    }

    @Test
    public void purchase_failsUnpaidAndReportsAPaidPurchaseOnlyOnce() throws Exception {
        initialize("{\"Items\":[\"gems_100\"]}", "app-key");

        // The paid flag starts false, so the answer is 1 and the recorded arguments start with "1,
        // ".
        sdk.purchase("gems_100", "inapp");
        idle();
        assertTrue(unity.last("OnNowGGPurchaseFailed").startsWith("1, "));

        BillingClient.setPaysForTests(true);
        // Once paid, BillingClient marks the purchase as owned and gives it a random token.
        JSONObject purchase = buy("gems_100");
        assertEquals("gems_100", purchase.getString("productId"));
        assertEquals("payload", purchase.getString("developerPayload"));
        assertFalse(purchase.getString("purchaseToken").isEmpty());
        assertEquals(activity.getPackageName(), new JSONObject(purchase.getString("originalJson")).getString("packageName"));

        // The same product again answers 7, because the first purchase stays owned until it is
        // consumed.
        sdk.purchase("gems_100", "inapp");
        idle();
        assertTrue(unity.last("OnNowGGPurchaseFailed").startsWith("7, "));
        // Unknown products answer 4; the catalogue check comes before the ownership and payment
        // checks.
        sdk.purchase("no_such_item", "inapp");
        idle();
        assertTrue(unity.last("OnNowGGPurchaseFailed").startsWith("4, "));
    }

    @Test
    public void queryPendingPurchases_listsOwnedPurchasesOnceSetUp() throws Exception {
        // Before setup has answered, nothing at all is recorded, unlike the "[]" that arrives once
        // set up in the consume test.
        sdk.initialize(activity, unity, "{\"Items\":[\"gems_100\"]}", "app-key");
        sdk.queryPendingPurchases();
        idle();
        assertNull(unity.last("OnNowGGPurchaseUpdated"));

        BillingClient.setPaysForTests(true);
        String token = buy("gems_100").getString("purchaseToken");
        // Cleared so last() can only return the query's answer. Otherwise the buy's own update,
        // which carries the same token, would also pass the asserts.
        unity.calls.clear();
        sdk.queryPendingPurchases();
        idle();
        JSONArray pending = new JSONArray(unity.last("OnNowGGPurchaseUpdated"));
        assertEquals(1, pending.length());
        assertEquals(token, pending.getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void consume_releasesAnOwnedTokenAndRefusesOthers() throws Exception {
        initialize("{\"Items\":[\"gems_100\"]}", "app-key");
        BillingClient.setPaysForTests(true);
        String token = buy("gems_100").getString("purchaseToken");

        // Consuming removes the token from BillingClient's owned purchases and answers 0.
        sdk.consume(token);
        idle();
        assertEquals(token + ", 0", unity.last("OnNowGGConsumeFinished"));
        sdk.queryPendingPurchases();
        idle();
        assertEquals("[]", unity.last("OnNowGGPurchaseUpdated"));

        // A second consume of the same token answers 8, because it is no longer owned.
        sdk.consume(token);
        idle();
        assertEquals(token + ", 8", unity.last("OnNowGGConsumeFinished"));
    }
}
