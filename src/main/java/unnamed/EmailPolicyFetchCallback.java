/*
 * Handles the reply to the account fetch started by an EmailPolicyFetchTask, reading everything it
 * needs from that task's final fields. A status code or an empty reply either finishes the task's
 * Activity or asks the manager to show policies with a null policy. A JSON object is parsed into
 * an EmailPolicy and handed to the manager, as null if parsing fails. Array replies are ignored.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailPolicyFetchCallback implements JsonResponseCallback
{
    public final EmailPolicyFetchTask task;

    public EmailPolicyFetchCallback(final EmailPolicyFetchTask task)
    {
        this.task = task;
    }

    @Override
    public void onStatus(final int statusCode)
    {
        // For example, with forceShow false and status 0, the manager gets a null policy and opens
        // the policy screen only if uid is non-null. The cast requires context to be an Activity.
        if (!task.forceShow && statusCode != 0)
        {
            ((Activity) task.context).finish();
        }
        else
        {
            task.manager.showPoliciesIfNeeded(null, task.application, task.context, task.messageId, task.disclaimerUpdated, task.uid, task.forceShow);
        }
    }

    @Override
    public void onEmpty()
    {
        // Unlike onStatus, without forceShow this finishes the Activity whatever the reply.
        if (!task.forceShow)
        {
            ((Activity) task.context).finish();
        }
        else
        {
            task.manager.showPoliciesIfNeeded(null, task.application, task.context, task.messageId, task.disclaimerUpdated, task.uid, task.forceShow);
        }
    }

    @Override
    public void onArray(final JSONArray jsonArray)
    {
    }

    @Override
    public void onObject(final JSONObject jsonObject)
    {
        EmailPolicy policy = null;
        try
        {
            final EmailOptInResponse fromJson = EmailOptInResponse.fromJson(jsonObject);
            if (fromJson != null)
            {
                policy = fromJson.getEmailPolicy();
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        // Runs even after a parse failure or a null response object, passing policy as null.
        task.manager.showPoliciesIfNeeded(policy, task.application, task.context, task.messageId, task.disclaimerUpdated, task.uid, task.forceShow);
    }
}
