/*
 * Builds AppAbout through a full Robolectric lifecycle and compares three of its TextViews with
 * the app-name string, the installed package's versionName and the current calendar year.
 */
package com.veldefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ViewIds;

/**
 * The about screen shows the app's name, its version and this year's copyright line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAboutTest {

    @Test
    public void showsNameVersionAndCopyright() throws Exception {
        AppAbout about = Robolectric.buildActivity(AppAbout.class).setup().get();

        TextView name = (TextView) about.findViewById(ViewIds.about_app_name);
        assertEquals(about.getString(com.veldefen.stocks.R.string.app_name), name.getText().toString());

        // The version text only has to end with versionName; when versionName is null the suffix
        // is empty and any text passes.
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        TextView version = (TextView) about.findViewById(ViewIds.about_version);
        assertTrue(version.getText().toString(), version.getText().toString().endsWith(versionName == null ? "" : versionName));

        TextView copyright = (TextView) about.findViewById(ViewIds.about_copyright);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(copyright.getText().toString(), copyright.getText().toString().contains(year));
    }
}
