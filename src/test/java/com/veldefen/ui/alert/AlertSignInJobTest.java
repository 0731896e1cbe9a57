/*
 * Seeds the local alerts server with one stored alert for the demo user, signs in, and waits until
 * the app's open alert list holds it. Then it opens the alert manager and reads the first row's
 * description. Seeding comes before sign-in so the alert is already on the server when the app
 * first asks for it.
 */
package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AppEnvironment2;
import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/** An alert the user already has on the alerts server shows in the alert manager after sign-in (the alert sign-in and its refresh). */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertSignInJobTest {

    @Test
    public void storedAlertShowsAfterSignIn() throws Exception {
        // Reuses the running local servers if there are any, otherwise starts them.
        LocalServers servers = LocalServers.current() != null ? LocalServers.current() : LocalServers.start(0);
        MapObject stored = new MapObject(MapObjectTypes.ADD_ALERT);
        stored.putString(Fields.ALERT_CONDITION.ordinal(), "NT|" + (double) System.currentTimeMillis() + "|I|10|EURUSD|EURUSD|FX|<|1.071");
        servers.addAlert("00000000-0000-0000-0000-000000000001", stored);   // demo@localhost's user id

        SignedInApp.signIn();
        // The wait's result is not asserted; a timeout shows up as a count mismatch in the next
        // assertion.
        SignedInApp.waitFor(() -> !AppEnvironment2.getInstance().getCallback().getOpenOrders().isEmpty(), 20000);
        assertEquals(1, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());

        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        // findViewById returns the first matching view, so with one stored alert this is that
        // alert's row.
        TextView row = manager.findViewById(R.id.alertDescription);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("EURUSD: Bid <"));
    }
}
