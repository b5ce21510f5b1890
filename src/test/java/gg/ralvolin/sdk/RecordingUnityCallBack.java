/*
 * Stands in for Unity in the tests by keeping every callback, in order, as one formatted string.
 * Tests read back the arguments of the latest call with a given name. UnityHostExample overrides
 * record so that each entry is also printed.
 */
package gg.ralvolin.sdk;

import android.text.TextUtils;

import gg.ralvolin.sdk.common.UnityCallBack;

import java.util.ArrayList;
import java.util.List;

/** Plays Unity in the tests: records each callback as "Name(arg1, arg2)". */
class RecordingUnityCallBack implements UnityCallBack {

    final List<String> calls = new ArrayList<>();

    void record(String name, Object... args) {
        // Arguments are joined unquoted with ", ", so tests compare whole strings or prefixes. For
        // example, OnNowGGConsumeFinished("t", 8) is stored as "OnNowGGConsumeFinished(t, 8)".
        calls.add(name + "(" + TextUtils.join(", ", args) + ")");
    }

    /** The arguments of the last call of that name, or null when there was none. */
    String last(String name) {
        String found = null;
        for (String call : calls) {
            // Matching on the name plus "(" keeps a name from matching a longer name that merely
            // starts with it.
            if (call.startsWith(name + "(")) {
                // Strips "Name(" and the closing ")", so "OnNowGGConsumeFinished(t, 8)" yields "t,
                // 8". Later matches overwrite earlier ones, which leaves the last one.
                found = call.substring(name.length() + 1, call.length() - 1);
            }
        }
        return found;
    }

    @Override
    public void OnNowGGInitSuccess(String skuDetailsJson) {
        record("OnNowGGInitSuccess", skuDetailsJson);
    }

    @Override
    public void OnNowGGInitFailed(String message) {
        record("OnNowGGInitFailed", message);
    }

    @Override
    public void OnNowGGFetchingAdditionalProductsSuccess(String skuDetailsJson) {
        record("OnNowGGFetchingAdditionalProductsSuccess", skuDetailsJson);
    }

    @Override
    public void OnNowGGFetchingAdditionalProductsFailed(String message) {
        record("OnNowGGFetchingAdditionalProductsFailed", message);
    }

    @Override
    public void OnNowGGPurchaseUpdated(String purchasesJson) {
        record("OnNowGGPurchaseUpdated", purchasesJson);
    }

    @Override
    public void OnNowGGPurchaseFailed(int responseCode, String message) {
        record("OnNowGGPurchaseFailed", responseCode, message);
    }

    @Override
    public void OnNowGGConsumeFinished(String purchaseToken, int responseCode) {
        record("OnNowGGConsumeFinished", purchaseToken, responseCode);
    }
}
