package com.veldefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ChartView;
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
        return contrast(text, 1, 1);
    }

    /**
     * The contrast of a text's colour (its words' own colour where a span gives them one) with the screen drawn at
     * ({@code x}, {@code y}) inside the text's view, what lies behind the text there.
     */
    public static double contrast(TextView text, int x, int y) {
        Bitmap drawn = draw(text.getRootView());
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int back = drawn.getPixel(at[0] + x, at[1] + y);
        int color = text.getCurrentTextColor();
        if (text.getText() instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                color = span.getForegroundColor();
            }
        }
        return ColorUtils.calculateContrast(ColorUtils.compositeColors(color, back), back);
    }

    /** The screen as it is drawn now. */
    public static Bitmap draw(View screen) {
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        return drawn;
    }

    /**
     * The chart of {@code view} as it draws a frame; the texts it draws go into {@code texts} with their colours, each
     * without a parenthesised tail (a line's label, "L1 (its price)", is L1).
     */
    public static Bitmap drawChart(ChartView view, Map<String, Integer> texts) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(drawn) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text.replaceAll(" \\(.*", ""), paint.getColor());
                super.drawText(text, x, y, paint);
            }
        });
        return drawn;
    }

    /** Announces the view's surface again whenever the view's size changes. */
    private static final View.OnLayoutChangeListener RESIZED = (v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
        if (r - l != oldR - oldL || b - t != oldB - oldT) {
            ((SurfaceHolder.Callback) v).surfaceChanged(((SurfaceView) v).getHolder(), 0, r - l, b - t);
        }
    };

    /**
     * Sizes the surface of {@code view} (which takes its own surface's callbacks) as a device does once the screen's
     * layout has settled, the brief messages above it (the feed's "connected") gone: at the view's size, and again on
     * each change of that size (Robolectric's host announces no surface).
     */
    public static void sizeSurface(SurfaceView view) throws InterruptedException {
        View messages = view.getRootView().findViewById(ViewIds.information_messages);
        waitFor(() -> messages == null || !messages.isShown(), 10000);
        shadowOf(Looper.getMainLooper()).idle();
        view.removeOnLayoutChangeListener(RESIZED);
        view.addOnLayoutChangeListener(RESIZED);
        ((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
    }

    /** The user picks the skin named {@code name} in Settings. */
    public static void pickSkin(String name) throws InterruptedException {
        pickSkin(Robolectric.buildActivity(AppPreferences.class,
                new Intent(RuntimeEnvironment.getApplication(), AppPreferences.class)).setup().get(), name);
    }

    /** The user picks the skin named {@code name} on the Settings screen {@code settings}. */
    public static void pickSkin(AppPreferences settings, String name) throws InterruptedException {
        ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == settings.findPreference("listTheme")) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
            }
        }
        ListView skins = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < skins.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(skins.getAdapter().getItem(i)))) {
                skins.performItemClick(skins.getChildAt(i), i, i);
            }
        }
        settle(1000);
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
