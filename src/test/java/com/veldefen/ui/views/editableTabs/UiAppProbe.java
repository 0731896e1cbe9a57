package com.veldefen.ui.views.editableTabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import com.veldefen.ui.LoginActivity;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/** uiapp probe (temporary, not a test): signs in, then starts -Dstart.activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {com.veldefen.host.ShadowTabChildActivity.class, com.veldefen.host.ShadowSdkSandboxActivityAuthority.class})
public class UiAppProbe {
    @Test
    public void probe() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        File pngs = new File(System.getProperty("start.out", "/tmp/uiapp-out"));
        List<Activity> shown = new AppStart(new PrintStream(OutputStream.nullOutputStream()), pngs).run(splash, 1);
        LoginActivity login = (LoginActivity) shown.get(1);
        if (!Boolean.parseBoolean(System.getProperty("probe.login", "true"))) {
            com.android.sdksandbox.flags.FakeFeatureFlagsImpl ff = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                    (com.android.sdksandbox.flags.FeatureFlags) org.robolectric.util.ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS"));
            ff.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", ff);
            Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("start.activity"));
            new AppStart(System.out, pngs).run(i, Integer.getInteger("start.hops", 0));
            return;
        }
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(login.getApplication()).getNextStartedActivity();
            }
        }
        System.out.println("== after login: " + next);
        String activity = System.getProperty("start.activity");
        if (activity != null && !activity.isEmpty()) {
            next = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
            String extras = System.getProperty("start.extras", "");
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    next.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        com.veldefen.ui.AbstractBaseApplication app = (com.veldefen.ui.AbstractBaseApplication) RuntimeEnvironment.getApplication();
        System.out.println("== session " + app.getCurrentSession());
        if (app.getCurrentSession() != null) {
            for (Object o : app.getCurrentSession().getProviderRegistry().getTabs()) {
                TabItem t = (TabItem) o;
                System.out.println("== tab " + t.getKey() + " / " + t.getName() + " visible=" + t.isVisible() + " " + t.getClass().getSimpleName());
            }
        }
        if (Boolean.getBoolean("probe.ctx")) {
            com.android.sdksandbox.flags.FakeFeatureFlagsImpl ff = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                    (com.android.sdksandbox.flags.FeatureFlags) org.robolectric.util.ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS"));
            ff.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", ff);
        }
        String many = System.getProperty("probe.many");
        if (many != null) {
            for (String a : many.split(",")) {
                try {
                    Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), a);
                    List<Activity> s = new AppStart(System.out, pngs).run(i, 0);
                    System.out.println("== RESULT " + a + " OK finishing=" + s.get(0).isFinishing());
                } catch (Throwable t) {
                    Throwable c = t;
                    while (c.getCause() != null) c = c.getCause();
                    StackTraceElement where = null;
                    for (StackTraceElement e : c.getStackTrace()) {
                        if (e.getClassName().startsWith("com.veldefen") || e.getClassName().startsWith("unnamed")) { where = e; break; }
                    }
                    System.out.println("== RESULT " + a + " FAIL " + c + " at " + where);
                }
            }
            return;
        }
        if (Boolean.getBoolean("probe.run")) {
            List<Activity> s = new AppStart(System.out, pngs).run(next, Integer.getInteger("start.hops", 0));
            if (s.get(0) instanceof android.app.ActivityGroup) {
                Activity cur = ((android.app.ActivityGroup) s.get(0)).getLocalActivityManager().getCurrentActivity();
                System.out.println("== current " + cur + " finishing=" + (cur != null && cur.isFinishing()) + " tag=" + ((EditableTabActivity) s.get(0)).getTabHost().getCurrentTabTag());
                if (cur instanceof com.veldefen.ui.quotelist.AbstractQuoteListActivity) {
                    System.out.println("== workspace " + ((com.veldefen.ui.quotelist.AbstractQuoteListActivity) cur).getWorkspace());
                    System.out.println("== lotsize unset " + app.isDefaultLotSizeUnset() + " parent=" + cur.getParent()
                            + " find=" + app.getCurrentSession().getAppConfig().findWorkspace("FX") + " usersession=" + ((com.veldefen.ui.BaseActivity) cur).getUserSession());
                }
            }
        }
    }
}
