// A plain stand-in for the billing client library and its service, which cannot be had here (see README).
package gg.ralvolin.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
