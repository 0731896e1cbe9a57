package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * A task started from a screen: a loading dialog with getProgressMessage() stays up while
 * performTask runs in the background, and the outcome goes to onTaskFinished on the UI thread.
 * Subclasses report back through showMessage, showError and showChoices; a picked choice comes
 * back through onChoiceSelected.
 */
public abstract class ProgressTask extends AbstractAsyncTask {

    public final Activity activity;
    public LoadingDialog progressDialog;

    public ProgressTask(Activity activity) {
        this.activity = activity;
    }

    public abstract Object performTask(Startable api) throws IOException, JSONException;

    public abstract void onTaskFinished(Exception e, Object result);

    public abstract String getProgressMessage();

    public abstract void onChoiceSelected(String choice);

    @Override
    public Object runInBackground(Startable startable) throws IOException, JSONException {
        return performTask(startable);
    }

    @Override
    public void onBeforeRun() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(getProgressMessage());
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Called when the run has ended, with its result or its error. */
    @Override
    public void onFailure(Exception error, Object result) {
        onTaskFinished(error, result);
    }

    @Override
    public void onCancelled(Exception error, Object result) {
        onTaskFinished(error, result);
    }

    @Override
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public final void executeOn(Executor executor) {
        start(executor);
    }

    public final AbstractBaseApplication getBaseApplication() {
        return (AbstractBaseApplication) activity.getApplication();
    }

    public final BaseTradingSession getSession() {
        return getBaseApplication().getCurrentSession();
    }

    /** Shows the message; with closeScreen the screen that started the task is closed as well. */
    public void showMessage(String message, boolean closeScreen) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        if (closeScreen) {
            activity.finish();
        }
    }

    public void showError(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Lets the user pick one of the choices; the pick goes to onChoiceSelected. */
    public void showChoices(final CharSequence[] choices) {
        new AlertDialog.Builder(activity)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onChoiceSelected(choices[which].toString());
                    }
                })
                .show();
    }
}
