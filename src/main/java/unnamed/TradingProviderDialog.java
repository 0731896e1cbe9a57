/*
 * Shows a form for creating or editing a TradingProvider and hands the result to a callback. When
 * a provider is given, bindViews fills the fields from it. For the positive button, the dialog's
 * shouldDismiss hook answers with validate, and Save calls submit, which builds a new provider
 * from the trimmed fields and reports both the old and the new one. Typing or switching
 * environment clears any error text, and an instance the framework re-creates from saved state
 * closes itself at once.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;

public class TradingProviderDialog extends DialogFragment {
    /**
     * Used only for the duplicate-name lookup in validate; when null, that check is skipped.
     */
    public final TradingLookup listener;
    /**
     * The provider being edited, or null for a new one. It prefills the form, lets an unchanged
     * name pass the duplicate check, and supplies the status copied into the result.
     */
    public final TradingProvider provider;
    public final TradingProviderList.ProviderListener callback;
    /**
     * Inflated once and shared by onCreateDialog and onCreateView; every field accessor looks up
     * through it, so it must be set before any of them runs.
     */
    public View view;

    /**
     * The constructor the framework calls when it re-creates the dialog after a rotation or a
     * process restore.
     */
    public TradingProviderDialog() {
        // All three fields stay null here, so this instance has nothing to prefill, no duplicate
        // lookup and no callback.
        this(null, null, null);
    }

    public TradingProviderDialog(final TradingProvider provider, final TradingProviderList.ProviderListener callback, TradingLookup l) {
        this.listener = l;
        this.provider = provider;
        this.callback = callback;
    }

    public final String getTradingText() {
        return getFieldText(ViewIds.tradingEdit);
    }

    public final boolean isDemoChecked() {
        return ((RadioButton) view.findViewById(ViewIds.demoRadio)).isChecked();
    }

    public final String getAccountText() {
        return getFieldText(ViewIds.accountEdit);
    }

    public final String getPasswordText() {
        return getFieldText(ViewIds.passwordEdit);
    }

    public final String getDisplayNameText() {
        return getFieldText(ViewIds.displayNameEdit);
    }

    public final String getNameText() {
        return getFieldText(ViewIds.nameEdit);
    }

    public final void setNameField(final String s) {
        setFieldText(ViewIds.nameEdit, s);
    }

    public final void setAccountField(final String s) {
        setFieldText(ViewIds.accountEdit, s);
    }

    public final void setDemoChecked(final boolean checked) {
        ((RadioButton) view.findViewById(ViewIds.demoRadio)).setChecked(checked);
    }

    public final void setPasswordField(final String s) {
        setFieldText(ViewIds.passwordEdit, s);
    }

    public final void setDisplayNameField(final String s) {
        setFieldText(ViewIds.displayNameEdit, s);
    }

    public final void setLiveChecked(final boolean checked) {
        ((RadioButton) view.findViewById(ViewIds.liveRadio)).setChecked(checked);
    }

    public final void setTradingField(final String s) {
        setFieldText(ViewIds.tradingEdit, s);
    }

    public final void setFieldText(final int id, final String text) {
        final EditText view = (EditText) this.view.findViewById(id);
        view.setText(text);
    }

    public final void setFieldKeyListener(final int id, final View.OnKeyListener l) {
        ((EditText) this.view.findViewById(id)).setOnKeyListener(l);
    }

    /**
     * Values are trimmed, so a field holding only spaces counts as blank and saved text carries no
     * outer whitespace.
     */
    private String getFieldText(final int id) {
        final EditText textView = (EditText) view.findViewById(id);
        return textView.getText().toString().trim();
    }

    public final TextView getErrorView() {
        return (TextView) view.findViewById(ViewIds.errorText);
    }

    /**
     * Checks in a fixed order and stops at the first failure. Display name, name, account and
     * password must be non-blank, and a blank one only moves focus without a message. Then the
     * name must pass FileUtils.isValidName, and finally it must not clash with another provider in
     * the chosen environment.
     */
    private boolean validate() {
        if (StringUtils3.isBlank(getDisplayNameText())) {
            focusField(ViewIds.displayNameEdit);
            return false;
        }
        final String classNameText = getNameText();
        if (StringUtils3.isBlank(classNameText)) {
            focusField(ViewIds.nameEdit);
            return false;
        }
        if (StringUtils3.isBlank(getAccountText())) {
            focusField(ViewIds.accountEdit);
            return false;
        }
        if (StringUtils3.isBlank(getPasswordText())) {
            focusField(ViewIds.passwordEdit);
            return false;
        }
        if (!FileUtils.isValidName(classNameText, false)) {
            setErrorMessage(getString(StringRes.invalidNameError));
            focusField(ViewIds.nameEdit);
            return false;
        }
        if (listener != null) {
            final int environment = getEnvironmentCode();
            final TradingProviderInfo provider = listener.findTradingByIdAndNameAlt(environment, classNameText);
            // The edited provider matches itself: saving code "ABC" on demo unchanged finds "ABC"
            // but passes. Switching it to live while another "ABC" exists there fails with the
            // duplicate message.
            final boolean isSelf = this.provider != null && this.provider.getEnvironment() == environment
                    && classNameText.equals(this.provider.getProviderCode());
            if (provider != null && !isSelf) {
                setErrorMessage(getString(StringRes.duplicateNameError, classNameText));
                focusField(ViewIds.nameEdit);
                return false;
            }
        }
        return true;
    }

    public String getDialogTitle() {
        return getString(StringRes.tradingProviderTitle);
    }

    public final void focusField(final int id) {
        ((EditText) view.findViewById(id)).requestFocus();
    }

    // 0 for demo, 1 for live
    public final int getEnvironmentCode() {
        // Only the demo radio is read, so with neither radio checked the code is 1.
        return isDemoChecked() ? 0 : 1;
    }

    /**
     * For a new entry this.provider is null, so the callback receives null as the old value.
     */
    private void submit() {
        final TradingProvider provider = buildProvider();
        this.callback.onProviderSaved(this.provider, provider);
    }

    /**
     * The account text is stored through setHelpUrl, mirroring bindViews, which fills the account
     * field from getHelpUrl; the other fields go to the constructor in the order shown.
     */
    public final TradingProvider buildProvider() {
        final int envCode = getEnvironmentCode();
        final String name = getNameText();
        final String pro = getTradingText();
        final String password = getPasswordText();
        final String description = getDisplayNameText();
        final TradingProvider providerCode = new TradingProvider(TradingProvider.Source.LOCAL,
                envCode, null, pro, name, password, description);
        providerCode.setHelpUrl(getAccountText());
        providerCode.setLogoUrl("1.0");
        // Status is carried over only when editing; a new provider keeps whatever status the
        // constructor gives it.
        if (provider != null) {
            providerCode.setStatus(provider.getStatus());
        }
        return providerCode;
    }

    public void bindViews(final View view) {
        // Prefill runs only when editing, so a new provider starts from the layout's defaults,
        // including the radio state.
        if (provider != null) {
            setDisplayNameField(provider.getDisplayName());
            setNameField(provider.getProviderCode());
            setTradingField(provider.getProviderName());
            setAccountField(provider.getHelpUrl());
            setPasswordField(provider.getClassName());
            if (provider.getEnvironment() == 0) {
                setDemoChecked(true);
            } else {
                setLiveChecked(true);
            }
        }
        // One listener shared by all five fields clears the error on any key, and it returns false
        // so the key still reaches the field.
        final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                setErrorMessage("");
                return false;
            }
        };
        setFieldKeyListener(ViewIds.displayNameEdit, mOnKeyListener);
        setFieldKeyListener(ViewIds.nameEdit, mOnKeyListener);
        setFieldKeyListener(ViewIds.tradingEdit, mOnKeyListener);
        setFieldKeyListener(ViewIds.accountEdit, mOnKeyListener);
        setFieldKeyListener(ViewIds.passwordEdit, mOnKeyListener);
        ((RadioGroup) view.findViewById(ViewIds.environmentGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setErrorMessage("");
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the framework re-created has lost its provider and the callback its caller
        // set, so it closes instead of showing a form whose Save reports to no one.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Reuses a view that onCreateDialog may already have inflated, so both paths work on one
        // instance.
        if (view == null) {
            view = inflater.inflate(ResourceIds4.tradingProviderDialog, container, false);
        }
        return view;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId());
        final ThemedAlertDialog builder = new ThemedAlertDialog(contextWrapper) {
            @Override
            public boolean shouldDismiss(DialogInterface dialog, int which) {
                // Only the positive button is gated by validate; every other button keeps the
                // default decision.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    return validate();

                return super.shouldDismiss(dialog, which);
            }

        };
        builder.setTitle(getDialogTitle());
        // Outside touches, and through setCancelable(false) the back key too, cannot close the
        // dialog, so only its buttons can.
        builder.setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (view == null) {
            view = View.inflate(getActivity(), ResourceIds4.tradingProviderDialog, null);
        }
        bindViews(view);
        view.setPadding(10, 0, 10, 0);
        builder.setView(view);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(StringRes.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Builds the provider from the current field values and hands it to the callback.
                submit();
            }
        });
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder;
    }

    public final void setErrorMessage(String message) {
        getErrorView().setText(message);
    }

    /**
     * Static bridges that give outside code access to the private validate, submit and error
     * setter.
     */
    public static boolean validateFromDialog(TradingProviderDialog tradingProviderDialog) {
        return tradingProviderDialog.validate();
    }

    public static void submitFromDialog(TradingProviderDialog tradingProviderDialog) {
        tradingProviderDialog.submit();
    }

    public static void clearErrorFromDialog(TradingProviderDialog tradingProviderDialog, String s) {
        tradingProviderDialog.setErrorMessage(s);
    }
}
