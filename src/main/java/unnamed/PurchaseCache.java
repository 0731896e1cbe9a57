/*
 * The constructor builds the old file name from the email, with each "/" replaced by "_", and the
 * new name from loginName. It opens both files and passes them to PreferencesMigration; every
 * accessor afterwards uses only the new file. A subscription is stored either as JSON under
 * "Subscription" or in older flat keys such as "UserId" and "ExpirationTime". getSubscription
 * prefers the JSON, and saveSubscription deletes the flat keys and writes JSON. A pending
 * subscription request is kept as JSON together with a "Consumed" flag. Every write uses commit(),
 * which blocks until the data is on disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.communication.inapppurchase.Status;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Regex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase state for one user, kept in a SharedPreferences file named
 * "veldefen_purch_<loginName>_<userId>". An older file named from the email is migrated into it
 * when the object is built.
 */
public final class PurchaseCache {
	public static final Companion companion = new Companion(null);
	public final SharedPreferences prefs;

	/**
	 * Lets the null check run inside the this(...) argument list, where Java allows no statements
	 * before the call.
	 */
	private static UserAccount checkAccount(UserAccount userAccount) {
		Preconditions.checkNotNull(userAccount);
		return userAccount;
	}

	public PurchaseCache(Context context, String userEmail, String loginName, String userId) {
		StringBuilder prefNameBuilder = new StringBuilder();
		prefNameBuilder.append("veldefen_purch_");
		// For example, "a/b@x" with userId "42" gives "veldefen_purch_a_b@x_42". A null email
		// appends the text "null".
		prefNameBuilder.append(userEmail != null ? new Regex("/").replace(userEmail, "_") : null);
		prefNameBuilder.append('_');
		prefNameBuilder.append(userId);
		String prefName = prefNameBuilder.toString();

		Preconditions.checkNotNull(context);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(prefName, 0);

		StringBuilder loginIdBuilder = new StringBuilder();
		loginIdBuilder.append("veldefen_purch_");
		loginIdBuilder.append(loginName);
		loginIdBuilder.append('_');
		loginIdBuilder.append(userId);
		String loginId = loginIdBuilder.toString();

		SharedPreferences newPrefs = context.getSharedPreferences(loginId, 0);
		Preconditions.checkNotNullExpressionValue(newPrefs, "getSharedPreferences(...)");
		this.prefs = newPrefs;

		// Migration runs after both files are open; prefs already points at the new file.
		PreferencesMigration.migratePreferences(context, prefName, prefs, newPrefs);
	}

	public PurchaseCache(Context context, UserAccount callback, String text) {
		this(context, checkAccount(callback).getEmail(), callback.getPassword(), text);
	}

	/**
	 * Removes every key, including the subscription, the pending request and the Consumed flag.
	 */
	public void clearAll() {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.clear();
		editor.commit();
	}

	public Subscription3 getSubscriptionRequest() {
		Subscription3 request = null;
		// A missing key and unparsable JSON both give null; the parse error is only printed.
		String json = this.prefs.getString("SubscriptionRequest", null);
		if (json != null) {
			try {
				request = Subscription3.parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return request;
	}

	public boolean isConsumed() {
		return this.prefs.getBoolean("Consumed", false);
	}

	public Subscription getSubscription() {
		Subscription subscription = null;
		// The JSON form wins. If that JSON is malformed, null is returned and the flat keys are
		// not tried.
		if (this.prefs.contains("Subscription")) {
			String subscriptionJson = this.prefs.getString("Subscription", null);
			try {
				subscription = Subscription.fromJson(new JSONObject(subscriptionJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (this.prefs.getString("UserId", null) != null) {
			subscription = new Subscription();
			subscription.setUserSubscriptionId(this.prefs.getString("UserSubscriptionId", null));
			subscription.setUserId(this.prefs.getString("UserId", null));
			subscription.setSubscriptionId(this.prefs.getString("SubscriptionId", null));
			subscription.setDuration(this.prefs.getString("Duration", null));
			subscription.setExpiresIn(this.prefs.getString("ExpiresIn", null));
			subscription.setExpirationTime(this.prefs.getLong("ExpirationTime", -1));
			subscription.setStatus(Status.fromValue(this.prefs.getInt("Status", -1)));
		}
		return subscription;
	}

	public void saveSubscriptionRequest(Subscription3 request) {
		Preconditions.checkParameterIsNotNull(request, "request");
		SharedPreferences.Editor editor = this.prefs.edit();
		try {
			// If toJson throws, commit still runs without a new value, so any earlier stored
			// request stays.
			editor.putString("SubscriptionRequest", request.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	public void saveSubscription(Subscription subscription) {
		Preconditions.checkParameterIsNotNull(subscription, "subscription");
		SharedPreferences.Editor editor = this.prefs.edit();
		// Also removes "FeatureType", which getSubscription never reads, so no flat keys are left
		// behind.
		if (this.prefs.getString("UserId", null) != null) {
			editor.remove("UserId");
			editor.remove("ExpiresIn");
			editor.remove("FeatureType");
			editor.remove("UserSubscriptionId");
			editor.remove("SubscriptionId");
			editor.remove("ExpirationTime");
			editor.remove("Duration");
			editor.remove("Status");
		}
		// Because commit is inside the try, a JSONException also drops the flat-key removals
		// above.
		try {
			editor.putString("Subscription", subscription.toJson().toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Consumed flag is cleared with the request, so isConsumed() returns false afterwards.
	 */
	public void clearSubscriptionRequest() {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove("SubscriptionRequest");
		editor.remove("Consumed");
		editor.commit();
	}

	public void setConsumed(boolean consumed) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("Consumed", consumed);
		editor.commit();
	}

	public static final class Companion {
		public Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
