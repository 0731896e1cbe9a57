/*
 * A non-cancelable dialog fragment with two modes, chosen by whether an OTP key was passed in.
 * With a key, it shows the secret with a copy button and a button that hands an otpauth URI to an
 * authenticator app. Without a key, it shows a code field, and submitting stores the code on the
 * session's account and runs an OtpSetupTask on the shared executor. In key mode, the done button
 * dismisses the dialog and then notifies an optional listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.password.otp.OTPKey;
import com.veldefen.ui.views.HoloButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OtpSetupDialog extends DialogFragment {

    /**
     * Assigned only by createInputView, so it is non-null only in the no-key mode whose submit
     * handler reads it.
     */
    public EditText codeInput;

    public VeldeFenTradingAccount account;
    public OTPKey otpKey;
    public LoginController accountSession;
    /**
     * Set when the authenticator launch button is pressed; onResume reads it after the user
     * returns.
     */
    public boolean confirmed;

    /**
     * May stay null; it is called only from the done button in key mode.
     */
    public OtpDismissListener dismissListener;

    public OtpSetupDialog(VeldeFenTradingAccount account, LoginController accountSession, OTPKey otpKey) {
        super();
        this.account = account;
        this.accountSession = accountSession;
        this.otpKey = otpKey;
    }

    /**
     * Inflates the code-entry layout, tints its icon with the current theme, shows the prompt and
     * keeps a reference to the EditText for the submit handler.
     */
    public View createInputView(Context context) {
        View view = View.inflate(context, ResourceIds4.otpInputDialog, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView lockImg = (ImageView) view.findViewById(ViewIds.inputIcon);

        Drawable drawable = DrawableUtils.createTintedDrawable(ResourceIds2.inputIcon,
                AppNavigation.getAppState().getTheme().getIconTint());
        lockImg.setImageDrawable(drawable);

        TextView msg = (TextView) view.findViewById(ViewIds.inputMessage);
        msg.setVisibility(View.VISIBLE);
        msg.setTextColor(AppNavigation.getAppState().getTextColor());
        msg.setText(getString(StringRes.otpCodePrompt));

        codeInput = (EditText) view.findViewById(ViewIds.codeInput);
        codeInput.setHintTextColor(AppNavigation.getAppState().getSecondaryTextColor());

        return view;
    }

    /**
     * Builds the key-mode view. It requires otpKey to be non-null, since the secret is read for
     * both the displayed text and the copy action.
     */
    public View createSecretView(final Context context) {
        View viewLl = View.inflate(context,
                ResourceIds4.otpSecretDialog, null);

        viewLl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set up the lock image view
        ImageView lockImg = (ImageView) viewLl.findViewById(ViewIds.secretIcon);

        Drawable drawable = DrawableUtils.createTintedDrawable(ResourceIds2.secretIcon,
                AppNavigation.getAppState().getTheme().getIconTint());
        lockImg.setImageDrawable(drawable);

        // Set up the title view
        TextView titleView = (TextView) viewLl.findViewById(ViewIds.secretTitle);
        ViewStyles.applyDefaultTheme(titleView);
        titleView.setText(getString(StringRes.otpSecretTitle));

        // Set up the launch button
        HoloButton button = (HoloButton) viewLl.findViewById(ViewIds.launchButton);

        button.setText(StringRes.openAuthenticator);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the launch, so it is already true when the external app
                // returns control and onResume runs.
                confirmed = true;
                openOtpApp(context);

            }

        });

        TextView infoText = (TextView) viewLl.findViewById(ViewIds.infoText);
        ViewStyles.applyDefaultStyle(infoText);

        View barView = viewLl.findViewById(ViewIds.topDivider);
        barView.setBackgroundColor(AppNavigation.getAppState().getTextColor());

        View bar2View = viewLl.findViewById(ViewIds.bottomDivider);
        bar2View.setBackgroundColor(AppNavigation.getAppState().getTextColor());

        TextView codeText = (TextView) viewLl.findViewById(ViewIds.secretCode);
        ViewStyles.applyDefaultTheme(codeText);
        codeText.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        codeText.setText(otpKey.getSecret());

        ImageView cpBtn = (ImageView) viewLl.findViewById(ViewIds.copyButton);
        Drawable ico = DrawableUtils.createTintedDrawable(ResourceIds2.copyIcon,
                AppNavigation.getAppState().getTheme().getIconTint());
        cpBtn.setImageDrawable(ico);
        cpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places the secret on the clipboard as plain text and repeats it in a long toast.
                ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("tradeapp", otpKey.getSecret()));
                Toast.makeText(context, otpKey.getSecret() + " copied to clipboard.",
                        Toast.LENGTH_LONG).show();
            }
        });
        return viewLl;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wrapping the activity in ThemedAlertDialog's theme makes the inflated views and the
        // builder pick up that style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                ThemedAlertDialog.getThemeResId());
        ThemedAlertDialog builder = new ThemedAlertDialog(contextThemeWrapper);
        // With cancelling off, back presses and outside taps do not close the dialog; only the
        // positive button's handlers act on it.
        setCancelable(false);

        // The same otpKey null check picks both the content view here and the button handler
        // below, so the two always match.
        builder.setView(otpKey != null ? createSecretView(getActivity()) : createInputView(getActivity())
        );

        if (otpKey == null) {
            builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(StringRes.submit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {

                            String code = codeInput.getText().toString();
                            // The direct-OTP flag and the code are stored on the account before
                            // the task is built, so the task sees them when it runs.
                            accountSession.getAccount().setOTPDirect(true);
                            accountSession.getAccount().setOTP(code);

                            OtpSetupTask otpTask = new OtpSetupTask(getActivity(), accountSession);
                            otpTask.setUseOtp(true);
                            // Runs on the executor from AppEnvironment2 rather than in the click
                            // handler, keeping the setup work off the UI thread.
                            otpTask.executeOn(AppEnvironment2
                                    .getInstance()
                                    .getExecutor());

                        }
                    });
        } else {
            builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(StringRes.done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The dialog is dismissed before the listener runs, so the listener
                            // sees it already closing.
                            dialog.dismiss();
                            if (dismissListener != null) {
                                dismissListener.onConfirm();
                            }
                        }
                    });
        }


        return builder;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (confirmed) {
            Log.d(OtpSetupDialog.class.getName(), "onResume: ");
        }
    }

    /**
     * Tries to open the otpauth URI; when no installed activity handles it, the caught
     * ActivityNotFoundException leads to a store details page built from the context's package
     * name.
     */
    public final void openOtpApp(Context context) {
        String otpUri = buildOtpAuthUri();
        String pkgName = context.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(otpUri)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + pkgName)));
        }


    }

    /**
     * Builds the key URI from the provider name, user and secret. For provider "My Broker" and
     * user "jo", the label "My Broker:jo" encodes to "My+Broker%3Ajo" and becomes
     * "My%20Broker%3Ajo". Replacing "+" changes only spaces, because URLEncoder turns a literal
     * plus into "%2B".
     */
    public final String buildOtpAuthUri() {
        final String prov = account.getProvider().getProviderName();
        final String sec = otpKey.getSecret();
        final String usr = otpKey.getUser();
        try {
            final String u = URLEncoder.encode(prov + ":" + usr, "UTF-8").replace(
                    "+", "%20");
            final String p = URLEncoder.encode(sec, "UTF-8").replace(
                    "+", "%20");
            final String i = URLEncoder.encode(prov, "UTF-8").replace("+",
                    "%20");
            return "otpauth://totp/" + u + "?" + "secret=" + p + "&issuer=" + i;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this checked exception is
            // wrapped as unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public void setDismissListener(OtpDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Callback fired after the done button in key mode closes the dialog.
     */
    public interface OtpDismissListener {
        void onConfirm();
    }

}
