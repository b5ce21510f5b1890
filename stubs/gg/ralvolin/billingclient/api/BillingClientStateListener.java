// A plain stand-in for the billing client library and its service, which cannot be had here (see README).
package gg.ralvolin.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);
}
