/*
 * Shows a list of email-policy disclaimers as checkboxes and sends the user's changes to the
 * policy service. onCreate reads the disclaimers, a user id and an optional message resource from
 * the intent extras. It then builds the list at once, after cacheDisclaimers completes, or after a
 * background fetch when there is no user session. Each checkbox writes into checkedStates, and
 * submitChanges turns entries that differ from the stored acceptance into up to two requests. The
 * shared counters requestCount and doneCount, guarded by the activity's lock, decide when the last
 * reply reports success or failure through a dialog.
 */
package com.veldefen.ui.emailpolicy;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.AppUtils;
import unnamed.JsonResponseCallback;
import unnamed.ResourceIds4;
import unnamed.PolicyAcceptanceRequest;
import unnamed.PolicyAcceptanceRequest.PolicyAcceptance;
import unnamed.PolicyApiClient;
import unnamed.EmailPolicyManager;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class EmailPolicyActivity extends BaseActivity {

    /**
     * User id sent with each acceptance request; taken from the "uid" extra, else from the session
     * settings.
     */
    public String uid;
    /**
     * String resource id of the message shown after a successful save; 0 means the activity just
     * finishes.
     */
    public int notificationMessage;
    /**
     * Disclaimers from the "policies" extra; each becomes one checkbox, so this must be set before
     * showDisclaimers runs.
     */
    public EmailPolicyDisclaimer[] disclaimers;
    /**
     * Current checkbox state per disclaimer. It is only created when the intent has extras, and
     * showDisclaimers seeds an entry for every disclaimer, so submitChanges sees all of them, not
     * just the ones the user touched.
     */
    public HashMap<EmailPolicyDisclaimer, Boolean> checkedStates;
    /**
     * requestCount and doneCount are only read or changed while holding this activity's lock,
     * because replies can arrive on other threads.
     */
    public int requestCount = 0;
    public int doneCount = 0;
    // set once a request has failed
    public boolean sent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of setup, including the submit button, is skipped when canProceed returns
        // false.
        if (!canProceed()) {
            return;
        }
        setContentView(ResourceIds4.email_policy_activity);
        setContentBackground(AppNavigation.getAppState().getDecimals());
        setupActionBarDelegate();
        TextView titleTextView = (TextView) findViewById(ViewIds.email_policy_title);
        ViewStyles.applyDefaultStyle(titleTextView);
        titleTextView.setTextColor(AppNavigation.getAppState().getSizeConfigA());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uid = bundle.getString("uid");
            notificationMessage = bundle.getInt("notification_message");
            // The extra holds an Object array, so each element is cast one by one into a typed
            // array.
            Object[] objs = (Object[]) bundle.getSerializable("policies");
            if (objs != null) {
                disclaimers = new EmailPolicyDisclaimer[objs.length];
                for (int i = 0; i < objs.length; i++) {
                    disclaimers[i] = (EmailPolicyDisclaimer) objs[i];
                }
            }
            this.checkedStates = new HashMap();
        }
        // An explicit uid extra takes precedence over the session's user id.
        if (uid == null && getUserSession() != null) {
            uid = getUserSession().getSettings().getUserId();
        }
        // Without a session the texts come from a background fetch; with one,
        // showDisclaimers(null) reads them from account preferences, first waiting for
        // cacheDisclaimers when the manager reports unaccepted disclaimers.
        if (getUserSession() == null) {
            loadDisclaimers();
        } else if (getAppInstance().getDisclaimerPolicies().hasUnacceptedDisclaimers(this, getUserSession(), disclaimers)) {
            getAppInstance().getDisclaimerPolicies().cacheDisclaimers(this, getUserSession(), new EmailPolicyManager.CompletionCallback() {
                public void onComplete() {
                    showDisclaimers(null);
                }
            });
        } else {
            showDisclaimers(null);
        }
        ((Button) findViewById(ViewIds.email_policy_submit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitChanges();
            }
        });
    }

    /**
     * Linear search for the entry in array with the same disclaimer id, version and type; returns
     * its content, or null when nothing matches.
     */
    public final String findMatchingText(EmailPolicyDisclaimer[] array, EmailPolicyDisclaimer disclaimer) {
        for (int i = 0; i < array.length; i++) {
            EmailPolicyDisclaimer disclaimer2 = array[i];
            if (disclaimer2.getDisclaimerId() == disclaimer.getDisclaimerId() && disclaimer2.getVersion() == disclaimer.getVersion() && disclaimer2.getDisclaimerType().equals(disclaimer.getDisclaimerType())) {
                return disclaimer2.getContent();
            }
        }
        return null;
    }

    /**
     * Counts one finished request; a failed one also sets sent. Only the last one reports, so the
     * outcome is shown once.
     */
    public final void requestDone(boolean failed) {
        boolean last;
        synchronized (this) {
            doneCount = doneCount + 1;
            if (failed) {
                sent = true;
            }
            last = doneCount == requestCount;
        }
        if (last) {
            checkCompletion();
        }
    }

    /**
     * Reads both counters under the lock on the UI thread. With all replies in and none failed it
     * calls showLoadError, which shows the saved message or finishes; with a failure it shows the
     * generic error dialog. Before the last reply nothing is shown.
     */
    public final void checkCompletion() {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean done;
                boolean failed;
                synchronized (EmailPolicyActivity.this) {
                    done = doneCount == requestCount;
                    failed = sent;
                }
                if (done && !failed) {
                    showLoadError();
                } else if (done && failed) {
                    showError(AbstractBaseApplication.resources.getString(StringRes.email_policy_error));
                }
            }
        });
    }

    /**
     * Splits checkedStates by the stored acceptance: a disclaimer whose getAccepted() is null goes
     * to grants, one with a stored value goes to revokes, and only when the checkbox value differs
     * from it. A never-accepted disclaimer left unchecked still differs (null versus false), so it
     * is sent as a grant carrying false. With both lists empty the activity just finishes.
     */
    public final void submitChanges() {
        List<PolicyAcceptance> grants = new ArrayList<PolicyAcceptance>();
        List<PolicyAcceptance> revokes = new ArrayList<PolicyAcceptance>();
        Iterator<Entry<EmailPolicyDisclaimer, Boolean>> iterator = checkedStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<EmailPolicyDisclaimer, Boolean> entry = iterator.next();
            EmailPolicyDisclaimer disclaimer = entry.getKey();
            Boolean newState = entry.getValue();
            if (disclaimer.getAccepted() != newState) {
                PolicyAcceptance acceptance = new PolicyAcceptance(newState, disclaimer.getDisclaimerId());
                if (disclaimer.getAccepted() == null) {
                    grants.add(acceptance);
                } else {
                    revokes.add(acceptance);
                }
            }
        }
        final PolicyApiClient service = getAppInstance().getDisclaimerPolicies().getService();
        final PolicyAcceptanceRequest a = grants.size() > 0 ? new PolicyAcceptanceRequest(uid, getAppInstance().getAppId(), grants.toArray(new PolicyAcceptance[grants.size()])) : null;
        final PolicyAcceptanceRequest d = revokes.size() > 0 ? new PolicyAcceptanceRequest(uid, getAppInstance().getAppId(), revokes.toArray(new PolicyAcceptance[revokes.size()])) : null;
        // onObject counts as success, onEmpty and onStatus count as failure, and onArray leaves
        // the counters untouched.
        final JsonResponseCallback callback = new JsonResponseCallback() {
            public void onEmpty() {
                requestDone(true);
            }

            public void onArray(JSONArray jSONArray) {
            }

            public void onObject(JSONObject jSONObject) {
                requestDone(false);
            }

            public void onStatus(int i) {
                requestDone(true);
            }
        };
        if (a == null && d == null) {
            finish();
        } else {
            // The requests are sent off the UI thread. requestCount is raised for every request
            // before any is sent, grants with false and revokes with true as the second argument.
            new AsyncTask() {
                public Object doInBackground(Object[] params) {
                    // Both increments happen before the first send: if a reply to the first
                    // request arrived while requestCount was still 1, requestDone would see 1 == 1
                    // and report before the second request was counted.
                    synchronized (EmailPolicyActivity.this) {
                        if (a != null) {
                            EmailPolicyActivity.this.requestCount = EmailPolicyActivity.this.requestCount + 1;
                        }
                        if (d != null) {
                            EmailPolicyActivity.this.requestCount = EmailPolicyActivity.this.requestCount + 1;
                        }
                    }
                    if (a != null) {
                        service.sendRequest(a, false, callback);
                    }
                    if (d != null) {
                        service.sendRequest(d, true, callback);
                    }
                    return null;
                }
            }.execute(new Object[0]);
        }
    }

    /**
     * Fetches disclaimers off the UI thread; showDisclaimers may be called from here because it
     * runs its view work through runOnUiThread.
     */
    public final void loadDisclaimers() {
        new AsyncTask<Void, Void, Void>() {
            public Void doInBackground(Void... params) {
                EmailPolicyDisclaimer[] loadedDisclaimers = getAppInstance().getDisclaimerPolicies().fetchDisclaimers();
                showDisclaimers(loadedDisclaimers);
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * When this activity is already finishing, the dialog is attached to the activity
     * AppNavigation reports as current; if that is null no dialog appears. Both the OK button and
     * any dismissal finish this activity.
     */
    public final void showError(String msg) {
        Activity activity;
        if (isFinishing()) {
            activity = AppNavigation.getCurrentActivity();
        } else {
            activity = this;
        }
        if (activity != null) {
            ThemedAlertDialog builder = new ThemedAlertDialog(activity);
            builder.setTitle(getString(StringRes.email_policy_title));
            builder.setMessage(msg);
            builder.setButton(-1, getString(StringRes.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EmailPolicyActivity.this.finish();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    EmailPolicyActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    public final void showLoadError() {
        // With a message resource, confirming it opens a second dialog with the saved text, whose
        // closing finishes the activity; with none, the activity finishes at once.
        if (this.notificationMessage != 0) {
            AppUtils.showSimpleConfirmDialog(this, StringRes.email_policy_title, this.notificationMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showError(getString(StringRes.email_policy_saved));
                    dialog.cancel();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Builds one checkbox per entry of disclaimers on the UI thread. globalDisclaimers is only
     * used without a session, as the source of texts matched by findMatchingText; with a session
     * the text comes from account preferences.
     */
    public final void showDisclaimers(EmailPolicyDisclaimer[] globalDisclaimers) {
        final EmailPolicyDisclaimer[] tempDisclaimers = globalDisclaimers;
        runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout container = (LinearLayout) EmailPolicyActivity.this.findViewById(ViewIds.email_policy_list);
                for (int i = 0; i < EmailPolicyActivity.this.disclaimers.length; i++) {
                    final EmailPolicyDisclaimer disclaimer = EmailPolicyActivity.this.disclaimers[i];
                    CheckBox agreementCheckBox = new CheckBox(EmailPolicyActivity.this);
                    String checkBoxText = null;
                    if (EmailPolicyActivity.this.getUserSession() != null) {
                        // The key joins the prefix with id, type and version without separators,
                        // e.g. id 7, type "promo" and version 2 give
                        // "email_policy_disclaimer_7promo2".
                        checkBoxText = new AccountPreferences(EmailPolicyActivity.this, EmailPolicyActivity.this.getUserSession() != null ? EmailPolicyActivity.this.getUserSession().getSettings() : null).getPrefs().getString(new StringBuilder("email_policy_disclaimer_").append(disclaimer.getDisclaimerId()).append(disclaimer.getDisclaimerType()).append(disclaimer.getVersion()).toString(), null);
                    } else {
                        checkBoxText = findMatchingText(tempDisclaimers, disclaimer);
                    }
                    agreementCheckBox.setText(checkBoxText);
                    agreementCheckBox.setTextColor(AppNavigation.getAppState().getSizeConfigA());
                    // Every box but the last gets 15 dp of bottom padding, e.g. 30 px at density
                    // 2.
                    if (i != EmailPolicyActivity.this.disclaimers.length - 1) {
                        agreementCheckBox.setPadding(0, 0, 0, (int) (AbstractBaseApplication.density * 15.0f));
                    }
                    // The listener is attached before the initial setChecked, so that call may
                    // fire it; the explicit put below records the value anyway, covering
                    // setChecked(false) on an unchecked box, which changes nothing and fires no
                    // listener.
                    agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            EmailPolicyActivity.this.checkedStates.put(disclaimer, isChecked);
                        }
                    });
                    if (disclaimer.getAccepted() != null) {
                        agreementCheckBox.setChecked(disclaimer.getAccepted());
                        EmailPolicyActivity.this.checkedStates.put(disclaimer, disclaimer.getAccepted());
                    } else {
                        agreementCheckBox.setChecked(false);
                        EmailPolicyActivity.this.checkedStates.put(disclaimer, Boolean.valueOf(false));
                    }
                    container.addView(agreementCheckBox);
                }
            }
        });
    }
}
