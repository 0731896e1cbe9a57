/*
 * Subscription record converted both ways between object and JSON text. toJson writes the fields
 * under capitalized keys, and parse reads each of those keys back. parse requires UserId,
 * FeatureType and AppId; it takes the other keys only when present, so missing ones keep their
 * defaults: null, or 0 for paymentTime. canceled has no setter or getter, and parse assigns it
 * directly.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription3 {

    public String duration;
    public String receiptData;
    public String comment;
    /**
     * Both flags are held as text, not booleans, and are copied as-is in both directions.
     */
    public String autorenewable;
    public String canceled;
    public String subscriptionId;
    public String userId;
    public String featureType;
    public String appId;
    public long paymentTime;
    public String transactionId;

    public Subscription3(String subscriptionId, String userId, String featureType, String appId,
                         long paymentTime, String transactionId) {
        this.subscriptionId = subscriptionId;
        this.userId = userId;
        this.featureType = featureType;
        this.appId = appId;
        this.paymentTime = paymentTime;
        this.transactionId = transactionId;
    }

    /**
     * Leaves every field at its default. parse uses this constructor and then fills fields one by
     * one.
     */
    public Subscription3() {
    }

    public String getFeatureType() {
        return featureType;
    }

    public long getPaymentTime() {
        return paymentTime;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAutorenewable(String autorenewable) {
        this.autorenewable = autorenewable;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public void setPaymentTime(long paymentTime) {
        this.paymentTime = paymentTime;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Null fields are dropped from the output, because JSONObject.put with null removes the key.
     * paymentTime is always written, as 0 if never set. If userId, featureType or appId is null,
     * the output lacks that key and parse would reject it.
     */
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("SubscriptionId", subscriptionId);
        obj.put("UserId", userId);
        obj.put("FeatureType", featureType);
        obj.put("AppId", appId);
        obj.put("Duration", duration);
        obj.put("PaymentTime", paymentTime);
        obj.put("TransactionId", transactionId);
        obj.put("ReceiptData", receiptData);
        obj.put("Comment", comment);
        obj.put("IsAutorenewable", autorenewable);
        obj.put("IsCanceled", canceled);
        return obj.toString();
    }

    /**
     * Throws JSONException on malformed text, or when any required key is missing.
     */
    public static Subscription3 parse(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        Subscription3 subscription3 = new Subscription3();
        if (jsonObj.has("SubscriptionId")) {
            subscription3.setSubscriptionId(jsonObj.getString("SubscriptionId"));
        }
        // getString throws here when the key is absent, which makes these three keys mandatory,
        // unlike the has-guarded ones.
        subscription3.setUserId(jsonObj.getString("UserId"));
        subscription3.setFeatureType(jsonObj.getString("FeatureType"));
        subscription3.setAppId(jsonObj.getString("AppId"));

        if (jsonObj.has("Duration")) {
            subscription3.setDuration(jsonObj.getString("Duration"));
        }
        // getLong throws JSONException if the value cannot be read as a number.
        if (jsonObj.has("PaymentTime")) {
            subscription3.setPaymentTime(jsonObj.getLong("PaymentTime"));
        }
        if (jsonObj.has("TransactionId")) {
            subscription3.setTransactionId(jsonObj.getString("TransactionId"));
        }
        if (jsonObj.has("ReceiptData")) {
            subscription3.setReceiptData(jsonObj.getString("ReceiptData"));
        }
        if (jsonObj.has("Comment")) {
            subscription3.setComment(jsonObj.getString("Comment"));
        }
        if (jsonObj.has("IsAutorenewable")) {
            subscription3.setAutorenewable(jsonObj.getString("IsAutorenewable"));
        }
        if (jsonObj.has("IsCanceled")) {
            // Assigned directly because the class has no setter for canceled.
            subscription3.canceled = jsonObj.getString("IsCanceled");
        }
        return subscription3;
    }

}
