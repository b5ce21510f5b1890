/*
 * Walks one session the way Unity would. It checks availability on a bare device and again after
 * registering the billing service. It then initializes, fetches more products, buys, lists pending
 * purchases and consumes a token, printing each callback as it is recorded. Every step is idled so
 * its answer prints before the next step starts.
 */
package gg.ralvolin.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: plays Unity's part on a Robolectric device and prints every callback. Run by name
 * (see README); input comes from -Dskus, -Dextra, -DappKey, -Dbuy and -Dtoken.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("checkIAPAvailablity on a bare device: " + NowggPaymentUnitySDK.checkIAPAvailablity(activity));

        // the billing service app installed on the device
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName service = new ComponentName("gg.ralvolin.billing.service2", "gg.ralvolin.billing.service2.BillingService");
        packageManager.addServiceIfNotPresent(service);
        // The registered service and this bind action together are what make the second check
        // report true.
        packageManager.addIntentFilterForService(service, new IntentFilter("gg.ralvolin.vending.billing.InAppBillingService.BIND"));
        System.out.println("checkIAPAvailablity with the billing service: " + NowggPaymentUnitySDK.checkIAPAvailablity(activity));

        NowggPaymentUnitySDK sdk = new NowggPaymentUnitySDK();
        sdk.initialize(activity, new RecordingUnityCallBack() {
                    @Override
                    void record(String name, Object... args) {
                        super.record(name, args);
                        System.out.println(calls.get(calls.size() - 1));
                    }
                },
                System.getProperty("skus", "{\"Items\":[\"gems_100\",\"gems_500\"]}"),
                System.getProperty("appKey", "example-app-key"));
        idle();
        sdk.fetchAdditionalProducts(System.getProperty("extra", "{\"Items\":[\"starter_pack\"]}"));
        idle();
        // Nothing here calls setPaysForTests(true), so BillingClient answers this buy with 1
        // (unpaid) and no purchase becomes owned.
        sdk.purchase(System.getProperty("buy", "gems_100"), "inapp");
        idle();
        sdk.queryPendingPurchases();
        idle();
        // The default token was never bought, so BillingClient answers 8 (not owned).
        sdk.consume(System.getProperty("token", "example-token"));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
