package com.veldefen.ui.preferences;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.veldefen.start.AppStart;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DefaultChartPreferences;
import unnamed.ViewIds;

/**
 * The default chart settings screen offers the chart types of the served chart database; the chart type picked
 * is saved on leaving as the default chart that a chart without saved settings loads (ChartLoadTask reads
 * DefaultChartPreferences.getDefaultChartSettings).
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class DefaultChartSettingsPreferencesTest {

    @Test
    public void pickedChartTypeIsSavedAsTheDefaultChart() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        Activity first = new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("defaultchart").toFile()).run(splash, 0).get(0);
        Intent next = shadowOf(first.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                next != null ? next : shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(login.getApplication()).getNextStartedActivity());
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();

        DefaultChartSettingsPreferences screen =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().get();
        waitFor(() -> screen.chartTypeFactories);
        assertTrue("chart types offered", screen.chartTypePreference.getEntries().length >= 5);

        // the "Time period" row: "1 month" is chosen in its list; the row and the time scale it sets show their labels
        ListView rows = screen.getListView();
        int period = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == screen.timePeriodPreference) {
                period = i;
            }
        }
        rows.performItemClick(rows.getAdapter().getView(period, null, rows), period, period);
        shadowOf(Looper.getMainLooper()).idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("1 month", ((TextView) periods.getAdapter().getView(2, null, periods)).getText().toString());
        periods.performItemClick(periods.getAdapter().getView(2, null, periods), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 month", summary(rows, period));
        assertEquals("4 hours", summary(rows, period + 1));

        // "1" is the line chart (NDChartType.LINE_CHART), as the list's entry value.
        screen.chartTypePreference.getOnPreferenceChangeListener().onPreferenceChange(screen.chartTypePreference, "1");
        screen.onBackPressed();
        // A signed-in user is asked whether to restart with the login configuration or to save: save.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DefaultChartPreferences saved = new DefaultChartPreferences(app, app.getCurrentSession().getSettings());
        String chart = waitFor(saved::getDefaultChartSettings);
        assertNotNull("the default chart is saved", chart);
        assertTrue(chart, chart.contains("<chart"));
    }

    private static String summary(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(android.R.id.summary))
                .getText().toString();
    }

    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return v;
    }
}
