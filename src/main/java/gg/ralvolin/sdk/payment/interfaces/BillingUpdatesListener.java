/*
 * Carries BillingManager's answers back to its owner. onPurchasesUpdated receives both new
 * purchases and purchase query results, while a failed purchase goes to onPurchasesFailed.
 */
package gg.ralvolin.sdk.payment.interfaces;

import gg.ralvolin.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the results of BillingManager.
 */
public interface BillingUpdatesListener {

    void onBillingClientSetupFinished(int responseCode);

    void onConsumeFinished(String purchaseToken, int result);

    void onPurchasesUpdated(List<Purchase> purchases);

    void onPurchasesFailed(int responseCode, String message);
}
