/*
 * Bundles an activity, an intent and options so that launch can start the next screen, optionally
 * for a result, finish the current activity before or after the start, and override the transition
 * animation. Each shorter constructor fills in defaults and chains down to the seven-argument one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher
{

    public final Activity activity;
    public final Intent intent;
    public final int enterAnim;
    public final int exitAnim;
    public final boolean finishOnStart;
    public final boolean finishFirst;
    public final Integer requestCode;

    /**
     * Defaults are enter animation 0, exit animation AnimRes.default_exit, finish the current
     * activity after the start, and no request code.
     */
    public ActivityLauncher(Activity activity, Intent intent)
    {
        this(activity, intent, 0, AnimRes.default_exit);
    }

    public ActivityLauncher(Activity activity, Intent intent, int enterAnim, int exitAnim)
    {
        this(activity, intent, enterAnim, exitAnim, true);
    }

    public ActivityLauncher(Activity activity, Intent intent, int enterAnim, int exitAnim, boolean finishOnStart)
    {
        this(activity, intent, enterAnim, exitAnim, finishOnStart, false);
    }

    public ActivityLauncher(Activity activity, Intent intent, int enterAnim, int exitAnim, boolean finishOnStart, boolean finishFirst)
    {
        this(activity, intent, enterAnim, exitAnim, finishOnStart, finishFirst, null);
    }

    public ActivityLauncher(Activity activity, Intent intent, int enterAnim, int exitAnim, boolean finishOnStart, boolean finishFirst, Integer requestCode)
    {
        this.activity = activity;
        this.intent = intent;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.finishOnStart = finishOnStart;
        this.finishFirst = finishFirst;
        this.requestCode = requestCode;
    }

    /**
     * Uses the same animation defaults, but the caller chooses whether the current activity
     * finishes.
     */
    public ActivityLauncher(Activity activity, Intent intent, boolean finishOnStart)
    {
        this(activity, intent, 0, AnimRes.default_exit, finishOnStart);
    }

    public final void launch()
    {
        // A null intent starts nothing and only finishes the activity when asked; the animation
        // override below still applies.
        if(intent == null)
        {
            if(finishOnStart)
            {
                activity.finish();
            }
        }
        else
        {
            // finishFirst sets the order: when it is set, finish runs before the start, otherwise
            // after it.
            if(finishOnStart && finishFirst)
            {
                activity.finish();
            }

            // A null request code means no result is expected; any Integer, including 0, goes
            // through startActivityForResult.
            if(requestCode == null)
            {
                activity.startActivity(intent);
            }
            else
            {
                activity.startActivityForResult(intent, requestCode);
            }

            if(finishOnStart && !finishFirst)
            {
                activity.finish();
            }
        }

        // The override is skipped only when both ids are 0; one non-zero id is enough to pass
        // both.
        if(enterAnim != 0 || exitAnim != 0)
        {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
