/*
 * Runs one form screen for three jobs: registering a new account, editing account info and
 * changing a password. The LoginTypes value passed in the launch intent decides which input fields
 * are shown. onCreate loads the country list and styles the fields. It then attaches text watchers
 * that keep a set of filled and valid flags current, and only after that prefills from the
 * logged-in user's settings, so the watchers also see the stored values. The submit button reads
 * those flags in a fixed order, shows the first error in a modal dialog, and calls the subclass's
 * submitRegistration only when every check passes. A country is chosen through a list dialog that
 * writes selectedCountryIndex and countrySelected, and onResume closes the screen once a newly
 * registered username has been stored in preferences.
 */
package com.veldefen.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.WebPageActivity;
import com.veldefen.ui.views.HoloButton;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.UserConfigStorage;
import unnamed.ApplicationConfigStore;
import unnamed.ArrayIds;
import unnamed.BaseTradingSession;
import unnamed.LogoutTask;
import unnamed.PasswordRuleSet;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * RegistrationActivity - New account registration
 */
public abstract class AbstractRegistrationActivity extends BaseActivity {
    // Data.
    public String[] countryNames = new String[]{"Country"};
    /**
     * Parallel to countryNames: the code at index i belongs to the name at index i. Both start as
     * one-entry placeholders and are replaced by parseCountries. If parsing fails, the
     * placeholders stay.
     */
    public String[] countryCodes = new String[]{"0000"};

    // Fields used for validation.
    public boolean passwordFilled, firstFieldFilled, secondFieldFilled,
            countrySelected, emailFilled, phoneFilled, optionalFieldFilled, confirmPasswordFilled;

    public boolean dirty = false;
    /**
     * Read by the country field's click handler, which opens the country dialog only while this is
     * null or not shown.
     */
    public Spinner spinner;
    public Resources resources;

    /**
     * Used through matches(), so the whole string must fit. It needs a local part, an '@', a
     * domain, and a final dot followed by two or more letters. Text with no dot-and-letters ending
     * after the '@' fails.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /**
     * Allows an optional leading '+', then 7 to 15 digits in all: 6 to 14 digits, each optionally
     * followed by one space, then a last digit. For example '+1 234 5678' has 8 digits and passes.
     * Six digits, two spaces in a row, or a trailing space all fail.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?(?:[0-9] ?){6,14}[0-9]$");

    public boolean loading = false;

    public boolean termsAccepted;

    /**
     * Per-user preferences. Set in onCreate only when a session exists and its settings carry an
     * email; otherwise it stays null.
     */
    public SharedPreferences sessionPrefs;
    public LoginTypes loginType;
    public SharedPreferences prefs;
    public boolean resultPending = false;

    /**
     * password and confirmPassword hold the last non-empty text of each field, so each watcher can
     * compare its own text against the other's. A cleared field keeps its previous value here,
     * because the watchers assign these only on non-empty text.
     */
    public String confirmPassword = "", password = "", email = "", originalEmail = "";
    /**
     * Recomputed by the text watchers on every change. The submit handler reads passwordsMatch,
     * emailValid and phoneValid to decide whether entered text is acceptable.
     */
    public boolean passwordsMatch = false, emailMatchesOriginal = false, emailValid = false,
            phoneValid = false;

    /**
     * Set to true during prefill when a temporary password is present. It makes back start a
     * logout instead of closing the screen. On the change-password screen it also hides the
     * current-password field and picks the set-password title.
     */
    public boolean hasSessionPassword = false;


    /**
     * Hook for subclasses. The password and confirmation watchers call refreshState only when this
     * returns non-null. Here it returns null, so by default refreshState is not reached.
     */
    public PasswordRuleSet getController() {
        return null;
    }

    /**
     * Called after each password or confirmation change, but only when getController is non-null.
     * Empty in this class.
     */
    public void refreshState() {

    }

    public final boolean isValidEmail(String s) {
        // matches() anchors the pattern to the entire input, so a valid address with extra
        // characters before or after it fails.
        Matcher matcher = EMAIL_PATTERN.matcher(s);
        return matcher.matches();
    }

    public final boolean isValidPhone(String s) {
        // Whole-string match, so the pattern's '^' and '$' add nothing beyond what matches()
        // already requires.
        Matcher matcher = PHONE_PATTERN.matcher(s);
        return matcher.matches();
    }

    public final void loadCountryData() {
        // Reads the country JSON from the config store. A malformed document is only logged, and
        // the placeholder arrays stay in place.
        String countryData = ApplicationConfigStore.countryListJson();
        try {
            parseCountries(new JSONObject(countryData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the collection contains value.
     *
     * @param collection The collection to be searched in. Must not be NULL.
     * @param value      The value to be searched for.
     * @return TRUE when found, FALSE otherwise.
     */
    public final boolean containsValue(String[] collection, String value) {
        // Linear scan that calls equals on each element. A null value, for example from a field
        // with no tag, simply yields false.
        for (int index = 0; index < collection.length; index++) {
            if (collection[index].equals(value)) {
                return true;
            }
        }

        return false;
    }

    public final void showErrorMessage(String message) {
        // Shows the message in the modal error dialog built by showMessageDialog, over this
        // activity.
        showMessageDialog(this, message);
    }

    public final void parseCountries(JSONObject jsonObject) throws JSONException {
        // Expects an object whose 'v' array holds entries with string keys 'n' and 'c'; each 'n'
        // goes to names and each 'c' to codes. A missing key throws JSONException before either
        // array is replaced, so the two arrays never get out of step.
        JSONArray countries = jsonObject.getJSONArray("v");
        Vector<String> names = new Vector<String>();
        Vector<String> codes = new Vector<String>();

        for (int index = 0; index < countries.length(); index++) {
            JSONObject current = countries.getJSONObject(index);
            names.add(current.getString("n"));
            codes.add(current.getString("c"));
        }

        // toArray(array) reuses the passed array when the vector fits and allocates a new one
        // otherwise. With one country the one-entry placeholder is overwritten in place; with 200
        // countries a fresh 200-entry array replaces it.
        countryNames = names.toArray(countryNames);
        countryCodes = codes.toArray(countryCodes);
    }

    @Override
    public void onBackPressed() {
        // With a session temp password, back does not finish this screen. It starts a logout on
        // the session executor instead.
        if (hasSessionPassword) {
            new LogoutTask(this, session, AppEnvironment2.getInstance().getCallback(), null).start(session.getExecutor());
        } else {
            super.onBackPressed();
            // No enter animation (0) for the screen underneath; this screen slides out.
            overridePendingTransition(0, AnimRes.slideOut);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When canProceed() fails, nothing below runs, including setContentView, so no field or
        // listener is set up.
        if (!canProceed()) return;


        // Get shared preferences.
        this.prefs = UserConfigStorage.getPreferences(this);

        // Load country list.
        this.loadCountryData();
        // loginType defaults to REGISTER and is replaced by the 'etRegType' extra whenever the
        // intent carries any extras.
        Intent intent = this.getIntent();
        this.loginType = LoginTypes.REGISTER;
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            this.loginType = (LoginTypes) bundle.get("etRegType");
        }

        // The layout must be set before any findViewById call below; every field lookup depends on
        // it.
        this.setContentView(ResourceIds4.activityRegistration);
        this.resources = this.getResources();

        // Tags of the fields that must be filled in.
        final String[] requiredFields = AbstractBaseApplication.resources.getStringArray(ArrayIds.requiredRegistrationFields);
        // Keeps the soft keyboard hidden when the screen first opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The root background follows the app-wide colour rather than the layout's own colour.
        this.findViewById(ViewIds.registrationRoot).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        // "Policy"
        final TextView policyTextView =
                (TextView) findViewById(ViewIds.termsText);
        // The terms text is optional in the layout; if it is absent, no link is set up.
        if (policyTextView != null) {
            ViewStyles.applyDefaultTheme(policyTextView);
            this.setupTermsLink(policyTextView);
        }

        // "Contact"
        final Button contactButton = (Button) findViewById(ViewIds.contactButton);
        // The contact button is optional in the layout; if it is absent, no listener is attached.
        if (contactButton != null) {
            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the contact screen on top of this one without finishing this activity,
                    // so back returns here.
                    Intent intent = new Intent(AbstractRegistrationActivity.this, ContactActivity.class);
                    AbstractRegistrationActivity.this.startActivity(intent);
                    overridePendingTransition(AnimRes.slideIn, 0);
                }


            });
        }

        // Fields.
        final EditText firstnameField =
                (EditText) findViewById(ViewIds.registrationFirstName);
        final EditText lastnameField =
                (EditText) findViewById(ViewIds.registrationLastName);

        final EditText passwordField =
                (EditText) findViewById(ViewIds.registrationPassword);
        final EditText emailField =
                (EditText) findViewById(ViewIds.registrationEmail);

        final EditText passwordConfirmField =
                (EditText) findViewById(ViewIds.registrationConfirmPassword);
        final EditText passwordSessionField =
                (EditText) findViewById(ViewIds.registrationCurrentPassword);
        final EditText phoneField =
                (EditText) findViewById(ViewIds.registrationPhone);
        final EditText countryField =
                (EditText) findViewById(ViewIds.registrationCountry);

        final EditText companyField =
                (EditText) findViewById(ViewIds.registrationCompany);


        // Each of the nine fields gets the default theme and the app-wide hint colour; the same
        // two calls repeat for every field.
        ViewStyles.applyDefaultTheme(firstnameField);
        firstnameField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(lastnameField);
        lastnameField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(passwordField);
        passwordField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(emailField);
        emailField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(passwordConfirmField);
        passwordConfirmField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(passwordSessionField);
        passwordSessionField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(phoneField);
        phoneField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(countryField);
        countryField.setHintTextColor(AppNavigation.getAppState().getHintColor());


        ViewStyles.applyDefaultTheme(companyField);
        companyField.setHintTextColor(AppNavigation.getAppState().getHintColor());

        // The phone field's visibility starts from the active config's theme flag. The
        // change-password case below hides it again whatever the flag says.
        if (!this.getAppInstance().getActiveConfig().getTheme().isEnabled()) {
            phoneField.setVisibility(View.GONE);
        } else {
            phoneField.setVisibility(View.VISIBLE);
        }

        // In right-to-left layouts the required-field asterisk goes before the confirm-password
        // label rather than after it, and all nine fields align right.
        if (ViewStyles.isRtl()) {
            // Hints.
            passwordConfirmField.setHint("* " + AbstractBaseApplication.resources.getString(StringRes.confirmPasswordLabel));

            // Gravity.
            firstnameField.setGravity(Gravity.RIGHT);
            lastnameField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
            emailField.setGravity(Gravity.RIGHT);
            passwordConfirmField.setGravity(Gravity.RIGHT);
            passwordSessionField.setGravity(Gravity.RIGHT);
            phoneField.setGravity(Gravity.RIGHT);
            countryField.setGravity(Gravity.RIGHT);
            companyField.setGravity(Gravity.RIGHT);
        } else {
            passwordConfirmField.setHint(AbstractBaseApplication.resources.getString(StringRes.confirmPasswordLabel) + " *");
        }

        // The custom typeface is applied only when the application has one loaded; otherwise the
        // fields keep the theme's font.
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            firstnameField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            lastnameField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            passwordField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            emailField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            passwordConfirmField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            passwordSessionField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            phoneField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            countryField.setTypeface(AbstractBaseApplication.getRegularTypeface());
            companyField.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }

        UserAccount settings = null;
        this.actionBar.reset();

        // Prefill values come from the current session's settings. With no session, settings stays
        // null and no field is prefilled.
        BaseTradingSession currentSession = this.getUserSession();
        if (currentSession != null) {
            settings = currentSession.getSettings();
        }

        // Watchers are attached before the prefill below. The setText calls there therefore run
        // the watchers and set flags such as phoneFilled and phoneValid, just as typing would.
        this.attachTextWatchers(companyField, firstnameField, passwordField, emailField, lastnameField, passwordConfirmField, phoneField, passwordSessionField);

        // Use user settings if logged in.
        if (settings != null) {
            String email = settings.getEmail();
            if (email != null) {
                // Prefill runs only when the settings carry an email. Per-user preferences are
                // loaded for that user first.
                this.sessionPrefs = UserWorkspaceStore.getUserPreferences(this, settings);
                try {
                    firstnameField.setText(settings.getFirstName());
                    lastnameField.setText(settings.getLastName());
                    phoneField.setText(settings.getPhone());

                    // These are set after the setText calls, so both name fields count as filled
                    // only when the stored names are not empty.
                    firstFieldFilled = firstnameField.getText().length() > 0;
                    secondFieldFilled = lastnameField.getText().length() > 0;

                    // The presence check uses the environment callback's temp password. The text
                    // put into the field comes from the session settings' temp password.
                    if (AppEnvironment2.getInstance().getCallback().getTempPassword() != null) {
                        hasSessionPassword = true;
                        String sessionPassword = this.getUserSession().getSettings().getTempPassword();
                        passwordSessionField.setText(sessionPassword);
                    }

                    if (currentSession.getSettings().getIsoCountryCode() != null) {
                        // Compares the stored ISO code with each parsed code, ignoring case. The
                        // loop does not stop at a match, so with duplicate codes the last match
                        // wins. Example: a stored code equal, ignoring case, to countryCodes[5]
                        // sets selectedCountryIndex to 5 and shows countryNames[5].
                        for (int index = 0; index < countryCodes.length; index++) {
                            if (this.getUserSession().getSettings().getIsoCountryCode().equalsIgnoreCase(countryCodes[index])) {
                                countrySelected = true;
                                selectedCountryIndex = index;
                                countryField.setText(countryNames[index]);
                            }
                        }
                    }

                    if (currentSession.getSettings().getCompany() != null) {
                        // Company is prefilled only when the settings hold a non-null value.
                        companyField.setText(currentSession.getSettings().getCompany());
                        optionalFieldFilled = true;
                    }
                } catch (Exception ex) {
                    // Any failure during prefill is only logged. Fields filled before it keep
                    // their values, and the rest stay empty.
                    ex.printStackTrace();
                }
            }

        }

        final TextView titleTxt =
                (TextView) findViewById(ViewIds.registrationTitle);
        // Title styling matches the input fields: default theme, plus the regular typeface when
        // one is loaded.
        ViewStyles.applyDefaultTheme(titleTxt);

        if (AbstractBaseApplication.getRegularTypeface() != null) {
            titleTxt.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }


        final HoloButton submitButton =
                (HoloButton) findViewById(ViewIds.registrationSubmit);
        // Field visibility depends on loginType. The submit handler validates only visible fields,
        // so this switch also decides which checks run.
        switch (loginType) {
            case CHANGE_PASSWORD:
                // Hide.
                firstnameField.setVisibility(View.GONE);
                lastnameField.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);
                phoneField.setVisibility(View.GONE);
                countryField.setVisibility(View.GONE);
                companyField.setVisibility(View.GONE);

                // Show.
                passwordConfirmField.setVisibility(View.VISIBLE);
                passwordSessionField.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.VISIBLE);

                // Button.
                submitButton.setText(StringRes.submitChanges);

                // Title.
                if (hasSessionPassword) {
                    // With a temporary session password the user is not asked for a current
                    // password, so that field is hidden and the set-password title is used.
                    titleTxt.setText(StringRes.setPasswordTitle);
                    passwordSessionField.setVisibility(View.GONE);
                } else {
                    titleTxt.setText(StringRes.changePasswordTitle);
                }

                break;

            case CHANGE_ACCOUNT_INFO:
                // Hide.
                passwordConfirmField.setVisibility(View.GONE);
                passwordSessionField.setVisibility(View.GONE);
                passwordField.setVisibility(View.GONE);
                emailField.setVisibility(View.GONE);

                // Button.
                submitButton.setText(StringRes.submitChanges);

                // Title.
                titleTxt.setText(StringRes.changeAccountInfoTitle);
                break;

            default:
                // Hide.
                passwordSessionField.setVisibility(View.GONE);
                break;
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check applies only when the field is visible and its tag appears in
                // requiredFields. The first failing check shows its message and ends the click.
                // Order: first name, last name, company, country, phone, email, confirmation,
                // password.
                if (!firstFieldFilled && firstnameField != null && firstnameField.getVisibility() != View.GONE && containsValue(requiredFields, (String) firstnameField.getTag())) {
                    showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.firstNameLabel)));
                    return;
                }

                if (!secondFieldFilled && lastnameField != null && lastnameField.getVisibility() != View.GONE && containsValue(requiredFields, (String) lastnameField.getTag())) {
                    showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.lastNameLabel)));
                    return;
                }

                if (!optionalFieldFilled && companyField != null && companyField.getVisibility() != View.GONE && containsValue(requiredFields, (String) companyField.getTag())) {
                    showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.companyLabel)));
                    return;
                }

                if (!countrySelected && countryField != null && countryField.getVisibility() != View.GONE && containsValue(requiredFields, (String) countryField.getTag())) {
                    showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.countryLabel)));
                    return;
                }

                // Phone is checked in two steps: a required field left empty fails first, then the
                // format is checked whenever the field holds text. An optional phone number must
                // still be valid if one is entered.
                if (phoneField != null && phoneField.getVisibility() != View.GONE) {
                    // Required.
                    if (containsValue(requiredFields, (String) phoneField.getTag())) {
                        if (!phoneFilled) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.phoneLabel)));
                            return;
                        }
                    }

                    // Invalid?
                    if (phoneField.getText().length() > 0) {
                        if (!phoneValid) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.invalidPhone));
                            return;
                        }
                    }
                }


                // Same two-step rule as phone: a required field must not be empty, and any
                // non-empty text must match EMAIL_PATTERN.
                if (emailField != null && emailField.getVisibility() != View.GONE) {
                    // Required.
                    if (containsValue(requiredFields, (String) emailField.getTag())) {
                        if (!emailFilled) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.emailLabel)));
                            return;
                        }
                    }

                    // Invalid?
                    if (emailField.getText().length() > 0) {
                        if (!emailValid) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.invalidEmail));
                            return;
                        }
                    }
                }


                // Both password blocks read passwordsMatch, which the watchers set by comparing
                // the last non-empty password with the last non-empty confirmation. Example:
                // password 'abc', then confirmation 'abd', leaves it false and shows the mismatch
                // message.
                if (passwordConfirmField != null && passwordConfirmField.getVisibility() != View.GONE) {
                    // Required.
                    if (containsValue(requiredFields, (String) passwordConfirmField.getTag())) {
                        if (!confirmPasswordFilled) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.fieldRequiredFormat, getString(StringRes.confirmPasswordLabel)));
                            return;
                        }
                    }

                    // Passwords don't match?
                    if (passwordConfirmField.getText().length() > 0) {
                        if (!passwordsMatch) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.passwordsDoNotMatch));
                            return;
                        }
                    }
                }

                if (passwordField != null && passwordField.getVisibility() != View.GONE) {
                    // Required.
                    if (containsValue(requiredFields, (String) passwordField.getTag())) {
                        if (!passwordFilled) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.passwordRequired));
                            return;
                        }
                    }

                    // Passwords don't match?
                    if (passwordField.getText().length() > 0) {
                        if (!passwordsMatch) {
                            showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.passwordsDoNotMatch));
                            return;
                        }
                    }

                    // Terms acceptance is required only on screens where the password field is
                    // visible, that is registration and password change.
                    if (!termsAccepted) {
                        showErrorMessage(AbstractRegistrationActivity.this.getString(StringRes.acceptTermsRequired));
                        return;
                    }
                }

                // Do registration.
                submitRegistration(firstnameField,
                        lastnameField,
                        companyField,
                        countryField,
                        phoneField,
                        passwordSessionField,
                        passwordConfirmField,
                        emailField);
            }
        });

        // Password hint
        final View passwordBanner = findViewById(ViewIds.passwordBanner);
        // The banner close button is looked up without a null check, so it must exist in the
        // layout. Clicking it only hides the banner.
        Button dismissPasswordBannerButton = (Button) findViewById(ViewIds.passwordBannerClose);
        dismissPasswordBannerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordBanner.setVisibility(View.GONE);

            }
        });

        // Opens the country dialog whenever the field gains focus, for example by moving focus
        // into it.
        View.OnFocusChangeListener selectCountryListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AbstractRegistrationActivity.this.showCountryDialog();
                }
            }
        };

        countryField.setOnFocusChangeListener(selectCountryListener);
        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A click on a field that already has focus causes no focus change, so the click
                // listener opens the dialog as well, unless the spinner is showing.
                if (spinner == null || !spinner.isShown()) {
                    AbstractRegistrationActivity.this.showCountryDialog();
                }
            }
        });


    }

    @Override
    public void onResume() {
        // prefs is still null when onCreate returned early, so it is fetched here before use.
        if (prefs == null) {
            prefs = UserConfigStorage.getPreferences(AbstractRegistrationActivity.this);
        }

        // A stored newly registered username means registration has already finished, so returning
        // to this screen closes it at once with the slide-out animation.
        String newUsername = prefs.getString("NEW_REGISTERED_USERNAME", null);
        if (newUsername != null) {
            finish();
            overridePendingTransition(0, AnimRes.slideOut);
        }

        TextView titleTxt =
                (TextView) findViewById(ViewIds.registrationTitle);
        // Asks for focus on the title so it does not rest on an input field when the screen
        // returns.
        titleTxt.requestFocus();
        super.onResume();
    }

    /**
     * Implemented by subclasses and called only after every check on the visible fields passes.
     * The new-password field itself is not passed; after validation a visible, non-empty
     * confirmation field holds the same text as it.
     */
    public abstract void submitRegistration(EditText firstNameField, EditText lastNameField, EditText companyField, EditText countryField, EditText phoneField, EditText sessionPasswordField, EditText passwordConfirmField, EditText emailField);

    /**
     * Show country dialog
     */
    public final void showCountryDialog() {
        // The builder is wrapped in ThemedAlertDialog's theme so the list dialog matches the app's
        // other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                AbstractRegistrationActivity.this,
                ThemedAlertDialog.getThemeResId()));
        ThemedArrayAdapter arrayAdapter = new ThemedArrayAdapter(AbstractRegistrationActivity.this,
                ResourceIds4.countryListItem, countryNames);
        // selectedCountryIndex marks the checked row. It is 0 until a country is picked or set
        // during prefill.
        builder.setSingleChoiceItems(arrayAdapter, selectedCountryIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AbstractRegistrationActivity.this.selectedCountryIndex = which;
                // The country field is looked up again by id, because this method receives no
                // field reference.
                EditText field = (EditText) findViewById(ViewIds.registrationCountry);
                AbstractRegistrationActivity.this.countrySelected = true;
                // Setting the text and countrySelected together satisfies the country check in the
                // submit handler.
                field.setText(countryNames[which], TextView.BufferType.EDITABLE);
                dialog.dismiss();
            }

        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showMessageDialog(final Activity parent, final String message) {
        // Static, so any activity can show it. The dialog cannot be dismissed with back or an
        // outside tap, only with the OK button.
        ThemedAlertDialog alertDialog = new ThemedAlertDialog(parent);
        alertDialog.setMessage(message);
        alertDialog.setTitle(StringRes.errorTitle);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, parent.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }


    /**
     * Registers a watcher on each given field except passwordSessionField. Each watcher updates
     * its flags only in afterTextChanged. The country field gets no watcher, because the dialog
     * sets countrySelected directly.
     */
    public final void attachTextWatchers(final EditText companyField, final EditText firstnameField, final EditText passwordField, final EditText emailField, final EditText lastnameField, final EditText passwordConfirmField, final EditText phoneField, final EditText passwordSessionField) {

        //
        // EditText Watchers.
        //
        firstnameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    firstFieldFilled = true;
                } else {
                    firstFieldFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    // Non-empty text is stored and compared with confirmPassword. Empty text
                    // clears only passwordFilled and leaves password and passwordsMatch as they
                    // were.
                    passwordFilled = true;
                    password = s.toString();

                    // Validate.
                    if (password.equals(confirmPassword)) {
                        passwordsMatch = true;
                    } else {
                        passwordsMatch = false;
                    }
                } else {
                    passwordFilled = false;
                }
                if (AbstractRegistrationActivity.this.getController() != null) {
                    AbstractRegistrationActivity.this.refreshState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    emailFilled = true;
                    // emailValid and emailMatchesOriginal are recomputed only for non-empty text;
                    // clearing the field resets just emailFilled.
                    email = s.toString();

                    // Validate.
                    if (isValidEmail(email)) {
                        emailValid = true;
                    } else {
                        emailValid = false;
                    }

                    // Check if same as original email.
                    if (email.equalsIgnoreCase(originalEmail)) {
                        // The comparison with originalEmail ignores case, so a change in letter
                        // case alone still counts as the same address.
                        emailMatchesOriginal = true;
                    } else {
                        emailMatchesOriginal = false;
                    }
                } else {
                    emailFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        lastnameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    secondFieldFilled = true;
                } else {
                    secondFieldFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        passwordConfirmField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    confirmPasswordFilled = true;
                    // Mirror of the password watcher: compares against the last non-empty password
                    // and refreshes state the same way.
                    confirmPassword = s.toString();

                    // Validate.
                    if (confirmPassword.equals(password)) {
                        passwordsMatch = true;
                    } else {
                        passwordsMatch = false;
                    }
                } else {
                    confirmPasswordFilled = false;
                }

                if (AbstractRegistrationActivity.this.getController() != null) {
                    AbstractRegistrationActivity.this.refreshState();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    // Validity is tested on the whole text, spaces included; see PHONE_PATTERN for
                    // the accepted shapes.
                    phoneFilled = true;

                    // Is valid?
                    if (isValidPhone(s.toString())) {
                        phoneValid = true;
                    } else {
                        phoneValid = false;
                    }
                } else {
                    phoneFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });

        companyField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fill.
                if (s.length() > 0) {
                    // Only tracks whether the company field has text; there is no format check for
                    // it.
                    optionalFieldFilled = true;
                } else {
                    optionalFieldFilled = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Don't care.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Don't care.
            }
        });
    }

    public final void setupTermsLink(TextView termsTextView) {
        // Plain text is grey; only the link part gets the link colour from updateDrawState below.
        termsTextView.setTextColor(Color.GRAY);

        String terms = getString(StringRes.termsLinkText);
        // The link text is formatted into the agreement sentence, and the span covers its first
        // occurrence. Example: for the sentence 'I agree to the Terms' with link text 'Terms', the
        // span runs from index 15 to 20.
        String companyName = getString(StringRes.termsAgreementFormat, terms);
        SpannableString spannableString = new SpannableString(companyName);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The superclass applies the default link styling first, then the colour from app
                // state replaces the default link colour.
                super.updateDrawState(ds);
                TextPaint paint = ds;
                int color = AppNavigation.getAppState().getLinkColor();
                paint.setColor(color);
            }

            @Override
            public void onClick(View widget) {
                // The target address comes from the active theme's getTitle. When that is null,
                // tapping the link does nothing.
                String url = AbstractRegistrationActivity.this.getAppInstance().getActiveConfig().getTheme().getTitle();
                if (url != null) {
                    Intent intent = new Intent();
                    intent.setClass(AbstractRegistrationActivity.this, WebPageActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            }
        };
        spannableString.setSpan(clickableSpan, companyName.indexOf(terms), companyName.indexOf(terms) + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.setText(spannableString);
        // LinkMovementMethod passes taps to the ClickableSpan; without it the link would not
        // respond to touches.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Nothing to refresh on this screen.
    public final void refreshViews() {
    }

    /**
     * Shared by the prefill loop and the country dialog. It defaults to 0, so the first row is
     * preselected until a country is chosen.
     */
    public int selectedCountryIndex = 0;
}
