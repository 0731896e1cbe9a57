/*
 * Carries the arguments of one policy check into a background fetch. doInBackground calls the
 * manager's service with the uid, the application's app id and a callback built on this task, then
 * returns the fetched policy or null. The callback reads the task's final fields, so every field
 * is set in the constructor before execute runs.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.veldefen.ui.AbstractBaseApplication;

public class EmailPolicyFetchTask extends AsyncTask<String, Void, EmailPolicy>
{
    public final String uid;
    public final EmailPolicyManager manager;
    public final AbstractBaseApplication application;
    public final Context context;
    public final int messageId;
    public final boolean disclaimerUpdated;
    public final boolean forceShow;

    public EmailPolicyFetchTask(final EmailPolicyManager manager, final String uid, final AbstractBaseApplication application, final Context context, final int messageId, final boolean disclaimerUpdated, final boolean forceShow)
    {
        this.manager = manager;
        this.uid = uid;
        this.application = application;
        this.context = context;
        this.messageId = messageId;
        this.disclaimerUpdated = disclaimerUpdated;
        this.forceShow = forceShow;
    }

    @Override
    public EmailPolicy doInBackground(final String... array)
    {
        // The callback handles the reply's status, empty, array or object outcome; the returned
        // response, when non-null, supplies the policy returned here.
        final EmailOptInResponse fetchAccount = this.manager.getService().fetchAccount(uid, application.getAppId(), new EmailPolicyFetchCallback(this));
        if (fetchAccount != null)
        {
            return fetchAccount.getEmailPolicy();
        }
        return null;
    }

    @Override
    public void onPostExecute(final EmailPolicy result)
    {
        super.onPostExecute(result);
    }
}
