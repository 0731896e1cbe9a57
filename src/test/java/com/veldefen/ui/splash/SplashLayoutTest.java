/*
 * Inflates the splash and login layouts under the app theme and checks that each id the start
 * screens look up is present and of the expected widget type. It also checks that the splash's
 * year string keeps the year passed in, and that the login button shows its string resource.
 */
package com.veldefen.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * The layouts of the start screens hold the views, of the types, that SplashScreenActivity and
 * LoginActivity look up, and the splash's year line formats the year it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashLayoutTest {

    private View inflate(int layout) {
        // The test runs with a plain Application, so this wrapper is what puts the layouts under
        // the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.veldefen.stocks.R.style.AppTheme);
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void splashLayoutHoldsTheViewsTheSplashSizes() {
        View root = inflate(ResourceIds4.activity_splash);

        // findViewById returns null for a missing id, and null is never an instance of any type,
        // so this only asserts that the root id is present.
        assertTrue(root.findViewById(ViewIds.splash_root) instanceof View);
        assertTrue(root.findViewById(ViewIds.splash_image) instanceof ImageView);
        View textLayout = root.findViewById(ViewIds.splash_text_layout);
        assertTrue(textLayout instanceof RelativeLayout);
        // the splash sets a top margin through LinearLayout.LayoutParams
        assertTrue(textLayout.getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(root.findViewById(ViewIds.splash_primary_text) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.splash_secondary_text) instanceof TextView);
        assertTrue(root.findViewById(ViewIds.splash_year_text) instanceof TextView);

        // The format gets the year as a text argument. The check is only that the year appears in
        // the result, not where.
        String year = RuntimeEnvironment.getApplication().getString(StringRes.splash_year_format, "2026");
        assertTrue(year, year.contains("2026"));
    }

    @Test
    public void loginLayoutHoldsTheFormTheLoginScreenReads() {
        View root = inflate(ResourceIds4.activity_login);

        assertTrue(root.findViewById(ViewIds.username_input) instanceof EditText);
        assertTrue(root.findViewById(ViewIds.password_input) instanceof EditText);
        View button = root.findViewById(ViewIds.loginButton);
        assertTrue(button instanceof Button);
        // The button's text must equal the string resource itself, so changing either one alone
        // fails here.
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.login_button), ((Button) button).getText().toString());
    }
}
