package com.veldefen.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * The about screen: the app's name, its version and the copyright line of this year.
 */
public class AppAbout extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds4.activity_about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        TextView versionView = (TextView) findViewById(ViewIds.about_version);
        // A failed package lookup leaves version null, and null is formatted as an empty string.
        versionView.setText(getString(StringRes.about_version_format, version != null ? version : ""));

        TextView copyrightView = (TextView) findViewById(ViewIds.about_copyright);
        // The year comes from a Calendar in the device's default time zone and locale.
        copyrightView.setText(getString(StringRes.splash_year_format, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
