/*
 * Sets up the app context and a signed-in account key, then stores one legacy alert as a
 * Base64-serialized list under the account key followed by PUSH_LAST_30_DAYS. It then runs
 * PushRequests.syncAlerts. The alert must appear among the pending items of AppEnvironment2, and
 * the stored entry must be gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import veldefen.alerts.map.Fields;

/** Syncing the push alerts takes over the alerts that an older version kept in its thirty-day store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRequestsTest {

    /**
     * Resets the static state the test sets, so later tests do not see this account or context.
     */
    @After
    public void signOut() {
        AppEnvironment2.getInstance().setCallback(null);
        AppEnvironment2.getInstance().setPendingItems(null);
        AbstractBaseApplication.appContext = null;
        AbstractBaseApplication.resources = null;
    }

    @Test
    public void syncTakesOverTheLegacyStoredAlerts() {
        AbstractBaseApplication.appContext = RuntimeEnvironment.getApplication();
        AbstractBaseApplication.resources = AbstractBaseApplication.appContext.getResources();
        // The account key returned here matches both the prefix of the preference key and the
        // account passed to syncAlerts.
        AppEnvironment2.getInstance().setCallback(new JsonEntry("demo@localhost", "demo", null, true, "u1") {
            @Override
            public String getTradingAccountKey() {
                return "demo@localhost";
            }
        });
        // Field indexes come from the Fields enum ordinals; the alert gets id 12 and the current
        // time.
        MapObject alert = new MapObject(9);
        alert.putInt(Fields.ALERT_ID.ordinal(), 12);
        alert.putLong(Fields.TIMESTAMP.ordinal(), System.currentTimeMillis());
        List<Alert2> legacy = new ArrayList<Alert2>();
        legacy.add(new Alert2(alert));
        // commit writes synchronously, so the entry exists before syncAlerts runs.
        UserConfigStorage.getPreferences(AbstractBaseApplication.appContext).edit()
                .putString("demo@localhostPUSH_LAST_30_DAYS", StringUtils3.serializeToBase64(legacy)).commit();

        PushRequests.syncAlerts(5, "demo@localhost");

        List pending = AppEnvironment2.getInstance().getPendingItems();
        assertEquals(1, pending.size());
        assertEquals(12, ((Alert2) pending.get(0)).getId());
        assertNull(PreferenceStore.getPushLast30Days(AbstractBaseApplication.appContext, "demo@localhost"));
    }
}
