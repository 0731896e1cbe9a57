package com.veldefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import android.widget.EditText;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.ViewIds;

/**
 * Test support: starts the local servers and signs their login server's user in through the app's splash and login
 * screens, as a user does.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    /** Returns the screen that signing in opens (not yet started). */
    public static Intent demoUser() throws Exception {
        LoginActivity login = signIn();
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null ? next : shadowOf(login.getApplication()).getNextStartedActivity();
    }

    /** Signs the user in on the login screen; returns that screen once it has started the next one (left queued). */
    public static LoginActivity signIn() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("signin").toFile()).run(splash, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || shadowOf(login.getApplication()).peekNextStartedActivity() != null, 60000);
        return login;
    }

    /** Runs the main looper in steps until {@code done} holds or {@code millis} of real time have passed. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper in steps for {@code millis} of real time. */
    public static void settle(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    /** The shown view under {@code v} whose text is {@code text}, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * A finger's tap on the middle of {@code v}: down and up through its window, which hands them to whatever is
     * drawn there (a view laid out with no width, or under another, gets nothing).
     */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under {@code v} (itself included) of {@code type}, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The contrast of a text's colour with the screen drawn at its top left corner, what lies behind the text. */
    public static double contrast(TextView text) {
        View screen = text.getRootView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int back = drawn.getPixel(at[0] + 1, at[1] + 1);
        return ColorUtils.calculateContrast(ColorUtils.compositeColors(text.getCurrentTextColor(), back), back);
    }

    /** The texts of the shown text views under {@code v}, in layout order. */
    public static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }
}
