/*
 * Decides when to offer a rate-the-app dialog, using counters kept in the private "APPRATER"
 * preferences, and builds that dialog. createRatingDialog counts each call, records the time of
 * the first one, and once both thresholds are met passes its own editor to buildRatingDialog. It
 * commits the counters before returning, whether or not a dialog was built. The dialog's buttons
 * later write to that same editor: rating or declining sets DONT_SHOW_AGAIN, and remind-later
 * resets the launch count.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

public abstract class RatingPrompt
{
    public static Dialog createRatingDialog(final Activity activity)
    {
        // A disabled flag returns null, so callers must accept a null dialog.
        if(!AbstractBaseApplication.resources.getBoolean(PrefKeys.rateAppEnabled))
        {
            return null;
        }

        final SharedPreferences prefs = activity.getSharedPreferences("APPRATER", Context.MODE_PRIVATE);
        // The opt-out check comes before any counter is touched, so after opting out the stored
        // counters stop changing.
        if (prefs.getBoolean("DONT_SHOW_AGAIN", false))
        {
            return null;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("LAUNCH_COUNT", 0) + 1;
        editor.putLong("LAUNCH_COUNT", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("DATE_FIRSTLAUNCH", 0);
        // A stored 0 means no first launch was recorded, so the first call stores the current
        // time.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("DATE_FIRSTLAUNCH", date_firstLaunch);
        }

        Dialog dialog = null;

        // Wait at least n days before opening
        final long DAYS_UNTIL_PROMPT = 7L;          // 7 days
        final long LAUNCHES_UNTIL_PROMPT = 21L;     // 21 launches
        // Both limits must hold: for example, the 21st call made on day 3 builds no dialog,
        // because 7 days is 604,800,000 ms after the first launch.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                dialog = buildRatingDialog(activity, editor);
            }
        }

        // The updated counters are committed even when no dialog is returned; the button handlers
        // commit their own changes later.
        editor.commit();

        return dialog;
    }

    /**
     * A null editor is allowed: the buttons then still act but remember nothing.
     */
    public static Dialog buildRatingDialog(final Activity activity, final SharedPreferences.Editor editor)
    {
        final Resources res = activity.getResources();

        final ThemedAlertDialog ratingDialog = new ThemedAlertDialog(activity);

        ratingDialog.setTitle(res.getString(StringRes.rateApp, AbstractBaseApplication.resources.getString(StringRes.appName)));
        ratingDialog.setMessage(res.getString(StringRes.rateAppMessage, AbstractBaseApplication.resources.getString(StringRes.appName)));

        ratingDialog.setButton
                (
                        DialogInterface.BUTTON_POSITIVE,
                        res.getString(StringRes.rateApp, AbstractBaseApplication.resources.getString(StringRes.appName)),
                        new Dialog.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (editor != null)
                                {
                                    editor.putBoolean("DONT_SHOW_AGAIN", true);
                                    editor.commit();
                                }
                                try
                                {
                                    ChartHost chartHost = AppEnvironment2.getInstance().getSession();
                                    // The store details URI uses the key of the current session as
                                    // its id. Without an app to handle it, a toast is shown
                                    // instead.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + chartHost.getKey())));
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(activity.getApplicationContext(), StringRes.storeNotAvailable, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                );

        ratingDialog.setButton(
                DialogInterface.BUTTON_NEUTRAL,
                res.getString(StringRes.remindLater, AbstractBaseApplication.resources.getString(StringRes.appName)),
                new Dialog.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (editor != null)
                        {
                            // Only the count is reset, and the first-launch date stays, so the
                            // 7-day limit is already met. The dialog therefore appears again after
                            // 21 more calls.
                            editor.putLong("LAUNCH_COUNT", 0);
                            editor.commit();
                        }
                    }
                }
        );

        ratingDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                res.getString(StringRes.noThanks, AbstractBaseApplication.resources.getString(StringRes.appName)),
                new Dialog.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (editor != null)
                        {
                            editor.putBoolean("DONT_SHOW_AGAIN", true);
                            editor.commit();
                        }
                    }
                }
        );

        return ratingDialog;

    }
}
