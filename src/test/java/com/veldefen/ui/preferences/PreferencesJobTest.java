package com.veldefen.ui.preferences;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.veldefen.start.AppStart;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppPreferences2;
import unnamed.ViewIds;

/**
 * Choosing streaming quotes in the settings (the signed-in session starts polling) stores the streaming mode in
 * the user's settings (polling and automatic off) and switches the quote session to streaming.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesJobTest {

    @Test
    public void streamingChoiceIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("prefs").toFile())
                .run(new Intent().setClassName(app, "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the sign-in starts counts
        }
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null, 60000);

        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class,
                new Intent(app, AppPreferences.class)).setup().get();
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.streamingPref) {
                position = i;
            }
        }
        assertTrue("the settings list the streaming choice", position >= 0);
        list.performItemClick(rows.getView(position, null, list), position, rows.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.streamingPref.isChecked());
        assertEquals(false, screen.pollingPref.isChecked());
        android.content.SharedPreferences saved = new AppPreferences2(screen, screen.getServices().getSettings()).getPrefs();
        assertTrue(saved.getBoolean("COMMUNICATION_STREAMING", false));
        assertEquals(false, saved.getBoolean("COMMUNICATION_POLLING", true));
        waitFor(() -> screen.getServices().getGlobalState().getSessionStatus() == 1, 10000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // the main looper's clock is Robolectric's: the steps count real time (Thread.sleep) for the app's threads
        boolean met = condition.getAsBoolean();
        for (long waited = 0; !met && waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }
}
