/*
 * Decides when to show email policy disclaimers and keeps their texts in account preferences.
 * checkAndFetch starts an EmailPolicyFetchTask, whose callback calls showPoliciesIfNeeded. That
 * method queues the policy screen as the application's pending navigation instead of starting it
 * directly. cacheDisclaimers fetches disclaimers on the session's executor and stores each text
 * under a key built from its id, type and version. hasUnacceptedDisclaimers checks an array
 * against those same keys.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.emailpolicy.EmailPolicyActivity;

public class EmailPolicyManager
{
    public PolicyApiClient service;
    /**
     * Last array returned by fetchDisclaimers; null until the first fetch.
     */
    public EmailPolicyDisclaimer[] disclaimers;

    public EmailPolicyManager(final PolicyApiClient service)
    {
        this.service = service;
    }

    public PolicyApiClient getService()
    {
        return this.service;
    }

    /**
     * With a null policy, the screen opens without policies only when s is non-null. With a
     * policy, it opens when any disclaimer has no accepted value or disclaimerUpdated is true.
     * Otherwise nothing happens.
     */
    public final void showPoliciesIfNeeded(final EmailPolicy policy, final AbstractBaseApplication application, final Context context, final int messageId, final boolean disclaimerUpdated, final String s, final boolean forceShow)
    {
        if (policy == null)
        {
            if (s != null)
            {
                this.launchPolicyActivity(application, context, messageId, disclaimerUpdated, s, null);
            }
        }
        else if (this.hasUnsignedDisclaimer(policy) || disclaimerUpdated)
        {
            this.launchPolicyActivity(application, context, messageId, disclaimerUpdated, s, policy);
        }
    }

    /**
     * Stops at the first disclaimer whose getAccepted is null; an empty policy list gives false.
     */
    public final boolean hasUnsignedDisclaimer(final EmailPolicy emailPolicy)
    {
        for (final EmailPolicyDisclaimer disclaimer : emailPolicy.getPolicies())
        {
            if (disclaimer.getAccepted() == null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The uid and policies extras are added only when non-null, and the cast requires context to
     * be an Activity.
     */
    public final void launchPolicyActivity(final AbstractBaseApplication application, final Context context, final int messageId, final boolean disclaimerUpdated, final String uid, final EmailPolicy emailPolicy)
    {
        final Intent intent = new Intent();
        intent.setClass(context, EmailPolicyActivity.class);
        intent.putExtra("notification_message", messageId);
        if (uid != null)
        {
            intent.putExtra("uid", uid);
        }
        intent.putExtra("disclaimer_updated", disclaimerUpdated);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the policy activity by clearing
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (emailPolicy != null)
        {
            intent.putExtra("policies", emailPolicy.getPolicies());
        }
        application.setPendingNavigation(new ActivityLauncher((Activity) context, intent, 0, AnimRes.enter, false, false, 1));
    }

    /**
     * Without a service, no fetch starts and no callback runs.
     */
    public void checkAndFetch(final AbstractBaseApplication application, final Context context, final int messageId, final boolean disclaimerUpdated, final String uid, final boolean forceShow)
    {
        if (this.service == null)
        {
            return;
        }
        new EmailPolicyFetchTask(this, uid, application, context, messageId, disclaimerUpdated, forceShow).execute();
    }

    public EmailPolicyDisclaimer[] fetchDisclaimers()
    {
        // Stores the result in disclaimers and returns it, so a null result also overwrites the
        // field.
        return this.disclaimers = this.service.fetchDisclaimers(null, AppNavigation.languageCode);
    }

    public boolean hasUnacceptedDisclaimers(final Context context, final BaseTradingSession baseTradingSession, final EmailPolicyDisclaimer[] array)
    {
        final AccountPreferences preferences = new AccountPreferences(context, baseTradingSession.getSettings());
        boolean b = false;
        for (int i = 0; i < array.length; ++i)
        {
            final EmailPolicyDisclaimer emailPolicyDisclaimer = array[i];
            // Uses the same key as cacheDisclaimers: id 7, type A and version 3 give
            // email_policy_disclaimer_7A3. True as soon as any key is missing; an empty array
            // gives false.
            if (preferences.getPrefs().getString("email_policy_disclaimer_" + emailPolicyDisclaimer.getDisclaimerId() + emailPolicyDisclaimer.getDisclaimerType() + emailPolicyDisclaimer.getVersion(), null) == null)
            {
                b = true;
                break;
            }
        }
        return b;
    }

    public void cacheDisclaimers(final Context context, final BaseTradingSession baseTradingSession, final CompletionCallback completionCallback)
    {
        baseTradingSession.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A null result stores nothing and skips the callback.
                final EmailPolicyDisclaimer[] disclaimers = fetchDisclaimers();
                if (disclaimers != null)
                {
                    final SharedPreferences.Editor edit = new AccountPreferences(context, baseTradingSession.getSettings()).getPrefs().edit();
                    for (int i = 0; i < disclaimers.length; ++i)
                    {
                        edit.putString("email_policy_disclaimer_" + disclaimers[i].getDisclaimerId() + disclaimers[i].getDisclaimerType() + disclaimers[i].getVersion(), disclaimers[i].getContent());
                    }
                    // commit blocks until written, here on the session's executor thread.
                    edit.commit();
                    if (completionCallback != null)
                    {
                        // Called on the executor thread, only after the texts are committed.
                        completionCallback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Notified after cacheDisclaimers has stored the fetched disclaimers.
     */
    public interface CompletionCallback
    {
        void onComplete();
    }
}
