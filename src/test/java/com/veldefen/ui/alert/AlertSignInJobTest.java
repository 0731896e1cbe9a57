package com.veldefen.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AppEnvironment2;
import unnamed.MapObject;
import unnamed.ViewIds;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/** An alert the user already has on the alerts server shows in the alert manager after sign-in (the alert sign-in and its refresh). */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertSignInJobTest {

    @Test
    public void storedAlertShowsAfterSignIn() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        LocalServers servers = LocalServers.current() != null ? LocalServers.current() : LocalServers.start(0);
        MapObject stored = new MapObject(MapObjectTypes.ADD_ALERT);
        stored.putString(Fields.ALERT_CONDITION.ordinal(), "NT|" + (double) System.currentTimeMillis() + "|I|10|EURUSD|EURUSD|FX|<|1.071");
        servers.addAlert("00000000-0000-0000-0000-000000000001", stored);   // demo@localhost's user id

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = null;
        for (long end = System.currentTimeMillis() + 60000; toLogin == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toLogin = shadowOf(splash).getNextStartedActivity();
            toLogin = toLogin != null ? toLogin : shadowOf(app).getNextStartedActivity();
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        for (long end = System.currentTimeMillis() + 60000; app.getCurrentSession() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        for (long end = System.currentTimeMillis() + 20000;
             AppEnvironment2.getInstance().getCallback().getOpenOrders().isEmpty() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertEquals(1, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());

        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        settle(1000);
        TextView row = manager.findViewById(R.id.alertDescription);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("EURUSD: Bid <"));
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
