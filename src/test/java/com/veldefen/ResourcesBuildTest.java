/*
 * Runs under Robolectric with a plain Application and checks that the app's package name and its
 * app_name string resolve through the generated R classes.
 */
package com.veldefen;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources that aapt built from res/ are the ones that Robolectric reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesBuildTest {

    @Test
    public void appResourcesResolveThroughGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.veldefen.stocks", context.getPackageName());
        // app_name must give the same string whether it is looked up through com.veldefen.stocks.R
        // or through com.veldefen.R.
        assertEquals(context.getString(com.veldefen.stocks.R.string.app_name), context.getString(com.veldefen.R.string.app_name));
    }
}
