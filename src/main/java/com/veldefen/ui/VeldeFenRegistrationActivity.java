/*
 * Handles user registration, account-info edits and password changes, with one fixed set of
 * password rules. onCreate adds one checkbox per rule, each tagged with its rule type.
 * refreshState finds those checkboxes by tag, ticks each by running its rule on the password
 * field, and sets termsAccepted from the results. submitRegistration branches on loginType.
 * Account-info and password changes start a LoginTask on the app executor. Any other type first
 * makes sure a disclaimer is stored or being loaded, then queues DisclaimerActivity through the
 * app's pending navigation.
 */
package com.veldefen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.trade.commons.password.PasswordRuleType;
import com.veldefen.ui.login.AbstractRegistrationActivity;
import com.veldefen.ui.login.DisclaimerActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.PasswordRuleSpec;
import unnamed.PasswordRuleFactory;
import unnamed.LoginTask;
import unnamed.ViewIds;
import unnamed.UserConfigStorage;
import unnamed.StringRes;
import unnamed.DisclaimerLoader;
import unnamed.ViewStyles;
import unnamed.ActivityLauncher;
import unnamed.StringUtils3;
import unnamed.PasswordRuleSet;

public class VeldeFenRegistrationActivity extends AbstractRegistrationActivity {

    /**
     * This field initializer runs during construction, before onCreate, so the rule set is built
     * once and shared by every method below.
     */
    public final PasswordRuleSet passwordRules = getController();

    @Override
    public PasswordRuleSet getController() {
        List rules = new ArrayList();
        // The length bounds are stored as shorts. addRuleCheckBoxes reads them back through
        // Number.intValue, so the label is formatted with 8 and 99.
        rules.add(new PasswordRuleSpec(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, new Object[]{(short) 8, (short) 99}));
        rules.add(new PasswordRuleSpec(PasswordRuleType.LOWER_CASE));
        rules.add(new PasswordRuleSpec(PasswordRuleType.UPPER_CASE));
        rules.add(new PasswordRuleSpec(PasswordRuleType.NUMERIC));
        rules.add(new PasswordRuleSpec(PasswordRuleType.NON_ALPHANUMERIC));
        return new PasswordRuleSet(rules);
    }

    @Override
    public void submitRegistration(EditText etFName, EditText etLName, EditText etCompany, EditText etCountry, EditText etPhone, EditText etCurrentPassword, EditText etPassword, EditText etEmail) {
        AbstractBaseApplication app = getAppInstance();
        BaseTradingSession session = app.getCurrentSession();
        // The country code is taken from the base class's code array at the selected index, so the
        // selection must point inside that array.
        String countryCode = countryCodes[selectedCountryIndex];

        String fName = etFName.getText().toString();
        String lName = etLName.getText().toString();
        String company = etCompany.getText().toString();
        String country = etCountry.getText().toString();
        String phone = etPhone.getText().toString();
        String cookie;

        switch (loginType) {
            // An account-info change sends the session's stored password in the password slot and
            // null for the current password, and no new password is taken from the form.
            case CHANGE_ACCOUNT_INFO:
                String groupId = session.getSettings().getGroupName();
                cookie = session.getSettings().getPassword();
                LoginTask profileTask = new LoginTask(this, loginType, fName, lName, company, country, countryCode, phone, cookie, null, groupId);
                profileTask.executeOn(app.getExecutor());
                break;
            case CHANGE_PASSWORD:
                groupId = session.getSettings().getGroupName();
                String currentPassword = etCurrentPassword.getText().toString();
                String password = etPassword.getText().toString();
                // When hasSessionPassword is set, the typed current password is sent as is.
                // Otherwise it is MD5-hashed, and the new password is always hashed.
                if (!hasSessionPassword)
                    currentPassword = AppUtils.md5Hex(currentPassword);
                password = AppUtils.md5Hex(password);
                LoginTask passwordTask = new LoginTask(this, loginType, fName, lName, company, country, countryCode, phone, password, currentPassword, groupId);
                passwordTask.executeOn(app.getExecutor());
                break;
            // Registration and any other login type first try to read a stored disclaimer, which
            // is kept as a Base64-serialized object in preferences.
            default:
                Disclaimer disclaimer = (Disclaimer) StringUtils3.deserializeFromBase64(UserConfigStorage.getPreferences(this).getString("disclaimer", null));
                // Only a WhiteLabelApplication with no stored disclaimer starts a
                // DisclaimerLoader, and it runs on the app executor.
                if (disclaimer == null && app instanceof WhiteLabelApplication) {
                    UserConfigStorage disclaimerStorage = new UserConfigStorage(app.getBaseContext(), null);
                    DisclaimerLoader disclaimerLoader = new DisclaimerLoader(disclaimerStorage, null, null, true);
                    app.getExecutor().execute(disclaimerLoader);
                    try {
                        // Waits until the loader has started
                        while (!disclaimerLoader.isRunning()) {
                            Thread.sleep(5);
                        }
                        disclaimerLoader.getDisclaimer();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Every branch that is not an account-info or password change ends here, whether
                // or not a disclaimer was found.
                openDisclaimer(etFName, etLName, etCompany, etCountry, etPhone, etCurrentPassword, etPassword, etEmail);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Account-info edits show no password rule list, because the password is not changed
        // there.
        if (loginType != LoginTypes.CHANGE_ACCOUNT_INFO)
            addRuleCheckBoxes(findViewById(ViewIds.registrationForm));
    }

    @Override
    public void refreshState() {
        // termsAccepted starts true and is cleared by any checked rule that fails. For example,
        // "abcDEF12" passes the length, lower-case, upper-case and numeric rules but fails the
        // non-alphanumeric rule, which leaves that box unticked and termsAccepted false.
        this.termsAccepted = true;
        if (this.passwordRules != null) {
            ViewGroup ruleFields = (ViewGroup) findViewById(ViewIds.passwordRulesContainer);
            EditText password = (EditText) findViewById(ViewIds.registrationPassword);
            for (PasswordRuleSpec rule : (List<PasswordRuleSpec>) this.passwordRules.getRules()) {
                CheckBox tb = (CheckBox) ruleFields.findViewWithTag(rule.getType());
                // A rule with no matching tagged checkbox is skipped and does not affect
                // termsAccepted.
                if (tb != null) {
                    try {
                        boolean valid = PasswordRuleFactory.createRule(rule).check(String.valueOf(password.getText()));
                        if (!valid)
                            termsAccepted = false;
                        tb.setChecked(valid);
                    } catch (Exception e) {
                        // When a rule throws, its box is ticked and termsAccepted is left
                        // unchanged.
                        tb.setChecked(true);
                    }
                }
            }
        }
    }

    public void addRuleCheckBoxes(View view) {
        ViewGroup ruleFields = (ViewGroup) view.findViewById(ViewIds.passwordRulesContainer);
        for (PasswordRuleSpec rule : (List<PasswordRuleSpec>) this.passwordRules.getRules()) {
            Context c = view.getContext();
            // Each checkbox is tagged with its rule type, and refreshState finds boxes by that
            // tag. A rule type not listed here gets no box and is therefore never checked.
            switch (rule.getType()) {
                case LOWER_CASE:
                    ruleFields.addView(createRuleCheckBox(c, this.getString(StringRes.passwordRuleLowerCase), rule.getType()));
                    break;
                case NON_ALPHANUMERIC:
                    ruleFields.addView(createRuleCheckBox(c, this.getString(StringRes.passwordRuleNonAlphanumeric), rule.getType()));
                    break;
                case NUMERIC:
                    ruleFields.addView(createRuleCheckBox(c, this.getString(StringRes.passwordRuleNumeric), rule.getType()));
                    break;
                case UPPER_CASE:
                    ruleFields.addView(createRuleCheckBox(c, this.getString(StringRes.passwordRuleUpperCase), rule.getType()));
                    break;
                case BETWEEN_MIN_MAX_CHARS:
                    Object[] args = rule.getArgs();
                    int from = ((Number) args[0]).intValue();
                    int to = ((Number) args[1]).intValue();
                    // The length label is formatted with the bounds, in order: from first, then
                    // to.
                    ruleFields.addView(createRuleCheckBox(c, this.getString(StringRes.passwordRuleLength, new Object[]{from, to}), rule.getType()));
                    break;
            }
        }
    }

    public CheckBox createRuleCheckBox(Context context, String label, Object tag) {
        AppCompatCheckBox result = new AppCompatCheckBox(context);
        ViewStyles.applyDefaultTheme(result);
        // The user cannot tick these boxes; only refreshState sets their state.
        result.setClickable(false);
        result.setText(label);
        result.setTag(tag);
        return result;
    }

    /**
     * All form values go into extras, with the password MD5-hashed and the current password left
     * out. NO_HISTORY keeps the disclaimer screen off the back stack.
     */
    public final void openDisclaimer(EditText etFName, EditText etLName, EditText etCompany, EditText etCountry, EditText etPhone, EditText etCurrentPassword, EditText etPassword, EditText etEmail) {
        Intent registrationStartIntent = new Intent(this, DisclaimerActivity.class);
        registrationStartIntent.putExtra("etFName", etFName.getText().toString());
        registrationStartIntent.putExtra("etLName", etLName.getText().toString());
        registrationStartIntent.putExtra("etCompany", etCompany.getText().toString());
        registrationStartIntent.putExtra("etCountry", etCountry.getText().toString());
        registrationStartIntent.putExtra("spCountryCode", countryCodes[selectedCountryIndex]);
        registrationStartIntent.putExtra("etEmail", etEmail.getText().toString());
        registrationStartIntent.putExtra("etPhone", etPhone.getText().toString());
        registrationStartIntent.putExtra("etPassword", AppUtils.md5Hex(etPassword.getText().toString()));
        registrationStartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // The activity is not started here. The launcher is stored as the app's pending
        // navigation, to be run elsewhere.
        ActivityLauncher restartLauncher = new ActivityLauncher(this, registrationStartIntent, 0, 0, false);
        AbstractBaseApplication app = getAppInstance();
        app.setPendingNavigation(restartLauncher);
    }
}
