/*
 * Bundles the preferences, account, executor, host, balancer and client id needed to configure a
 * study engine. It derives the engine settings from them: four preference values give the polling,
 * streaming, auto and interval settings, and the account's site URL is joined to balancer URLs to
 * form the primary and fallback server addresses. connect configures the AlternateStudyEngine
 * singleton only after it picks a suitable site name. newConnection configures and returns the
 * StudyEngine singleton under the account's icon URL. Preferences are read at call time, so
 * changes take effect on the next call.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class CommunicationConfig {
    public final SharedPreferences prefs;
    public final BrokerInfo2 account;
    public final Executor executor;
    public final String host;
    public final BalancerConnector servers;
    public final String clientId;

    public CommunicationConfig(SharedPreferences prefs, Executor executor, String host, BrokerInfo2 account
            , BalancerConnector balancerConnector, String clientId) {

        this.prefs = prefs;
        this.account = account;
        this.executor = executor;
        this.host = host;
        this.servers = balancerConnector;
        this.clientId = clientId;
    }

    /**
     * Returns the account's icon URL, which newConnection passes to the engine as its name.
     */
    public final String getAccountName() {
        return account.getIconUrl();
    }

    public final String getClientId() {
        return clientId;
    }

    /**
     * Fallback URLs are null unless there are at least two balancer URLs and isRelativeUrl accepts
     * the account's site URL. Otherwise each balancer URL after the first is joined with that site
     * URL; e.g. balancers [A, B, C] and site URL S give [B+S, C+S].
     */
    public final List getServerUrls() {
        List balanced = servers.getBalancerUrls();
        if (balanced == null || balanced.size() <= 1) {
            return null;
        }

        String commonTokens = account.getSiteUrl();
        if (!servers.isRelativeUrl(commonTokens)) {
            return null;
        }

        List urls = new ArrayList();

        for (int i = 1; i < balanced.size(); i++) {
            String next = (String) balanced.get(i);
            String url = next + commonTokens;

            urls.add(url);
        }

        return urls;
    }

    /**
     * A relative site URL is prefixed with the first balancer URL, the one the fallback list
     * skips, so that list needs an entry. A site URL that isRelativeUrl rejects is returned as is.
     */
    public final String getServerUrl() {
        String serverUrl = account.getSiteUrl();
        if (servers.isRelativeUrl(serverUrl)) {
            String primary = (String) servers.getBalancerUrls().get(0);
            serverUrl = primary + serverUrl;
        }

        return serverUrl;
    }

    public final int getPollingInterval() {
        // Defaults when a key is unset: interval 1, polling on, streaming and auto off.
        return prefs.getInt("COMMUNICATION_POLLING_INTERVAL", 1);
    }

    public final boolean isAutoEnabled() {
        return prefs.getBoolean("COMMUNICATION_AUTO", false);
    }

    public final boolean isPollingEnabled() {
        return prefs.getBoolean("COMMUNICATION_POLLING", true);
    }

    public final boolean isStreamingEnabled() {
        return prefs.getBoolean("COMMUNICATION_STREAMING", false);
    }

    public final void connect(String defaultName, String desired, ConnectionListener loginListener) {
        String siteName = desired;
        // A blank desired name falls back to the account's display name, and then to defaultName
        // when isHostDifferent separates it from the icon URL.
        if (StringUtils3.isBlank(desired)) {
            siteName = account.getDisplayName();
        }

        if (StringUtils3.isBlank(siteName)) {
            String accName = account.getIconUrl();
            if (AppUtils.isHostDifferent(defaultName, accName)) {
                siteName = defaultName;
            }
        }

        // Without a name that isHostDifferent separates from the icon URL, nothing is configured.
        if (!AppUtils.isHostDifferent(siteName, account.getIconUrl())) {
            return;
        }

        boolean pollingEnabled = isPollingEnabled();

        boolean streamingEnabled = isStreamingEnabled();

        boolean autoEnabled = isAutoEnabled();

        int pollingInterval = getPollingInterval();

        String url = getServerUrl();

        String clientId = getClientId();

        AlternateStudyEngine.getInstance().configure(loginListener, executor, siteName, url, host, clientId, null, pollingEnabled, streamingEnabled, autoEnabled, pollingInterval, getServerUrls());
    }

    public final StudyEngine newConnection(ConnectionListener loginListener) {

        boolean pollingEnabled = isPollingEnabled();

        boolean streamingEnabled = isStreamingEnabled();

        boolean autoEnabled = isAutoEnabled();

        int pollingInterval = getPollingInterval();

        String name = getAccountName();

        String url = getServerUrl();

        String clientId = getClientId();

        StudyEngine connection = StudyEngine.getInstance();

        connection.configure(loginListener, executor, name, url, host, clientId, null, pollingEnabled, streamingEnabled, autoEnabled, pollingInterval, getServerUrls());

        return connection;
    }
}
