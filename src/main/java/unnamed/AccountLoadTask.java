/*
 * Loads the session for one account request on top of SessionInitializer. The constructor builds a
 * UserConfigStorage keyed by the request's user key. runSync puts a fresh UserWorkspaceStore in
 * place, resets its user data and then calls loadTradingSession. The fetchLoginResponse override
 * chooses between a full config load and a reload followed by a background fetch.
 * startDisclaimerTask returns null, so no disclaimer loader is produced.
 */
package unnamed;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class AccountLoadTask extends SessionInitializer {

    public final JsonEntry request;

    public AccountLoadTask(final AbstractBaseApplication application, final JsonEntry request) {
        super(application, new UserConfigStorage(application.getBaseContext(), request.getUserKey()), false);
        this.request = request;
    }

    @Override
    public List<String> getFeatures() {
        // The request's credential flag picks the feature list: the provider's values when no
        // credentials are set, its names once they are.
        if(!request.isCredentialsSet()) {
            return Arrays.asList(application.getStringProvider().getValues());
        } else {
            return Arrays.asList(application.getStringProvider().getNames());
        }
    }

    @Override
    public WorkspaceLoadResult fetchLoginResponse(final UserAccount userAccount, final Startable lock) throws IOException {
        final WorkspaceLoadResult workspaceLoadResult;
        // When the request needs a refresh, loadConfig runs with true and -1 and its result is
        // returned. Otherwise the reloaded config is returned at once, and fetchInBackground is
        // started for the same account.
        if(request.isRefreshRequired()) {
            workspaceLoadResult = loadConfig(userAccount, true, -1);
        } else {
            workspaceLoadResult = reloadConfig(userAccount);
            fetchInBackground(userAccount);
        }
        return workspaceLoadResult;
    }

    public final boolean runSync(final Startable lock) throws IOException, InterruptedException, JSONException, SAXException {
        // The store is replaced and reset before loadTradingSession runs, so the load works on
        // this request's emptied store. Returns true whenever no exception is thrown.
        configStore = new UserWorkspaceStore(application, request);
        configStore.resetUserData();

        loadTradingSession(request, lock, null);
        return true;
    }

    @Override
    public final DisclaimerLoader startDisclaimerTask(String resource,
                                                      boolean provideResources) {
        return null;
    }

}
