/*
 * Shows a form for changing a user's password, either as a dialog or embedded as a plain view, and
 * submits the change. createContentView builds the fields and attaches watchers that copy the
 * typed text into newPassword and confirmPassword. Each watcher then calls updateRuleState, which
 * ticks one checkbox per rule and enables the submit button only while validateInput(false)
 * passes. On submit, attemptSubmit validates again with feedback. It then either sends a LoginTask
 * built from the session's settings or, when there is no session, a PasswordChangeEvents task
 * whose outcome goes to resultListener. Both buttons call clickListener unconditionally, so it
 * must be set before either is pressed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.trade.commons.password.PasswordRuleType;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordDialog extends DialogFragment
{
  // Fields
  public boolean showErrors = false;
  public String userName;
  public String currentPassword;
  public String confirmPassword;
  public String newPassword;
  /**
   * Receives the result of the PasswordChangeEvents task that is started when there is no session;
   * set through setResultListener.
   */
  public PasswordChangeEvents.PasswordChangeListener resultListener;
  public DialogInterface.OnClickListener clickListener;
  /**
   * When null, as with the no-argument constructor, attemptSubmit falls back to
   * PasswordChangeEvents instead of submitChangePassword.
   */
  public BaseTradingSession userSession;
  public boolean passwordExpired;
  public PasswordRuleSet rules;
  /**
   * Assigned in createContentView from the view with id oldPasswordField. attemptSubmit reads it,
   * so the content view has to exist before a submit.
   */
  public EditText newPasswordField;
  /**
   * An optional extra watcher: after the dialog's own handling, each change to the new or confirm
   * field is forwarded to it.
   */
  public TextWatcher textWatcher;
  // ------------------------------------------------------------------------------
  /**
   * The constructor the framework calls when it re-creates the dialog after a rotation or a
   * process restore.
   */
  public ChangePasswordDialog()
  {
    this(null, null, null, Boolean.FALSE);
  }
  // ------------------------------------------------------------------------------
  public ChangePasswordDialog(BaseTradingSession userSession, String userName, String currentPassword, Boolean passwordExpired)
  {
    super();
    this.userSession = userSession;
    this.passwordExpired = passwordExpired;
    this.userName = userName;
    this.currentPassword = currentPassword;

    // The rules are fixed at construction, so every instance, including one built by the
    // no-argument constructor, carries the same two rules.
    rules = createRules();
  }
  // ------------------------------------------------------------------------------
  private PasswordRuleSet createRules()
  {
    List<PasswordRuleSpec> ruleSpecs = new ArrayList<PasswordRuleSpec>();
    // The bounds are boxed Shorts. addRuleViews reads them back through Number.intValue, which
    // gives 5 and 16 for the length label.
    ruleSpecs.add(new PasswordRuleSpec(PasswordRuleType.BETWEEN_MIN_MAX_CHARS, new Object[] { (short) 5, (short) 16 }));
    ruleSpecs.add(new PasswordRuleSpec(PasswordRuleType.UPPER_CASE));
    PasswordRuleSet ruleSet = new PasswordRuleSet(ruleSpecs);
    return ruleSet;
  }
  // ------------------------------------------------------------------------------
  public void addRuleViews(View rootView)
  {
    ViewGroup criteriaList = (ViewGroup) rootView.findViewById(ViewIds.ruleList);
    // Adds one checkbox per rule type that this switch handles, tagged with that type so
    // updateRuleState can find it later; any other type gets no checkbox.
    for (PasswordRuleSpec spec : (List<PasswordRuleSpec>) rules.getRules())
    {
      Context context = rootView.getContext();
      switch (spec.getType())
      {
      case BETWEEN_MIN_MAX_CHARS:
        int minLen = ((Number) spec.getArgs()[0]).intValue();
        int maxLen = ((Number) spec.getArgs()[1]).intValue();
        criteriaList.addView(createRuleCheckBox(context, getString(StringRes.ruleLengthRange, minLen, maxLen), spec.getType()));
        break;
      case LOWER_CASE:
        criteriaList.addView(createRuleCheckBox(context, getString(StringRes.ruleLowerCase), spec.getType()));
        break;
      case NUMERIC:
        criteriaList.addView(createRuleCheckBox(context, getString(StringRes.ruleNumeric), spec.getType()));
        break;
      case NON_ALPHANUMERIC:
        criteriaList.addView(createRuleCheckBox(context, getString(StringRes.ruleNonAlphanumeric), spec.getType()));
        break;
      case UPPER_CASE:
        criteriaList.addView(createRuleCheckBox(context, getString(StringRes.ruleUpperCase), spec.getType()));
        break;
      default:
        break;
      }
    }
  }
  // ------------------------------------------------------------------------------
  public CheckBox createRuleCheckBox(Context context, String text, Object tag)
  {
    CheckBox checkBox = new AppCompatCheckBox(context);
    ViewStyles.applyDefaultTheme(checkBox);
    // Not clickable, because its checked state mirrors the typed password and is set only by
    // updateRuleState.
    checkBox.setClickable(false);
    checkBox.setText(text);
    checkBox.setTag(tag);

    return checkBox;
  }
  // ------------------------------------------------------------------------------
  public View createContentView(Context context)
  {
    View rootView = View.inflate(context, ResourceIds4.changePasswordLayout, null);
    rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    rootView.findViewById(ViewIds.header).setBackgroundColor(AppNavigation.getAppState().getHeaderBackgroundColor());


    // The expired notice stays hidden unless the dialog was built with passwordExpired set to
    // true.
    if (passwordExpired)
    {
      TextView expired = (TextView)rootView.findViewById(ViewIds.expiredMessage);
      expired.setVisibility(View.VISIBLE);
      ViewStyles.applyDefaultTheme(expired);
      expired.setText("Your password has expired. Please insert a new one.");
    }  
    
    ViewStyles.applyDefaultTheme((TextView)rootView.findViewById(ViewIds.userNameLabel));

    TextView fillWarning = (TextView)rootView.findViewById(ViewIds.oldPasswordLabel);
    
    // showErrors is read only here and a few lines below, so it must be set before the content
    // view is created to have any effect.
    if (showErrors)
    {
      fillWarning.setVisibility(View.VISIBLE);
    }
    
    ViewStyles.applyDefaultTheme(fillWarning);
    ViewStyles.applyDefaultTheme((TextView)rootView.findViewById(ViewIds.passwordLabel));
    ViewStyles.applyDefaultTheme((TextView)rootView.findViewById(ViewIds.confirmLabel));
    
    TextView user = (TextView) rootView.findViewById(ViewIds.userNameField);
    user.setText(userName);
    // Disabled so the user name is shown but cannot be edited.
    user.setEnabled(false);

    newPasswordField = (EditText) rootView.findViewById(ViewIds.oldPasswordField);
    
    if (showErrors)
    {
      newPasswordField.setVisibility(View.VISIBLE);
      newPasswordField.setLines(1);
      newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    

    EditText password = (EditText) rootView.findViewById(ViewIds.passwordField);
    password.setLines(1);
    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    
    // Each change stores the full text in newPassword before updateRuleState runs, so the rule
    // checks and validateInput see the current text.
    password.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        newPassword = s.toString();
        updateRuleState();
        if (textWatcher!=null)
          textWatcher.afterTextChanged(s);
      }
    });
    
    EditText confirmField =  (EditText) rootView.findViewById(ViewIds.confirmField);
    confirmField.setLines(1);
    confirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    
    confirmField.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void afterTextChanged(Editable s)
      {
        confirmPassword = s.toString();
        updateRuleState();
        if (textWatcher!=null)
          textWatcher.afterTextChanged(s);
      }
    });

    return rootView;
  }
  // ------------------------------------------------------------------------------
  public boolean validateInput(boolean showFeedback)
  {
    // Checks stop at the first failure: current password, new password, confirmation, equality of
    // the new password and its confirmation, then each rule. For "Abcdef" and "Abcdeg" it returns
    // false at the equality step. With showFeedback false nothing is shown, which lets
    // updateRuleState and the positive button test validity quietly.
    Resources resources = getContext().getResources();
    if (StringUtils.isNullOrEmpty(currentPassword))
    {
      if (showFeedback)
      {
        Toast.makeText(getActivity(), resources.getString(StringRes.currentPasswordMissing), Toast.LENGTH_LONG).show();
      }
      return false;
    }
    else if (StringUtils.isNullOrEmpty(newPassword))
    {
      if (showFeedback)
      {
        Toast.makeText(
            getActivity(),
            resources.getString(StringRes.fieldRequired, resources.getString(StringRes.newPasswordLabel)),
            Toast.LENGTH_LONG).show();
      }
      return false;
    }
    else if (StringUtils.isNullOrEmpty(confirmPassword))
    {
      if (showFeedback)
      {
        Toast.makeText(getActivity(), StringRes.confirmPasswordMissing, Toast.LENGTH_LONG).show();
      }
      return false;
    }

    else if (!newPassword.equals(confirmPassword))
    {
      if (showFeedback)
      {
        Toast.makeText(getActivity(), StringRes.passwordsDoNotMatch, Toast.LENGTH_LONG).show();
      }
      return false;
    }

    if (this.rules != null)
    {
      for (PasswordRuleSpec spec : (List<PasswordRuleSpec>) rules.getRules())
      {
        try
        {
          // Any failing rule rejects the input. A rule whose creation or check throws is passed
          // over, so the input can still pass without it.
          if (!PasswordRuleFactory.createRule(spec).check(newPassword))
          {
            return false;
          }
        }
        catch (Exception e)
        {
          // a rule that cannot be built or checked is skipped
        }
      }
    }

    return true;
  }
  // ------------------------------------------------------------------------------
  public final void submitChangePassword()
  {
    // Eight values from the session settings, plus the hashed password, go into LoginTask in this
    // exact argument order; changing the order changes what the task receives.
    String companyId = userSession.getSettings().getGroupName();
    String customerName = userSession.getSettings().getFirstName();
    String clientId = userSession.getSettings().getLastName();
    String token = userSession.getSettings().getCompany();
    String forbiddenRegion = userSession.getSettings().getCountry();
    String loginType = userSession.getSettings().getIsoCountryCode();
    String authType = userSession.getSettings().getPhone();
    String settings = userSession.getSettings().getPassword();
    // Only the AppUtils.md5Hex result of newPassword is passed on, not the typed text.
    String password = AppUtils.md5Hex(newPassword);
    LoginTask task = new LoginTask(getActivity(),
        LoginTypes.CHANGE_PASSWORD,
        customerName, clientId, token,
        forbiddenRegion,
        loginType,
        authType,
        password,
        settings,
        companyId);
    // The hosting activity must be a BaseActivity, since the task runs on the executor of that
    // activity's app instance.
    task.executeOn(((BaseActivity) getActivity()).getAppInstance().getExecutor());
  }
  // ------------------------------------------------------------------------------
  public void attemptSubmit()
  {
    String typedPass = newPasswordField.getText().toString();
    // Compares the text in newPasswordField with the new password. If they match, a
    // passwordUnchanged toast is shown and nothing is sent.
    if (typedPass.equals(newPassword))
    {
      Toast.makeText(getActivity(), StringRes.passwordUnchanged, Toast.LENGTH_LONG).show();
    }
    else if (validateInput(true))
    {
      // This validation shows a toast on failure, even though the positive button already ran the
      // quiet check first.
      if (userSession != null)
      {
        submitChangePassword();
      }
      else
      {
        String password = AppUtils.md5Hex(newPassword);

        // The request carries the user name, the hashed new password and the current password; its
        // outcome reaches resultListener.
        PasswordChangeEvents passwordChange = new PasswordChangeEvents(getActivity(), userName, password,
            currentPassword);
        passwordChange.setListener(resultListener);
        passwordChange.executeOn(AppEnvironment2.getInstance().getExecutor());
      }
    }
  }
  // ------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A copy that the framework re-created has lost the listeners its caller set, so it closes
    // instead of showing a form whose buttons report to no one.
    if (savedInstanceState != null)
    {
      dismissAllowingStateLoss();
    }
  }
  // ------------------------------------------------------------------------------
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Context dialogContext = new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId());
    ThemedAlertDialog builder = new ThemedAlertDialog(dialogContext)
    {
      @Override
      public boolean shouldDismiss(DialogInterface dialog, int which)
      {
        // The neutral button always closes the dialog. The positive button closes it only when
        // validateInput(true) passes, and when it fails the user sees the reason in a toast.
        return (which == DialogInterface.BUTTON_NEUTRAL) || validateInput(true);
      }
    };

    builder.setTitle(getResources().getString(StringRes.changePasswordTitle, userName));
    View listDialog = createContentView(getActivity());

    if (rules != null)
    {
      addRuleViews(listDialog);
    }

    builder.setView(listDialog);

    builder.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(StringRes.submitLabel),
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The quiet check keeps attemptSubmit, which repeats validation with toasts, from
            // running on an invalid form. clickListener is called whether or not anything was
            // submitted.
            if (validateInput(false))
            {
              attemptSubmit();
            }
            clickListener.onClick(dialog, which);
          }
        });

    builder.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getText(StringRes.cancelLabel),
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            clickListener.onClick(dialog, which);
          }
        });

    // Touches outside the window do not close the dialog, so an accidental tap cannot discard a
    // half-filled form.
    builder.setCanceledOnTouchOutside(false);

    return builder;
  }
  // ------------------------------------------------------------------------------
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // In dialog mode the content already comes from onCreateDialog, so the superclass view is
    // used. Otherwise the form is built here as a plain view with the same rule checkboxes.
    if (getShowsDialog())
    {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
    else
    {
      View listDialog = createContentView(inflater.getContext());

      if (rules != null)
      {
        addRuleViews(listDialog);
      }

      return listDialog;
    }
  }
  // ------------------------------------------------------------------------------
  public void setResultListener(PasswordChangeEvents.PasswordChangeListener resultListener)
  {
    this.resultListener = resultListener;
  }
  // ------------------------------------------------------------------------------
  public void setClickListener(DialogInterface.OnClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  // ------------------------------------------------------------------------------
  public void updateRuleState()
  {
    if (rules != null)
    {
      ViewGroup layout = null;

      // getView is null in dialog mode, where the rule list lives in the dialog window; in
      // embedded mode the list is found in the fragment view.
      if (getView() == null)
      {
        layout = getDialog().findViewById(ViewIds.ruleList);
      }
      else
      {
        layout = getView().findViewById(ViewIds.ruleList);
      }

      for (PasswordRuleSpec spec : (List<PasswordRuleSpec>) rules.getRules())
      {
        // Checkboxes are matched by the rule type set as their tag in addRuleViews; a rule with no
        // checkbox is skipped.
        CheckBox box = layout.findViewWithTag(spec.getType());
        if (box != null)
        {
          try
          {
            box.setChecked(PasswordRuleFactory.createRule(spec).check(newPassword));

          }
          catch (Exception e)
          {
            // a rule that cannot be built or checked is shown as met
            box.setChecked(true);
          }
        }
      }
    }
    // The submit button is enabled only while validateInput(false) passes, so its state follows
    // each change in either field.
    if (getDialog() != null)
    {
      ThemedAlertDialog builder = (ThemedAlertDialog) getDialog();
      builder.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(validateInput(false));
    }

  }
  // ------------------------------------------------------------------------------
  public static DialogInterface.OnClickListener getClickListener(ChangePasswordDialog passwordForm) {
	    return passwordForm.clickListener;
	  }
  public static TextWatcher getTextWatcher(ChangePasswordDialog passwordForm) {
    return passwordForm.textWatcher;
  }
}
