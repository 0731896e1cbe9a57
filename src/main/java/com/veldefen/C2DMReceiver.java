/*
 * Handles push messages from the C2DM service: on registration it binds the device token on the
 * server if no push device id is stored yet. On each message it either releases a server token
 * that no longer matches the stored registration id, or turns the message into an error dialog or
 * a system notification. Message extras are keyed by the ordinals of AdditionalInfos constants as
 * strings. They are also parked in AppNavigation.sharedBundle so the UI opened later can read
 * them, and tapped notifications open SplashScreenActivity with the extras and a "fromNotif" flag.
 */
package com.veldefen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.veldefen.datastorage.notifications.AdditionalInfos;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.splash.SplashScreenActivity;

import java.io.IOException;

import androidx.core.app.NotificationCompat;

import com.google.android.c2dm.C2DMessaging;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.PreferenceStore;
import unnamed.PushRequests;
import unnamed.UserAccount;

/**
 *  this class receives the messages of the Google C2DM service
 */
public class C2DMReceiver extends C2DMBaseReceiver {

   public C2DMReceiver() {
      // The sender id comes from the session renderer; when no renderer exists yet, the base
      // receiver gets an empty sender id.
      super(AppEnvironment2.getInstance().getSession().getRenderer() != null ? AppEnvironment2.getInstance().getSession().getRenderer().pushSenderId : "");
   }

   
   @Override
   public void onRegistered(Context context, String registration) throws IOException {
      Log.e("C2DM", "Registration ID arrived: Fantastic!!!"); // Debug code  
      Log.e("C2DM", registration);   
      
      String deviceToken = registration;
      UserAccount licenseInfo = ((AbstractBaseApplication) context.getApplicationContext()).getUserConfig();
      // A stored push device id of -1 means no binding exists yet, so only then is the token sent,
      // with that -1 as the device id; an already bound device is left unchanged.
      if (PreferenceStore.getPushDeviceId(context, licenseInfo) == -1) {
	      PushRequests.bindDevice(deviceToken, PreferenceStore.getPushDeviceId(context, licenseInfo));
  	    }
   }

   
   @Override
   protected void onMessage(Context context, Intent intent) {
      // The intent comes in Bundle format.
      Log.e("C2DM", "Message: Fantastic!!!");
      Bundle extra = intent.getExtras();
      if (extra != null) {
         String deviceTokenString = extra.getString(String.valueOf(AdditionalInfos.DEVICE_TOKEN.ordinal()));
         String deviceIdString = extra.getString(String.valueOf(AdditionalInfos.DEVICE_ID.ordinal()));
         // The key "-1" carries the token the server still holds for this device, apart from the
         // ordinal-keyed fields.
         String serverDeviceToken = extra.getString("-1");
         
         Log.d("C2DM", "onMessage: serverDeviceToken = " + serverDeviceToken + " deviceIdString = "+ deviceIdString);

         String pingPush = String.valueOf(AdditionalInfos.MessageTypes.PING.ordinal());
         String type = extra.getString(String.valueOf(AdditionalInfos.MESSAGE_TYPE.ordinal()));
         
         String currentDeviceTocken = PreferenceStore.getGcmRegistrationId(context);
         Log.d("C2DM", "onMessage: currentDeviceTocken = " + currentDeviceTocken);
         // A server token that differs from the current registration id is stale. It is unbound at
         // once while the session is connected, otherwise marked so the unbind happens later, and
         // in both cases the message itself is not shown.
         if (serverDeviceToken != null && !serverDeviceToken.equals(currentDeviceTocken)) {
        	 BaseApplication application = (BaseApplication)context.getApplicationContext(); 
        	 if (application.getCurrentSession() != null && application.getCurrentSession().getGlobalState() != null && application.getCurrentSession().getGlobalState().isSessionConnected()){
        		 PushRequests.updateBinding(-1, serverDeviceToken, true);
        		 Log.d("C2DM", "onMessage: SWS is Connected => serverDeviceToken unbinded");
        	 } else {
             C2DMessaging.markForUnbind(context, serverDeviceToken, true);
             Log.d("C2DM", "onMessage: SWS is NOT Connected => serverDeviceToken marked for unbind");
        	 }
         } else if (!pingPush.equals(type)) {
            // only a real notification is shown, pings are ignored
            if (!AppNavigation.hasActivity()) {
               showNotification(context, extra);
            } else {
               AppNavigation.sharedBundle = extra;               
               if (!showErrorDialog(AppNavigation.getCurrentActivity())) {
                  showNotification(context, extra);
               }
            }
         }
      }
   }

   @Override
   public void onError(Context context, String errorId) {
      Log.e("C2DM", "Error occured!!! "); // Debug code
   }

   /**
    * Returns true only when both AppNavigation.detailActivity and the given activity are non-null;
    * the dialog is posted to the main handler and shown on detailActivity, not on the passed
    * activity.
    */
   public static boolean showErrorDialog(Activity activity) {
      // the dialog is shown on the stored current activity
      final Activity current = AppNavigation.detailActivity;
      boolean result = false;
      if(current != null && activity != null) {
         result = true;
         AbstractBaseApplication.mainHandler.post(new Runnable() {

            public void run() {
               current.showDialog(4);
            }
         }
         );
      }
      return result;
   }

   private void showNotification(Context context, Bundle extra) {
      // keep the extras in a static field
      AppNavigation.sharedBundle = extra;
      String contentText = (String) extra.get("payload");
      // opens SplashScreenActivity to initiate the application if needed
      Intent intent = new Intent(this, SplashScreenActivity.class);
      // A unique action per call keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
      // not overwrite the extras of an earlier notification still in the tray.
      intent.setAction(java.lang.Long.toString(java.lang.System.currentTimeMillis()));
      //send the flag to the application that it should handle the data from intent
      intent.putExtras(extra);
      intent.putExtra("fromNotif", "fromNotif");

      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      int sourceId = 0;
      String dataSettings= extra.getString(String.valueOf(AdditionalInfos.DATA_SETTINGS.ordinal()));
      // The source id is the first pipe-separated field, e.g. "3|..." gives 3 and the color key
      // push_source_color3; without data settings, source 0 is used.
      if (dataSettings!=null){
         String[] bits= dataSettings.split( "\\|");
         sourceId= Integer.parseInt(bits[0]);
      }
      
      SharedPreferences preferences = context.getSharedPreferences("com.veldefen.notification", Context.MODE_PRIVATE);
      String notificationSound = (String)extra.get("gcm.notification.sound");
      // -1 marks that no custom LED color is stored for this source.
      int rgb= preferences.getInt("push_source_color"+ sourceId, -1);

      NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
      builder.setDefaults(Notification.DEFAULT_LIGHTS);

      builder.setContentIntent(contentIntent);
      builder.setWhen(System.currentTimeMillis());
      builder.setSmallIcon(R.drawable.push_notification_warining);
      builder.setContentText(contentText);
      builder.setContentTitle(getResources().getString(R.string.app_name));

      Uri soundToUse = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      // The server may name a sound URI; the value "no-sound" leaves the sound null so the
      // notification is silent.
      if (notificationSound!=null){
         soundToUse = Uri.parse(notificationSound);
         if("no-sound".equals(notificationSound)){
            soundToUse=null;
         }
      }
         
      builder.setSound(soundToUse);

      NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      Notification notification= builder.build();
      
      if (rgb!=-1){
        notification.defaults = 0; // turn off defaults so the custom LED color is used
        notification.ledARGB= rgb;
        notification.ledOffMS = 1000;
        notification.ledOnMS =200;      
        }
      // The incrementing counter gives every notification its own id, so new ones are added
      // instead of replacing the previous one.
      mNM.notify(AppNavigation.retryCount++, notification);
   }
}
