package com.veldefen.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AlertHelper;
import unnamed.AlertRecordMapper;
import unnamed.AlertRequest;
import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/** The active alerts list that an answer brings, beside the alerts that the user adds while it is on its way. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class AlertListRefreshTest {

    /**
     * A list of active alerts answers a request: an alert added by a later request (its priority) may be missing from
     * it, whether or not its id has come, and stays; a list asked for after the add, or one that holds its id, rules.
     */
    @Test
    public void aListAskedForBeforeAnAddKeepsTheAddedAlert() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        LocalServers servers = LocalServers.current() != null ? LocalServers.current() : LocalServers.start(0);
        MapObject open = new MapObject(MapObjectTypes.ADD_ALERT);
        open.putString(Fields.ALERT_CONDITION.ordinal(), "I|10|XAUUSD|XAUUSD|FX|<|1500");
        servers.addAlert("00000000-0000-0000-0000-000000000001", open);
        Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup();
        List<AlertRequest> active = app.getCurrentSession().getSettings().getActiveAlerts();
        assertTrue(SignedInApp.waitFor(() -> active.size() == 1, 30000));
        AlertRequest added = active.get(0);
        added.priority = 500;                                                   // the add's request id
        app.getCurrentSession().getClientFactory().replaceAlerts(new ArrayList<>(), 499);
        SignedInApp.settle(100);
        assertEquals("a list asked for before the add keeps it", Collections.singletonList(added), active);
        open.putInt(Fields.ALERT_ID.ordinal(), added.getAlertId());               // the server's record of it
        AlertRequest listed = AlertHelper.toAlertObject(AlertRecordMapper.fromRecord(open));
        app.getCurrentSession().getClientFactory().replaceAlerts(new ArrayList<>(Collections.singletonList(listed)), 499);
        SignedInApp.settle(100);
        assertEquals("a list that holds its id is not doubled", Collections.singletonList(listed), active);
        listed.priority = 500;
        app.getCurrentSession().getClientFactory().replaceAlerts(new ArrayList<>(), 501);
        SignedInApp.settle(100);
        assertTrue("a list asked for after the add rules: " + active, active.isEmpty());
    }
}
