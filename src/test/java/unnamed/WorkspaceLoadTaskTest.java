/*
 * Starts a workspace load task for a demo account with an executor that runs its work inline on
 * the test thread. Draining the main looper afterwards lets anything the task posted back run. The
 * overridden completion hook stores the workspaces, and the test only checks that some collection
 * arrived.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Loading a trading account's workspaces off the main thread, as the trade board does on an account switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkspaceLoadTaskTest {

    @Test
    public void aFinishedLoadHandsItsWorkspacesOn() {
        AccountRecord store = new AccountRecord(new WorkspaceDTO("Trade"));
        store.setEntries(new WorkspaceCollection());
        // A one-element array lets the anonymous subclass write the result into an effectively
        // final local.
        final WorkspaceCollection[] loaded = new WorkspaceCollection[1];
        // Runnable::run is passed as the executor, so the load runs inline on the test thread
        // instead of in the background.
        new WorkspaceLoadTask(RuntimeEnvironment.getApplication(), store, null, null,
                new JsonEntry("demo@localhost", "demo", null, true, "1"), null) {
            @Override
            protected void onWorkspaceLoaded(Exception error, VeldeFenTradingAccount account, WorkspaceCollection workspaces) {
                loaded[0] = workspaces;
            }
        }.start(Runnable::run);
        // Runs whatever the task posted to the main looper before the assertion checks the
        // captured result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loaded[0]);
    }
}
