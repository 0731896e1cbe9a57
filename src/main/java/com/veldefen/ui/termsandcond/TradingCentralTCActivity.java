/*
 * Shows a disclaimer in a WebView and collects an answer through two check boxes that exclude each
 * other. The HTML comes from SharedPreferences under a key built from the language code and the
 * version extra, or else is fetched in the background and stored. Accepting sends an acceptance
 * request off the main thread, with a confirmation dialog first when the trading box is checked.
 * The callback either records the answer and finishes with a result, or shows a failure message
 * and finishes with RESULT_CANCELED. Back presses do nothing.
 */
package com.veldefen.ui.termsandcond;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veldefen.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppGlobals;
import unnamed.AppNavigation;
import unnamed.UserConfigStorage;
import unnamed.DisclaimerText;
import unnamed.DisclaimerAcceptance;
import unnamed.DisclaimerAcceptanceRequest;
import unnamed.DisclaimerRepository;
import unnamed.JsonCallback;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class TradingCentralTCActivity extends BaseActivity {
   public WebView webView;
   public CheckBox termsCheckBox;
   public CheckBox tradingCheckBox;
   public Button acceptButton;
   /**
    * Set in onCreate and also written from fetchDisclaimer's background thread.
    */
   public SharedPreferences prefs;
   /**
    * Taken from the intent and sent with every acceptance request.
    */
   public int disclaimerId;

   public final void fetchDisclaimer() {
      new AsyncTask() {
         @Override
         public Object doInBackground(Object... params) {
            // Runs on a background thread. When it returns null, nothing is stored or shown, so
            // the web view stays empty.
            DisclaimerText disclaimer = TradingCentralTCActivity.this.getUserSession().getConnectionInfo().getDisclaimerService().fetchDisclaimers(AppNavigation.languageCode, null);
            String content;
            if(disclaimer != null) {
               content = disclaimer.getContent();
               // The key uses the fetched version, so onCreate finds it next time only when the
               // intent's version matches. For example, language en and version 3 give
               // tc_disclaimer_content_en_3.
               prefs.edit().putString("tc_disclaimer_content_" + AppNavigation.languageCode + "_" + disclaimer.getVersion(), content).apply();
               // The WebView may only be touched on the UI thread, hence the post.
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     loadDisclaimerHtml(content);
                  }
               });
            }
            return null;
         }

         @Override
         public void onPostExecute(Object result) {
            super.onPostExecute(result);
         }
      }.execute();
   }

   public final void sendAcceptanceRequest(final boolean accept) {
      final DisclaimerRepository repository = this.getUserSession().getConnectionInfo();
      DisclaimerAcceptanceRequest acceptance = new DisclaimerAcceptanceRequest(this.getUserSession().getSettings().getUserId());
      acceptance.setAppId(this.getAppInstance().getAppId());
      // The accepted flag is the terms box state, while the accept argument goes separately to
      // sendRequest.
      acceptance.setAccepted(this.termsCheckBox.isChecked());
      acceptance.setDisclaimerId(this.disclaimerId);

      final JsonCallback callback = new JsonCallback() {
         @Override
         public void onComplete() {
            // Posted to the UI thread because the dialog must be created there.
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  ThemedAlertDialog failedDialog = new ThemedAlertDialog(TradingCentralTCActivity.this);
                  failedDialog.setMessage(getString(StringRes.request_failed));
                  failedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int which) {
                        // A failed request closes the screen with RESULT_CANCELED once the message is acknowledged.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                     }
                  });
                  failedDialog.show();
               }
            });
         }

         @Override
         public void onMessage(JSONObject json) {
            try {
               // Parsing checks the reply. On a JSONException no result is set and the answer is
               // not recorded, yet the screen still closes.
               DisclaimerAcceptance.fromJson(json);
               repository.setDisclaimerAccepted(termsCheckBox.isChecked());
               // RESULT_OK only for the terms box: an answer through the trading box records false
               // and returns RESULT_CANCELED.
               setResult(termsCheckBox.isChecked()?Activity.RESULT_OK:Activity.RESULT_CANCELED);
               finish();
            } catch (JSONException e) {
               e.printStackTrace();
            }
            finish();
         }

      };
      new AsyncTask() {
         @Override
         public Object doInBackground(Object... params) {
            // Sent off the main thread; the callback above handles the reply.
            repository.getDisclaimerService().sendRequest(acceptance, accept, callback);
            return null;
         }
      }.execute();
   }

   /**
    * Nothing is sent unless the positive button is pressed, since the dialog offers no other
    * action.
    */
   public final void showConfirmationDialog(String cmat, final boolean accept) {
      ThemedAlertDialog dialog = new ThemedAlertDialog(this);
      dialog.setTitle(this.getString(StringRes.confirmation_title));
      dialog.setMessage(cmat);
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(StringRes.confirmation_button), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            sendAcceptanceRequest(accept);
         }
      });
      dialog.show();
   }

   // Adapts the disclaimer HTML to the current theme colours and switches links to https
   public final void loadDisclaimerHtml(String html) {
      // The [COLOR] placeholder becomes white on a dark theme and black otherwise.
      html = html.replace("[COLOR]", AppNavigation.getAppState().isDark()?"white":"black");

      if (!AppNavigation.getAppState().isDark()) {
         html = html.replace("color: #ffffff", "color: #000000");
      }

      // The black background is swapped for the app state's value with a '#' in front.
      html = html.replace("background-color: #000000", "background-color: #" + AppNavigation.getAppState().getScaleText());
      // Replaces every http: in the text, not only in links.
      html = html.replace("http:", "https:");

      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
   }

   // Back navigation is ignored on this screen
   @Override
   public void onBackPressed() {
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      if(this.canProceed()) {
         this.setContentView(ResourceIds4.activity_tc_disclaimer);
         this.setContentBackground(AppNavigation.getAppState().getBackgroundColor());
         setupActionBarDelegate();
         // getExtras is dereferenced directly, so the intent must carry extras. With no accepted
         // extra, no box is preset; true presets the terms box and false the trading box.
         final Object acceptedExtra = this.getIntent().getExtras().get("com.veldefen.tcdisclaimer.accepted");
         int version = this.getIntent().getExtras().getInt("com.veldefen.tcdisclaimer.version");
         this.disclaimerId = this.getIntent().getExtras().getInt("com.veldefen.tcdisclaimer.id");
         this.webView = (WebView)this.findViewById(ViewIds.disclaimer_web_view);
         this.webView.setBackgroundColor(AppGlobals.getConfig().getBackgroundColor());
         this.prefs = UserConfigStorage.getPreferences(this);
         // Looked up under the intent's version; a miss triggers a network fetch.
         String disclaimerContent = this.prefs.getString("tc_disclaimer_content_" + AppNavigation.languageCode + "_" + version, null);
         if(disclaimerContent == null) {
            this.fetchDisclaimer();
         } else {
            loadDisclaimerHtml(disclaimerContent);
         }
         this.termsCheckBox = (CheckBox)this.findViewById(ViewIds.terms_check_box);
         ViewStyles.applyDefaultTheme(this.termsCheckBox);
         this.termsCheckBox.setText(this.getResources().getString(StringRes.terms_check_box_label));
         // Both listeners use tradingCheckBox and acceptButton, which are assigned further down.
         // The preset at the end runs only after all three exist, so that order must be kept.
         this.termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
               if(isChecked) {
                  // Checking one box unchecks the other, whose listener then sees this box checked
                  // and leaves the button alone. The button stays enabled only while one box is
                  // checked.
                  tradingCheckBox.setChecked(!isChecked);
                  acceptButton.setEnabled(true);
               } else if(!tradingCheckBox.isChecked()) {
                  acceptButton.setEnabled(false);
               }

            }
         });
         this.tradingCheckBox = (CheckBox)this.findViewById(ViewIds.trading_check_box);
         ViewStyles.applyDefaultTheme(this.tradingCheckBox);
         this.tradingCheckBox.setText(this.getResources().getString(StringRes.trading_check_box_label));
         this.tradingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
               if(isChecked) {
                  termsCheckBox.setChecked(!isChecked);
                  acceptButton.setEnabled(true);
               } else if(!termsCheckBox.isChecked()) {
                  acceptButton.setEnabled(false);
               }

            }
         });
         this.acceptButton = (Button)this.findViewById(ViewIds.accept_button);
         this.acceptButton.setText(this.getResources().getString(StringRes.accept_button_label));
         // Disabled until a box is checked.
         this.acceptButton.setEnabled(false);
         this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The accept argument is whether the intent carried the accepted extra at all, not
               // its value.
               boolean hasAcceptedExtra = acceptedExtra != null;
               if(tradingCheckBox.isChecked()) {
                  showConfirmationDialog(getResources().getString(StringRes.confirmation_message), hasAcceptedExtra);
               } else {
                  sendAcceptanceRequest(hasAcceptedExtra);
               }

            }
         });
         if(acceptedExtra != null) {
            // Presetting a box fires its listener, which enables the accept button.
            if(((Boolean)acceptedExtra).booleanValue()) {
               this.termsCheckBox.setChecked(true);
            } else {
               this.tradingCheckBox.setChecked(true);
            }
         }

      }
   }
}
