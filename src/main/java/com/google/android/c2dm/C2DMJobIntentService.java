/*
 * Handles the extras of an incoming push message on the app's side. onMessage first checks the
 * token the server sent against the stored registration id, and unbinds a mismatched token or
 * marks it to be unbound later. It then drops keepalive pings. Otherwise it puts the bundle in
 * AppNavigation.sharedBundle and either posts a dialog on the detail activity through
 * popupNotification or builds a system notification in showNotification. showNotification may
 * replace the payload text with an alert's symbol name, and it takes its sound, lights colour,
 * channel and a growing notification id from the extras, preferences and AppNavigation.
 */
package com.google.android.c2dm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.veldefen.datastorage.notifications.AdditionalInfos;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.splash.SplashScreenActivity;

import unnamed.BaseTradingSession;
import unnamed.AppEnvironment2;
import unnamed.UserAccount;
import unnamed.ResourceIds2;
import unnamed.AppNavigation;
import unnamed.UserConfigStorage;
import unnamed.StringRes;
import unnamed.PreferenceStore;
import unnamed.PushRequests;

public  class C2DMJobIntentService extends JobIntentService {

    public static final String
            C2DM_RETRY = "com.google.android.c2dm.intent.RETRY";

    private static final String
            EXTRA_UNREGISTERED = "unregistered",
            EXTRA_ERROR = "error",
            EXTRA_REGISTRATION_ID = "registration_id";

    @Override
    @Deprecated
    public void onHandleWork(@NonNull Intent intent) {
    }

    /**
     * Computed once, when the class is first initialised. getSession() is dereferenced without a
     * check, so a session must already exist then; the value falls back to an empty string when
     * the session has no renderer.
     */
    private static final String senderId = AppEnvironment2.getInstance().getSession().getRenderer() != null ? AppEnvironment2.getInstance().getSession().getRenderer().pushSenderId : "";

    private static final String TAG = "C2DM";

    /**
     * Shows the text as a long toast, using the given context.
     */
    public void showText(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


    /**
     * The steps run in a fixed order: stale-token handling, then keepalive filtering, then
     * display. A message for another token never reaches the ping check or the display code.
     */
    public static void onMessage(Context context, Intent intent) {

        Log.e(TAG, "Message: Fantastic!!!");

        Bundle extra = intent.getExtras();
        if (extra == null) {
            return;
        }

        // Extras keys are the ordinals of AdditionalInfos constants written as decimal strings.
        // For example, a constant with ordinal 3 is read under the key "3".
        String deviceToken = extra.getString(String.valueOf(AdditionalInfos.DEVICE_TOKEN.ordinal()));
        String deviceId = extra.getString(String.valueOf(AdditionalInfos.DEVICE_ID.ordinal()));
        String serverDeviceToken = extra.getString("-1");

        Log.d(TAG, "onMessage: serverDeviceToken = " + serverDeviceToken + " deviceIdString = " + deviceId);

        String keepAliveType = String.valueOf(AdditionalInfos.MessageTypes.PING.ordinal());
        String paramType = extra.getString(String.valueOf(AdditionalInfos.MESSAGE_TYPE.ordinal()));

        String currentDeviceToken = PreferenceStore.getGcmRegistrationId(context);
        Log.d(TAG, "onMessage: currentDeviceTocken = " + currentDeviceToken);

        // A missing server token skips this block. If the stored id is null while the server token
        // is present, they count as a mismatch, and the server token is unbound.
        if (serverDeviceToken != null && !serverDeviceToken.equals(currentDeviceToken)) {
            BaseApplication parent = (BaseApplication) context.getApplicationContext();
            // The stale token is unbound at once only when the whole chain of session, global
            // state and connected flag is present and true.
            if (parent.getCurrentSession() != null && parent.getCurrentSession().getGlobalState() != null && parent.getCurrentSession().getGlobalState().isSessionConnected()) {
                PushRequests.updateBinding(-1, serverDeviceToken, true);
                Log.d(TAG, "onMessage: SWS is Connected => serverDeviceToken unbinded");
            } else {
                // Otherwise the unbind is deferred through C2DMessaging.markForUnbind.
                C2DMessaging.markForUnbind(context, serverDeviceToken, true);
                Log.d(TAG, "onMessage: SWS is NOT Connected => serverDeviceToken marked for unbind");
            }

            return;
        }

        if (keepAliveType.equals(paramType)) {
            // Keepalive message
            return;
        }

        // With no current activity, the notification is the only way to show the message. With
        // one, the notification is used only when popupNotification reports that no dialog was
        // queued.
        if (!AppNavigation.hasActivity()) {
            showNotification(context, extra);
        } else {

            // Stored before the dialog is posted, so the bundle is already in place when the
            // main-thread Runnable runs.
            AppNavigation.sharedBundle = extra;

            if (!popupNotification(AppNavigation.getCurrentActivity())) {
                showNotification(context, extra);
            }
        }
    }

    /**
     * Returns true only when both AppNavigation.detailActivity and t are non-null. The dialog is
     * shown on detailActivity, not on t, which is only null-checked. The work is posted to the
     * main handler, so this may be called off the UI thread, and true means only that the dialog
     * was queued.
     */
    public static boolean popupNotification(Activity t) {

        // Kept in a final local, so the Runnable uses the activity seen at check time even if
        // detailActivity changes before it runs.
        final Activity last = AppNavigation.detailActivity;
        if (last == null || t == null) {
            return false;
        }

        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                last.showDialog(4);
            }
        });

        return true;
    }

    /**
     * Returns without notifying when there is no callback or no user id. It also returns when a
     * detail activity exists but its user preferences have no "GROUP" entry. With no detail
     * activity, the alert lookup is skipped and the raw payload is shown.
     */
    private static void showNotification(Context context, Bundle extra) {

        String message = (String) extra.get("payload");

        if (AppEnvironment2.getInstance().getCallback() == null) {
            return;
        }

        String globalUserId = AppEnvironment2.getInstance().getCallback().getUserId();
        if (globalUserId == null || globalUserId.isEmpty()) {
            return;
        }

        String userName = AppEnvironment2.getInstance().getCallback().getUserName();
        Log.d("PushNotification", "GlobalUserName: " + userName + " ID: " + globalUserId);

        Activity lastActivity = AppNavigation.detailActivity;
        if (lastActivity != null) {
            SharedPreferences p = UserConfigStorage.getPreferences(lastActivity);
            String currentReport = p.getString("GROUP", null);
            if (currentReport == null) {
                return;
            }

            AbstractBaseApplication parent = ((AbstractBaseApplication)lastActivity.getApplication());
            BaseTradingSession session = parent.getCurrentSession();

            if (session != null) {
                UserAccount userAccount = session.getSettings();
                if (userAccount != null) {
                    // keepAliveType here holds the PRICE_ALERT ordinal. Together with the trend,
                    // trade and complex alert types, these are the four message types that get a
                    // symbol lookup.
                    String keepAliveType = String.valueOf(AdditionalInfos.MessageTypes.PRICE_ALERT.ordinal());
                    String trendType = String.valueOf(AdditionalInfos.MessageTypes.TREND_ALERT.ordinal());
                    String tradeAlertType = String.valueOf(AdditionalInfos.MessageTypes.TRADE_ALERT.ordinal());
                    String complexAlertType = String.valueOf(AdditionalInfos.MessageTypes.COMPLEX_ALERT.ordinal());

                    String paramType = extra.getString(String.valueOf(AdditionalInfos.MESSAGE_TYPE.ordinal()));
                    if (keepAliveType.equals(paramType) || trendType.equals(paramType) || tradeAlertType.equals(paramType) || complexAlertType.equals(paramType)) {
                        // Trade alerts are looked up by TRADEALERT_ID and all other alert types by
                        // ALERT_ID. A missing or non-numeric id makes Integer.parseInt throw
                        // NumberFormatException, which is caught, so the payload text stays.
                        String parameters = tradeAlertType.equals(paramType) ? extra.getString(String.valueOf(AdditionalInfos.TRADEALERT_ID.ordinal())) : extra.getString(String.valueOf(AdditionalInfos.ALERT_ID.ordinal()));
                        String symbolName = null;
                        try {
                            symbolName = userAccount.findSymbolName(Integer.parseInt(parameters));
                        } catch (NumberFormatException nfe) {
                        }

                        // An alert without an expression (the alerts server answers none) keeps the
                        // payload as the text, as the alert list falls back to its condition.
                        if (symbolName != null && symbolName.length() > 0) {
                            message = symbolName;
                        }
                    }
                }
            }
        }

        AppNavigation.sharedBundle = extra;

        Intent notificationIntent = new Intent(context, SplashScreenActivity.class);

        // Each call gets a distinct action, here the current time in milliseconds. Because of
        // this, the PendingIntent below, with request code 0 and FLAG_UPDATE_CURRENT, does not
        // match one from an earlier notification, so it does not overwrite that notification's
        // extras.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtras(extra);
        notificationIntent.putExtra("fromNotif", "fromNotif");

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, flags);

        String dataSettings = extra.getString(String.valueOf(AdditionalInfos.DATA_SETTINGS.ordinal()));
        // DATA_SETTINGS is split on '|', and its first field is the stream index. For example,
        // "2|x" gives index 2 and the key "push_source_color2". An absent value gives index 0, and
        // a non-numeric first field throws NumberFormatException out of this method.
        String dataStream = dataSettings != null ? dataSettings.split ("\\|")[0] : "0";
        int index = Integer.parseInt(dataStream);

        SharedPreferences prefs = context.getSharedPreferences("com.veldefen.notification", Context.MODE_PRIVATE);

        String sound =(String) extra.get("gcm.notification.sound");
        int color = prefs.getInt("push_source_color" + index, -1);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(ResourceIds2.drawableLowerP1);
        builder.setContentText(message);
        builder.setContentTitle(context.getResources().getString(StringRes.N2));
        // A sound extra is parsed as a URI, but the value "no-sound" clears it so the notification
        // is silent. With no extra, the default notification ringtone is used.
        if(sound != null) {
            builder.setSound(Uri.parse(sound));
            if("no-sound".equals(sound)){
                builder.setSound(null);
            }
        } else {
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSound);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // One channel, whose id is the package name, is created the first time with default
        // importance and reused after that.
        NotificationChannel chan1 = notificationManager.getNotificationChannel(context.getPackageName());
        if (chan1 == null) {
            chan1 = new NotificationChannel(context.getPackageName(), "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(chan1);
        }
        builder.setChannelId(chan1.getId());

        // -1 is the default when no colour is stored for this stream, so it means "use the system
        // default lights". Otherwise the lights blink on for 200 ms and off for 1000 ms.
        if (color != -1) {
            builder.setLights(color, 200, 1000);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        Notification notification = builder.build();

        // Post-increment gives each notification a new id, so successive notifications stack
        // rather than replace one another.
        notificationManager.notify(AppNavigation.retryCount++, notification);
    }
}
