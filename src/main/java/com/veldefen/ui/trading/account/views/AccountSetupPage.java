/*
 * Builds the setup step of the account wizard. A radio group picks between generating an account
 * and using an existing one, and the page also holds an auto-login checkbox, a server spinner and
 * an embedded AccountLoginPage. The page registers itself as the login page's listener, so
 * credential readiness flows through setReady into ready and on to its own listener. setBroker
 * stores the broker and calls applyBroker, which recomputes readiness, visibility, the status
 * label and the spinner; radio changes call applyBroker again. buildAccount then turns the
 * credentials, the mode, the chosen server and the checkbox into a VeldeFenTradingAccount.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.ui.views.HoloCheckBox;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AccountCallback;
import unnamed.AccountStatusHolder;
import unnamed.ChartStyle;
import unnamed.BaseTradingSession;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.TradingAccountService;
import unnamed.TradingOrderUtils;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * Implements OnChangeListener so that the embedded login page reports its acceptance to this page.
 */
public class AccountSetupPage extends ViewItem implements ViewItem.OnChangeListener {

    public final ChartStyle theme;
    public final TradingAccountService session;
    /**
     * Source of the trading client used as the session, and of the settings email used as the
     * account alias.
     */
    public final BaseTradingSession appContext;

    public View rootView;

    public ViewGroup spinnerContainer;
    public HoloSpinner serverSpinner;
    public ViewGroup checkboxRow;
    public TextView infoText;
    /**
     * Holds the last readiness passed to setReady; isAccepted ignores it in generate mode.
     */
    public boolean ready;
    public AccountCallback broker;
    public AccountLoginPage credentialsPage;
    /**
     * Cleared each time the spinner is rebuilt, and set only by the spinner's selection listener.
     */
    public String selectedServer;
    public StatusListener statusListener;

    public AccountSetupPage(Context context, ChartStyle theme, BaseTradingSession appContext, OnChangeListener listener, StatusListener statusListener) {
        super(context, listener);

        this.theme = theme;
        this.appContext = appContext;
        this.session = appContext.getTradingClientOf();
        this.statusListener = statusListener;
    }

    @Override
    public void onStateChanged(ViewItem item, boolean isReady) {
        setReady(isReady);
    }

    @Override
    public String getTitle() {
        // Returns a single space instead of null when no broker is set.
        return broker == null ? " " : broker.getName();
    }

    @Override
    public View createView() {
        if (rootView == null) {
            buildView();
        }

        return rootView;
    }

    @Override
    public boolean isAccepted() {
        // Generate mode is accepted without any credentials; otherwise the result follows the last
        // setReady.
        return ready || isGenerateMode();
    }

    public VeldeFenTradingAccount buildAccount() {
        // Key and value always come from the login page's holder, so a completed login must have
        // stored one.
        AccountStatusHolder holder = credentialsPage.getCredentials();
        TradingProviderInfo account = getBroker().getProvider();

        VeldeFenTradingAccount tmp = new VeldeFenTradingAccount(account, holder.getKey(), holder.getValue());

        // The label is the chosen server in generate mode, and the holder's unit otherwise.
        if (isGenerateMode()) {
            tmp.setLabel(selectedServer);
        } else {
            tmp.setLabel(holder.getUnit());
        }

        tmp.setAutoLogin(isCheckboxChecked());
        // Locale.US keeps the upper-casing independent of the device locale; under a Turkish
        // locale, for example, "i" would become a dotted capital I.
        tmp.setNotes(account.getProviderName().toUpperCase(Locale.US));
        tmp.setAccountAlias(appContext.getSettings().getEmail());

        return tmp;
    }

    /**
     * Does nothing when no status listener was given.
     */
    public final void notifyStatusChanged(CharSequence status) {
        if (statusListener != null) {
            statusListener.onStatus(status);
        }
    }

    public interface StatusListener {
        void onStatus(CharSequence status);
    }

    public class ServerItem {

        public final String value;
        public final String label;

        /**
         * Uses the string resource found for the value as the label and falls back to the raw
         * value when the lookup returns an id of 0 or less. toString returns the label, so the
         * spinner shows that text.
         */
        public ServerItem(String value) {
            this.value = value;

            int strId = TradingOrderUtils.getStringResourceId(context, value);

            if (strId > 0) {
                label = context.getResources().getString(strId);
            } else {
                label = value;
            }
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public String getActionLabel() {
        // The generate label is a literal; the add-account label comes from resources.
        return isGenerateMode() ? "Generate" : (context.getString(StringRes.addAccount));
    }

    public final TextView getInfoText() {
        // Looks the view up on each call, so rootView must already exist.
        return (TextView) rootView.findViewById(ViewIds.infoText);
    }

    public final void buildView() {
        // Inflated without a parent; the caller attaches it through createView.
        rootView = View.inflate(context, ResourceIds4.accountSetupPage, null);

        spinnerContainer = (ViewGroup) rootView.findViewById(ViewIds.serverContainer);
        serverSpinner = (HoloSpinner) spinnerContainer.findViewById(ViewIds.serverSpinner);
        // apply theme to choose server
        {
            TextView textView = (TextView) spinnerContainer.findViewById(ViewIds.serverLabel);
            ViewStyles.applyDefaultTheme(textView);
        }

        CheckBox enableCheckbox = (CheckBox) rootView.findViewById(ViewIds.autoLoginCheckbox);
        enableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        {
            TextView textView = (TextView) rootView.findViewById(ViewIds.setupTitle);
            ViewStyles.applyDefaultTheme(textView);
        }

        {
            TextView textView = (TextView) rootView.findViewById(ViewIds.setupDescription);
            ViewStyles.applyDefaultTheme(textView);
        }

        {
            TextView textView = (TextView) rootView.findViewById(ViewIds.autoLoginLabel);
            ViewStyles.applyDefaultTheme(textView);
        }

        // This page is the login page's change listener; the broker field must already be
        // non-null, because the login page's createView reads its external URL.
        credentialsPage = new AccountLoginPage(context, theme, session, this, null);
        credentialsPage.setSelectedBroker(broker);

        FrameLayout formContainer = (FrameLayout) rootView.findViewById(ViewIds.credentialsContainer);
        // Adds whichever view the login page builds for the current broker, either the form or the
        // info text.
        formContainer.addView(credentialsPage.createView());

        // radio group
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(ViewIds.accountModeGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode first shows or hides the credentials, then reapplies the broker
                // to recompute readiness, the status label and the spinner.
                updateForCheckedRadio(checkedId);

                AccountCallback selectedBroker = getBroker();
                applyBroker(selectedBroker);
            }
        });

        // apply theme
        {
            {
                TextView button = (TextView) radioGroup.findViewById(ViewIds.generateAccountOption);
                ViewStyles.applyDefaultTheme(button);
            }
            {
                TextView button = (TextView) radioGroup.findViewById(ViewIds.existingAccountOption);
                ViewStyles.applyDefaultTheme(button);
            }
        }

        {
            checkboxRow = (ViewGroup) rootView.findViewById(ViewIds.autoLoginRow);

            // checkbox title
            TextView titleView = (TextView) checkboxRow.findViewById(ViewIds.autoLoginLabel);
            // A tap on the label forwards a click to the checkbox, so the label toggles it as
            // well.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HoloCheckBox box = (HoloCheckBox) checkboxRow.findViewById(ViewIds.autoLoginCheckbox);
                    box.performClick();
                }
            });
        }

        // Brings credential visibility in line with the button checked by default in the layout.
        updateForCheckedRadio(radioGroup.getCheckedRadioButtonId());

        // hide info text for default
        {
            infoText = getInfoText();
            // Setting both limits to 2 keeps the text at exactly two lines once it is shown.
            infoText.setMinLines(2);
            infoText.setMaxLines(2);
            infoText.setVisibility(View.GONE);
        }
    }

    public final boolean isCheckboxChecked() {
        CheckBox enableCheckbox = (CheckBox) rootView.findViewById(ViewIds.autoLoginCheckbox);
        return enableCheckbox.isChecked();
    }

    public boolean isGenerateMode() {
        // Builds the view on demand, so this can be called before createView. It is true only when
        // the generate option is checked, and false when no button is checked (-1).
        if (rootView == null) {
            buildView();
        }

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(ViewIds.accountModeGroup);
        int checkedId = radioGroup.getCheckedRadioButtonId();

        return checkedId == ViewIds.generateAccountOption;
    }

    public boolean isInfoVisible() {
        return infoText.getVisibility() == View.VISIBLE;
    }

    public final void updateForCheckedRadio(int radioButtonId) {
        // Generate mode hides the credentials, and the existing-account mode shows them only for a
        // blank-URL broker. Any other id, including -1 for no selection, hides them.
        if (radioButtonId == ViewIds.generateAccountOption) {
            hideCredentialsView();
        } else if (radioButtonId == ViewIds.existingAccountOption) {
            AccountCallback broker = getBroker();

            if (StringUtils3.isBlank(broker.getExternalUrl())) {
                showCredentialsView();
            } else {
                hideCredentialsView();
            }
        } else {
            hideCredentialsView();
        }
    }

    public final void setReady(boolean ready) {
        // Stored first, so isAccepted already sees the new value when the listener is called.
        this.ready = ready;
        listener.onStateChanged(this, ready);
    }

    public final void updateServerSpinner(AccountCallback broker) {
        // reset server selection
        selectedServer = null;

        TradingProvider provider = broker.getProvider();
        String[] tags = provider.getTags();

        // The spinner appears only when the provider has tags and generate mode is selected.
        boolean visible = tags != null && isGenerateMode();

        if (visible) {
            int selectedIndex = 0;

            if (provider.getApiEndpoint() != null) {
                // Preselects the API endpoint's position among the tags; for tags [a, b, c] and
                // endpoint b the index is 1. An endpoint that is not among the tags gives -1.
                selectedIndex = Arrays.asList(tags).indexOf(provider.getApiEndpoint());
            }

            List data = new ArrayList();

            for (String server : tags) {
                data.add(new ServerItem(server));
            }

            AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ServerItem item = (ServerItem) parent.getItemAtPosition(position);

                    // update selected server
                    selectedServer = item.value;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

            // reset spinner content
            ViewGroup.LayoutParams layoutParams = serverSpinner.getLayoutParams();
            spinnerContainer.removeView(serverSpinner);

            serverSpinner = HoloSpinner.bindSpinner(context, data, selectionListener, null, selectedIndex, HoloSpinner.SpinnerAlignment.LEFT);
            spinnerContainer.addView(serverSpinner, layoutParams);

            spinnerContainer.setVisibility(View.VISIBLE);
        } else {
            spinnerContainer.setVisibility(View.GONE);
        }
    }

    public final AccountCallback getBroker() {
        return broker;
    }

    public final void applyBroker(AccountCallback broker) {
        // Both views start hidden, and only the branch below makes one of them visible.
        int infoVisibility = View.GONE;
        int checkboxVisibility = View.GONE;

        String statusMessage = getActionLabel();

        // Reads credentialsPage, infoText and checkboxRow, so buildView must have run before this.
        credentialsPage.setSelectedBroker(broker);

        // A non-blank external URL shows the info text, hides the checkbox and marks the page
        // ready. Otherwise the checkbox is shown and the page is ready only in generate mode,
        // waiting for the login page in the existing-account mode.
        if (!StringUtils3.isBlank(broker.getExternalUrl())) {
            infoVisibility = View.VISIBLE;
            checkboxVisibility = View.GONE;
            statusMessage = context.getString(StringRes.externalAccountAction);
            infoText.setText(StringRes.externalAccountInfo);
            setReady(true);
        } else {
            checkboxVisibility = View.VISIBLE;

            if (isGenerateMode()) {
                setReady(true);
            } else {
                setReady(false);
            }
        }

        infoText.setVisibility(infoVisibility);
        checkboxRow.setVisibility(checkboxVisibility);

        // announce state changed
        notifyStatusChanged(statusMessage);

        // update server spinner
        updateServerSpinner(broker);
    }

    public void setBroker(AccountCallback broker) {
        // Stored before applying, because applyBroker and the radio listener read the broker
        // through getBroker.
        this.broker = broker;

        applyBroker(broker);
    }

    public String getSelectedServer() {
        return selectedServer;
    }

    public final void hideCredentialsView() {
        // createView returns the login page's cached view for its current broker, so this hides
        // the view already placed in the container.
        View credentialsView = credentialsPage.createView();
        credentialsView.setVisibility(View.GONE);
    }

    public final void showCredentialsView() {
        View credentialsView = credentialsPage.createView();
        credentialsView.setVisibility(View.VISIBLE);
    }

}
