package com.veldefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.LocalServers;
import unnamed.LoadingDialog;
import unnamed.ViewIds;

/**
 * Starts one of the app's activities under Robolectric as the app would: the real Application (from the manifest)
 * is already created by the runner; the local stand-ins of the app's servers (stubs/server, LocalServers) start on
 * this machine and the app's own server setting is pointed at them; then the activity is driven to resumed, the main
 * looper runs, and each activity that the screen starts in turn is followed. For each screen, and a dialog that it
 * shows, it prints the visible view tree and writes a PNG. With -Dstart.login=USER:PASSWORD the login screen signs in
 * (see signIn), so a run can reach the app's tab screen with a loaded session.
 */
public final class AppStart {

    /** How long the main looper runs on each screen, so that what the screen posts (timers, loads) follows. */
    static final Duration SETTLE = Duration.ofSeconds(10);

    /**
     * How long, in real time, a screen may wait for the work it runs on background threads (the configuration and
     * licence requests go to the local servers on the app's executor) before its result is taken as it stands:
     * -Dstart.wait, in seconds.
     */
    static final long WAIT_MILLIS = Long.getLong("start.wait", 60L) * 1000L;

    /** -Dstart.tab: the tab of the tab screen to open (its label or key), none by default. */
    static final String TAB = System.getProperty("start.tab", "");

    /** The main looper's step while waiting for background work. */
    private static final Duration STEP = Duration.ofMillis(100);

    private final PrintStream out;
    private final File pngDir;
    private final List<Activity> shown = new ArrayList<>();

    public AppStart(PrintStream out, File pngDir) {
        this.out = out;
        this.pngDir = pngDir;
    }

    /** Launches {@code intent}, then follows each activity it starts, at most {@code hops} more. */
    public List<Activity> run(Intent intent, int hops) throws IOException {
        LocalServers servers = LocalServers.current() != null ? LocalServers.current() : LocalServers.start(0);
        hostChildActivities();
        out.println("== servers on " + servers.balancerUrl());
        for (int i = 0; intent != null && i <= hops; i++) {
            Activity activity = launch(intent);
            shown.add(activity);
            print(activity);
            writePng(activity.getWindow().getDecorView(),
                    new File(pngDir, (i + 1) + "-" + activity.getClass().getSimpleName() + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.println("== dialog over " + activity.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView(), "");
                writePng(dialog.getWindow().getDecorView(), new File(pngDir, (i + 1) + "-dialog.png"));
            }
            if (activity instanceof EditableTabActivity && !TAB.isEmpty()) {
                openTab((EditableTabActivity) activity, i + 1);
            }
            intent = nextStarted(activity);
        }
        return shown;
    }

    /** The next activity that the screen started (see startedNext), or null. */
    private Intent nextStarted(Activity activity) {
        startedNext(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * With -Dstart.tab=NAME (a tab's label as shown, or its key), the tab screen's tab is tapped as a user taps it,
     * and the screen that it opens in the tab screen is printed and drawn.
     */
    private void openTab(EditableTabActivity tabScreen, int step) throws IOException {
        View indicator = tabIndicator(tabScreen.getTabHost(), TAB);
        if (indicator == null) {
            out.println("== no tab named " + TAB);
            return;
        }
        if (!indicator.isShown()) {
            // the tab sits in a further row of indicators: the user opens the drawer that holds them
            EditableTabHost.getDrawer(tabScreen.getTabHost()).open();
            out.println("== drawer of tabs opened");
        }
        indicator.performClick();
        settle(tabScreen);
        Activity child = tabScreen.getLocalActivityManager().getCurrentActivity();
        if (child == null) {
            out.println("== tab " + TAB + " opened no screen");
            return;
        }
        shown.add(child);
        out.println("== tab " + TAB + ":");
        print(child);
        writePng(tabScreen.getWindow().getDecorView(),
                new File(pngDir, step + "-tab-" + child.getClass().getSimpleName() + ".png"));
    }

    /** The tab indicator whose label (#tabLabel) or tab key is {@code name}. */
    private static View tabIndicator(EditableTabHost host, String name) {
        for (Object spec : EditableTabHost.getTabs(host)) {
            View indicator = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec);
            TextView label = indicator.findViewById(ViewIds.tabLabel);
            if (name.equals(((EditableTabHost.TabSpec) spec).getTag())
                    || label != null && name.contentEquals(label.getText())) {
                return indicator;
            }
        }
        return null;
    }

    /**
     * Lets a screen start child activities in its own window (LocalActivityManager, as the app's tab screen
     * EditableTabActivity does): under Robolectric the ActivityThread has no system context, which Android 15's
     * launch reads only for the SDK-sandbox check when the flag sandbox_activity_sdk_based_context is on, so
     * that host flag is switched off here; the app's launch path is otherwise unchanged.
     */
    static void hostChildActivities() {
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        if (!(flags instanceof FakeFeatureFlagsImpl)) {
            FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
            fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
        }
    }

    private Activity launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("no activity named in " + intent);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no such activity: " + component.getClassName(), e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        signIn(activity);
        settle(activity);
        return activity;
    }

    /**
     * With -Dstart.login=USER:PASSWORD (e.g. demo@localhost:demo, the local login server's user), the login screen
     * is filled in and its sign-in button pressed, as a user would, so the run goes on to the screen that the
     * signed-in session opens.
     */
    private void signIn(Activity activity) {
        String login = System.getProperty("start.login", "");
        int colon = login.indexOf(':');
        if (colon > 0 && activity instanceof LoginActivity) {
            ((EditText) activity.findViewById(ViewIds.username_input)).setText(login.substring(0, colon));
            ((EditText) activity.findViewById(ViewIds.password_input)).setText(login.substring(colon + 1));
            activity.findViewById(ViewIds.loginButton).performClick();
            // the sign-in runs on the app's executor while its progress dialog shows
            long deadline = System.currentTimeMillis() + WAIT_MILLIS;
            while (ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing()
                    && !startedNext(activity) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(STEP);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Runs the main looper for SETTLE, then on, in steps, while the screen has started nothing and is not finishing,
     * until WAIT_MILLIS of real time have passed: results that background threads post to the main looper are
     * handled as they arrive.
     */
    private void settle(Activity activity) {
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        Duration ran = Duration.ZERO;
        while (ran.compareTo(SETTLE) < 0
                || (!startedNext(activity) && !activity.isFinishing() && !dialogShowing()
                        && System.currentTimeMillis() < deadline)) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            ran = ran.plus(STEP);
            if (ran.compareTo(SETTLE) >= 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * A dialog waits for the user: the screen has shown what it leads to. The app's own progress dialog
     * (LoadingDialog) waits for the app's work, not for the user.
     */
    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof LoadingDialog);
    }

    /**
     * Whether the screen started an activity of the app. A request to the system before it (an intent that names no
     * activity, such as the tab screen's notification-permission request) is no next screen: printed, passed over.
     */
    private boolean startedNext(Activity activity) {
        return startedApp(shadowOf(activity)) || startedApp(shadowOf(activity.getApplication()));
    }

    private boolean startedApp(ShadowContextWrapper starter) {
        Intent next;
        while ((next = starter.peekNextStartedActivity()) != null && next.getComponent() == null) {
            out.println("== system request: " + starter.getNextStartedActivity().getAction());
        }
        return next != null;
    }

    private void print(Activity activity) {
        out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "");
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private void writePng(View root, File file) throws IOException {
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("   -> " + file);
    }
}
