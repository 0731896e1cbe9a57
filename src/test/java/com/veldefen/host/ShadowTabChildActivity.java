package com.veldefen.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the Robolectric host, not of the app: Robolectric's ShadowActivity answers getParent() from a field of
 * its own that only ShadowActivity.setParent fills, so an activity that an ActivityGroup's LocalActivityManager
 * starts (the app's tab screens inside EditableTabActivity) sees no parent. This shadow answers the parent that
 * Activity.attach set, as Android does, when none was set through the shadow.
 */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
    }
}
