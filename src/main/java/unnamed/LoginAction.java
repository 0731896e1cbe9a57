package unnamed;

import com.veldefen.whitelabel.WhiteLabelApplication;

import org.xml.sax.SAXException;

import java.io.IOException;

/**
 * The white-label app's login on request (restoring the default settings logs in again): the
 * white-label login screen keeps the trading credentials in the app's preferences, and they go
 * through the same trading-session login the app runs at start (loadNetworkConfig).
 */
public class LoginAction {
    public final WhiteLabelApplication application;

    public LoginAction(WhiteLabelApplication application) {
        this.application = application;
    }

    /**
     * True when the stored credentials connected. allowUpdates is passed on as the protocol-reload
     * flag of the trading session; without stored credentials nothing is tried and the result is
     * false.
     */
    public boolean login(Startable progress, boolean allowUpdates) throws IOException, InterruptedException, SAXException {
        ApplicationConfigStore store = new ApplicationConfigStore(application);
        DisclaimerState state = application.loadNetworkConfig(progress, store, allowUpdates, false, false);
        // loadNetworkConfig reports the login result as its second flag.
        return state.isMandatory();
    }
}
