/*
 * Builds an accept/decline dialog that shows a disclaimer in a web view. A loading message is
 * shown first while the notice is fetched asynchronously. When a non-null notice arrives, it is
 * stored and rendered on the UI thread. The stored disclaimer gates acceptance: the positive
 * button does not report dismissal, and accept neither saves nor runs its callback, until the
 * disclaimer has been loaded.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.login.DisclaimerWebView;
import com.veldefen.ui.trading.account.LiveAccountWizardFragment;

public class DisclaimerDialogBuilder {

    public DisclaimerWebView webView;

    public Activity activity;

    /**
     * Null until the async load delivers a notice; written on the UI thread and read by the button
     * handlers.
     */
    public Disclaimer disclaimer;

    public DisclaimerDialogBuilder(Activity activity) {
        this.activity = activity;
    }


    public Dialog createDialog(final Runnable acceptClicked, final Runnable declineClicked) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this.activity, AlertDialogBuilder.getThemeResId());
        AlertDialogBuilder builder = new AlertDialogBuilder(themedContext) {
            @Override
            public boolean shouldDismiss(DialogInterface dialog, int which) {
                // Any button other than the positive one always dismisses.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return true;
                }

                // Keeps the dialog open on accept while the disclaimer is still loading.
                return disclaimer != null;
            }
        };

        builder.setTitle(StringIds2.DisclaimerTitle);

        Resources resources = this.activity.getResources();

        this.webView = new DisclaimerWebView(this.activity);
        this.webView.setThemeEnabled(true);
        // Placeholder text shown until the notice arrives; a null result never replaces it.
        this.webView.loadData(resources.getString(StringIds2.DisclaimerLoading), "text", "utf-8");

        builder.setView(this.webView);

        builder.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(StringIds2.BtnAccept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Acceptance is saved before the callback runs. Both steps are skipped if the
                // notice is not loaded yet or no callback was given.
                if (acceptClicked != null && disclaimer != null) {
                    LiveAccountWizardFragment.saveDisclaimerAcceptance(disclaimer, activity);
                    acceptClicked.run();
                }
            }
        });

        builder.setButton(DialogInterface.BUTTON_NEGATIVE , resources.getString(StringIds2.BtnDecline), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (declineClicked != null) {
                            declineClicked.run();
                        }
                    }
                });

        // The result is posted to the UI thread before the field or the web view is touched.
        new TradingNoticeHelper().loadNoticeAsync(this.activity, new TradingNoticeHelper.DisclaimerCallback() {
            @Override
            public void onResult(Disclaimer disclaimer, boolean isCurrent) {

                if(disclaimer != null) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before rendering, so an accept press after this point saves this
                            // exact disclaimer.
                            DisclaimerDialogBuilder.this.disclaimer = disclaimer;
                            DisclaimerDialogBuilder.this.webView.loadDisclaimer(DisclaimerDialogBuilder.this.disclaimer, null);
                        }
                    });
                }
            }
        });

        // The builder itself is returned as the Dialog.
        return builder;
    }


}
