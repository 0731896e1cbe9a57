/*
 * Starts a session by loading chart configuration. It prefers the stored config and falls back to
 * the bundled one. It then runs a ChartDataLoader on the application's executor and waits for it
 * before syncing the account's config. Disclaimer loading is skipped in demo or local-only mode.
 */
package unnamed;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class RemoteSearchLoader extends SessionInitializer {
    public final boolean localOnly;

    public RemoteSearchLoader(AbstractBaseApplication application, boolean demo, boolean localOnly) {
        super(application, new UserConfigStorage(application.getBaseContext(), null), demo);
        this.localOnly = localOnly;
    }

    @Override
    public List getFeatures() {
        return Arrays.asList(application.getStringProvider().getNames());
    }

    @Override
    public WorkspaceLoadResult fetchLoginResponse(UserAccount account, Startable context) throws IOException, InterruptedException, SAXException {
        ChartConfig2 chartConfig;
        AppEnvironment2.getInstance().setCallback(account);

        chartConfig = application.loadStoredConfig(context);
        if (chartConfig == null) {
            chartConfig = application.loadBundledConfig(context);
        }

        StringPair parent = AppEnvironment2.getInstance().getConfig().getParent();
        StringPair parent2 = chartConfig.getParent();
        ChartStyle chartStyle = AppEnvironment2.getInstance().getConfig().getStore().findItem(null);
        // The style is reversed when the lowercased country code contains "cn", so "CN" gives true
        // and "US" false; Locale.ROOT keeps the lowercasing independent of the device language.
        chartStyle.setReversed(AppNavigation.locale.getCountry().toLowerCase(Locale.ROOT).contains("cn"));
        String name = chartStyle.getName();
        // Skin info is looked up by the same style name in both the current and the loaded config,
        // and both parent and skin pairs go to the loader.
        ChartSkinInfo findItem = AppEnvironment2.getInstance().getConfig().findItem(name);
        ChartSkinInfo findItem2 = chartConfig.findItem(name);
        ChartDataLoader loader = new ChartDataLoader(this.application, parent, findItem, parent2, findItem2, false, chartStyle);
        this.application.getExecutor().execute(loader);
        // syncConfig runs only after await returns, so the config is synced once the chart data
        // step has finished.
        loader.await();

        return syncConfig(account, null, isDemo, true);
    }

    @Override
    public final DisclaimerLoader startDisclaimerTask(String str, boolean z) {
        // Returning null here means no disclaimer task is started.
        if (isDemo || localOnly) {
            return null;
        }
        return super.startDisclaimerTask(null, z);
    }

    public final boolean loadSilently(Startable context, boolean z) throws IOException, InterruptedException, JSONException, SAXException {
        JsonEntry entry = new JsonEntry(null, null, false);
        prepareSession(entry, context, z);
        // Returns true whenever both steps finish; failures surface as the declared exceptions
        // instead.
        applyTheme(entry);
        return true;
    }
}
