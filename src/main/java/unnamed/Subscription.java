/*
 * Models a purchased subscription and converts it to and from JSON with keys such as
 * "UserSubscriptionId" and "IsExpired". fromJson reads the fields with org.json's opt methods, so
 * absent keys become empty strings, 0 or false; Status is set only when present. toJsonObject
 * writes the reverse, skipping null strings and a null status but always writing the numeric and
 * boolean fields. isExpired and getExpiresInDays derive values from the stored expiry data.
 */
package unnamed;

import com.veldefen.communication.inapppurchase.Status;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    /**
     * Shared default for formatExpirationTime, built once at class load from the default locale
     * with date style 1; later locale changes do not reach it.
     */
    public static DateFormat dateFormat = DateFormat.getDateInstance(1, Locale.getDefault());
    public String appId;
    public boolean autorenewable;
    public boolean canceled;
    public String duration;
    /**
     * Compared with System.currentTimeMillis() in isExpired, so it is held in epoch milliseconds;
     * 0 is never treated as past.
     */
    public long expirationTime;
    public boolean expired;
    public String expiresIn;
    public String featureType;
    public long paymentTime;
    public long startDate;
    /**
     * Null unless the source JSON had a "Status" key or setStatus was called.
     */
    public Status status;
    public boolean started;
    public String subscriptionId;
    public String transactionId;
    public boolean trial;
    public String userId;
    public String userSubscriptionId;

    public Subscription() {
    }

    /**
     * A missing string key yields "" rather than null, so a round trip through toJson writes those
     * keys back as empty strings. "Status" must hold an int when present, otherwise getInt throws
     * JSONException.
     */
    public static Subscription fromJson(JSONObject jSONObject) throws JSONException {
        Subscription subscription = new Subscription();
        subscription.setUserSubscriptionId(jSONObject.optString("UserSubscriptionId"));
        subscription.setSubscriptionId(jSONObject.optString("SubscriptionId"));
        subscription.setTransactionId(jSONObject.optString("TransactionId"));
        subscription.setUserId(jSONObject.optString("UserId"));
        subscription.setFeatureType(jSONObject.optString("FeatureType"));
        subscription.setExpirationTime(jSONObject.optLong("ExpirationTime"));
        subscription.setDuration(jSONObject.optString("Duration"));
        subscription.setStartDate(jSONObject.optLong("StartDate"));
        subscription.setPaymentTime(jSONObject.optLong("PaymentTime"));
        subscription.setExpiresIn(jSONObject.optString("ExpiresIn"));
        subscription.setExpired(jSONObject.optBoolean("IsExpired"));
        subscription.setStarted(jSONObject.optBoolean("IsStarted"));
        subscription.setAutorenewable(jSONObject.optBoolean("IsAutorenewable"));
        subscription.setCanceled(jSONObject.optBoolean("IsCanceled"));
        subscription.setTrial(jSONObject.optBoolean("IsTrial"));
        subscription.setAppId(jSONObject.optString("AppId"));
        if (jSONObject.has("Status")) {
            subscription.setStatus(Status.fromValue(jSONObject.getInt("Status")));
        }
        return subscription;
    }

    /**
     * Reads fields directly except appId, which comes from getAppId. Putting a null value removes
     * the key in org.json, so a null appId is left out as well.
     */
    public static JSONObject toJsonObject(Subscription subscription) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (subscription.userSubscriptionId != null) {
            jsonObject.put("UserSubscriptionId", subscription.userSubscriptionId);
        }
        if (subscription.subscriptionId != null) {
            jsonObject.put("SubscriptionId", subscription.subscriptionId);
        }
        if (subscription.transactionId != null) {
            jsonObject.put("TransactionId", subscription.transactionId);
        }
        if (subscription.userId != null) {
            jsonObject.put("UserId", subscription.userId);
        }
        if (subscription.featureType != null) {
            jsonObject.put("FeatureType", subscription.featureType);
        }
        // Numbers and booleans are always written, so defaults such as 0 and false appear in the
        // output.
        jsonObject.put("ExpirationTime", subscription.expirationTime);
        if (subscription.duration != null) {
            jsonObject.put("Duration", subscription.duration);
        }
        jsonObject.put("StartDate", subscription.startDate);
        jsonObject.put("PaymentTime", subscription.paymentTime);
        if (subscription.expiresIn != null) {
            jsonObject.put("ExpiresIn", subscription.expiresIn);
        }
        jsonObject.put("IsExpired", subscription.expired);
        jsonObject.put("IsStarted", subscription.started);
        jsonObject.put("IsAutorenewable", subscription.autorenewable);
        jsonObject.put("IsCanceled", subscription.canceled);
        jsonObject.put("IsTrial", subscription.trial);
        jsonObject.put("AppId", subscription.getAppId());
        if (subscription.status != null) {
            jsonObject.put("Status", subscription.status.getValue());
        }
        return jsonObject;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDuration() {
        return this.duration;
    }

    /**
     * Uses the given format, or the shared default when it is null.
     */
    public String formatExpirationTime(DateFormat dateFormat2) {
        Date date = new Date(this.expirationTime);
        if (dateFormat2 != null) {
            return dateFormat2.format(date);
        }
        return dateFormat.format(date);
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public String getExpiresIn() {
        return this.expiresIn;
    }

    /**
     * Strips one trailing character whose lower-cased code is 100 and parses the rest, e.g. "30"
     * gives 30; text that is still not an integer logs the stack trace and returns 0. expiresIn
     * must be non-null and non-empty, since its last character is read first.
     */
    public int getExpiresInDays() {
        int i = 0;
        String expiresIn2 = getExpiresIn();
        if (expiresIn2.toLowerCase().charAt(expiresIn2.length() - 1) == 100) {
            expiresIn2 = expiresIn2.substring(0, expiresIn2.length() - 1);
        }
        try {
            return Integer.parseInt(expiresIn2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return i;
        }
    }

    public String getFeatureType() {
        return this.featureType;
    }

    public long getPaymentTime() {
        return this.paymentTime;
    }

    public long getStartDate() {
        return this.startDate;
    }

    public Status getStatus() {
        return this.status;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isAutorenewable() {
        return this.autorenewable;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isExpired() {
        // True when the stored flag is set or the expiry time is positive and already past; an
        // expiration time of 0 never counts as expired on its own.
        return this.expired || (this.expirationTime > 0 && this.expirationTime < System.currentTimeMillis());
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isTrial() {
        return this.trial;
    }

    public void setAppId(String str) {
        this.appId = str;
    }

    public void setAutorenewable(boolean z) {
        this.autorenewable = z;
    }

    public void setCanceled(boolean z) {
        this.canceled = z;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setExpirationTime(long j) {
        this.expirationTime = j;
    }

    public void setExpired(boolean z) {
        this.expired = z;
    }

    public void setExpiresIn(String str) {
        this.expiresIn = str;
    }

    public void setFeatureType(String str) {
        this.featureType = str;
    }

    public void setPaymentTime(long j) {
        this.paymentTime = j;
    }

    public void setStartDate(long j) {
        this.startDate = j;
    }

    public void setStarted(boolean z) {
        this.started = z;
    }

    public void setStatus(Status status2) {
        this.status = status2;
    }

    public void setSubscriptionId(String str) {
        this.subscriptionId = str;
    }

    public void setTransactionId(String str) {
        this.transactionId = str;
    }

    public void setTrial(boolean z) {
        this.trial = z;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public void setUserSubscriptionId(String str) {
        this.userSubscriptionId = str;
    }

    /**
     * Instance shortcut for toJsonObject(this).
     */
    public JSONObject toJson() throws JSONException {
        return toJsonObject(this);
    }
}
