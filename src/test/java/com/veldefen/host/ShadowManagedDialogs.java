package com.veldefen.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Part of the Robolectric host, not of the app: Robolectric's showDialog asks only onCreateDialog(int), where
 * Android's Activity.showDialog asks onCreateDialog(int, Bundle) (whose default hands on to the other). The app's
 * screens make their managed dialogs (the push dialog 4, BaseActivity) in the two-argument form, so with this shadow
 * showDialog runs Android's own code. It keeps ShadowTabChildActivity's parent; {@link Group} is the same for the tab
 * screen (an ActivityGroup), whose current activity its LocalActivityManager answers, as on Android.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowTabChildActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return Reflector.reflector(ActivityShowDialog.class, real).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface ActivityShowDialog {
        @Direct
        boolean showDialog(int id, Bundle args);
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowManagedDialogs {
    }
}
