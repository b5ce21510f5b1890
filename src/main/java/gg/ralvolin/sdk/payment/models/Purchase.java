/*
 * Holds one purchase in the shape sent to Unity. The class has only setters, so its fields are
 * read only when the object is serialized. Each field name becomes the JSON key Unity reads; the
 * tests read productId, developerPayload, purchaseToken and originalJson. Renaming a field
 * therefore changes what Unity receives.
 */
package gg.ralvolin.sdk.payment.models;

/**
 * A purchase as Gson writes it for Unity.
 */
public class Purchase {

    private boolean autoRenewing;
    private String developerPayload;
    private String orderId;
    private long purchaseTime;
    private String purchaseToken;
    /**
     * Holds the whole purchase JSON as a single string, so it is nested as text. The tests parse
     * it a second time to read packageName.
     */
    private String originalJson;
    private String packageName;
    private String signature;
    private String productId;

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
