/*
 * Runs application startup off the main thread. It opens the config store, asks the server for the
 * config's Last-Modified header with a HEAD request, and downloads and parses the config only when
 * that date differs from the stored one. Otherwise it falls back to the stored config, then to the
 * bundled one. It then resolves the user's preferences and theme and reports full progress. When
 * the config changed or no session exists, it persists and applies the config, checks the license,
 * starts background workers and waits for them around fetch. launchTrace is started in
 * runInBackground and stopped in onComplete, so that order of calls is required.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public abstract class AppConfigLoader extends AsyncRequestTask {

    /**
     * Published as progress once the final config and theme are resolved, before the slow startup
     * work begins.
     */
    public static final Integer PROGRESS_MAX = 100;

    /**
     * Per-user preferences. runInBackground fills this only while it is null, so a value set
     * beforehand is kept; the LOOK_THEME id is read from it.
     */
    public SharedPreferences preferences;

    /**
     * Created by initConfigStore. loadConfigIfModified, downloadConfig and checkLicense all
     * dereference it, so initConfigStore must run before them.
     */
    public ApplicationConfigStore configStore;
    /**
     * Started in runInBackground and stopped in onComplete.
     */
    public ServiceLifecycle launchTrace;

    public AppConfigLoader(AbstractBaseApplication application, int method) {
        super(application, method);
        // Copies the application's extended idle timeout setting into the shared environment
        // singleton.
        AppEnvironment2.getInstance().setInitialized(application.usesExtendedIdleTimeout());
    }

    // Returns null when loading is skipped or the server copy has not changed since the last download.
    public final ChartConfig2 loadConfigIfModified(Startable ctx, String previousModification, boolean forceLoad) throws IOException, SAXException {
        ChartConfig2 configResult = null;
        String lastModified = null;

        // When forceLoad is true the block is skipped and null is returned. runInBackground passes
        // true after a failed HEAD request, which sends it to the stored config.
        if(!forceLoad) {
            lastModified = this.configStore.getLastModifiedDate();
            // A download happens unless the stored date is present and equals the header. Example:
            // stored date null gives a download; stored "X" with header null also gives a
            // download; stored "X" with header "X" gives null.
            if(lastModified != null && lastModified.equals(previousModification)) {
                configResult = null;
            } else {
                configResult = downloadConfig(ctx);
            }
        }
        return configResult;
    }

    public final String fetchLastModified() {

        String upgradeUrl = application.getConfigUrlSuffix();
        BalancerConnector workspaceList = this.application.getWorkspaceList();
        String lastModified = null;

        // HEAD request with a 3000 ms timeout. getHeaderField yields null when the server sends no
        // Last-Modified header, and that null reaches loadConfigIfModified. Connection errors
        // propagate to runInBackground.
        HttpsURLConnection http = workspaceList.connectWithFallback(upgradeUrl, 3000, "HEAD");
        try {
            String modified = http.getHeaderField("Last-Modified");
            lastModified = modified;
        } finally {
            http.disconnect();
        }

        return lastModified;
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    /**
     * Builds the study resolvers from the base context's current locale and installs them into
     * StudyServices. It runs only after the license check has passed.
     */
    public final void initStudiesRepository() {
        StudiesRepository repository = StudiesRepository.getInstance();
        ResourceTextResolver textResolver = new ResourceTextResolver();
        Context ctx = this.application.getBaseContext();
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        StudyParameterResolver studyParameterResolver = new StudyParameterResolver(repository, locale);
        FunctionRegistry studyFunctionResolverFactory = new FunctionRegistry();
        StudyServices.install(studyParameterResolver, textResolver, studyFunctionResolverFactory);
    }

    /**
     * Empty final hook. It receives null when nothing was downloaded in this run.
     */
    public final void onConfigParsed(ChartConfig2 config) {
    }

    public final void checkLicense(ChartConfig2 config) throws IOException {

        BrokerInfo2 userFactory = config.getCache();
        AppSettings applicationConfiguration = this.application.getAppSettings();

        String licenseUrl = userFactory.getLicenseUrl();

        BalancerConnector workspaceList = this.application.getWorkspaceList();

        // A relative license URL is tried against each balancer until one answers.
        if(workspaceList.isRelativeUrl(licenseUrl)) {
            Iterator urls = workspaceList.getBalancerUrls().iterator();

            while(urls.hasNext()) {
                String url = (String) urls.next();
                try {
                    this.successful = LicenseChecker.check(url + licenseUrl, userFactory.getLicenseKey(), applicationConfiguration.getClientId());
                    break;
                } catch (IOException e) {
                    AndroidLogger.logError("Exception while checking the application license - failover loop.", e);
                }
            }
        } else {
            // An absolute URL gets one attempt, and its IOException propagates to runInBackground.
            this.successful = LicenseChecker.check(licenseUrl, userFactory.getLicenseKey(), applicationConfiguration.getClientId());
        }

        // A passed check is recorded in the store. A failed one is replaced by isFreshWithin on
        // the configured grace period, so an earlier validation can still let startup proceed.
        if(this.successful) {
            this.configStore.markLicenseValidated();
        } else {
            this.successful = this.configStore.isFreshWithin(applicationConfiguration.getLicenseGracePeriod());
        }
    }

    public final synchronized void initConfigStore() {
        String urlSuffix = application.getConfigUrlSuffix();
        this.configStore = new ApplicationConfigStore(getContext());
        SharedPreferences prefs = this.configStore.getPreferences();
        String lastUrl = prefs.getString("last_config_url", null);

        if(lastUrl != null && lastUrl.endsWith(urlSuffix)) {
            return;
        }

        prefs.edit().putString("last_config_url", urlSuffix).apply();
    }

    public final ChartConfig2 downloadConfig(Startable ctx) throws IOException, SAXException {
        String configUrl = application.getConfigUrlSuffix();
        ConfigParser3 configParser = new ConfigParser3(ctx);

        // Opens a GET connection with a 3000 ms timeout through the workspace list.
        HttpsURLConnection http = this.application.getWorkspaceList().openConnection3(configUrl, 3000);

        ChartConfig2 configResult = null;
        try {
            InputStream is = http.getInputStream();

            try {
                configResult = configParser.parse(is);
            } finally {
                is.close();
            }
        } finally {
            // Read in the finally block so the date is available even when parsing throws. It is
            // stored only for a non-null parse result, so after a failed parse the old date stays
            // and the next run downloads again.
            String lastModified = http.getHeaderField("Last-Modified");
            http.disconnect();
            if(configResult != null) {
                this.configStore.setLastModifiedDate(lastModified);
            }
        }

        return configResult;
    }

    @Override
    public final Boolean runInBackground(Startable ctx) throws IOException, InterruptedException, JSONException, SAXException {

        ServiceLifecycle configLoadingTrace = null;

        Boolean success = true;
        String lastModified = null;
        String currentType = null;
        String currentId = null;
        ChartConfig2 downloadedConfig = null;
        ChartConfig2 finalConfig;

        // Started here and stopped in onComplete.
        launchTrace = ListenerGroup.getInstance().get("applicationLaunch");
        launchTrace.start();
        // Must come before any use of configStore below.
        initConfigStore();

        configLoadingTrace = ListenerGroup.getInstance().get("loadAppGroupConfiguration");
        configLoadingTrace.start();

        // Set when the HEAD request or the download throws. Passing it as forceLoad makes the
        // download step a no-op, and fetch also receives it.
        boolean isFreshLoadFlag = false;
        try {
            lastModified = fetchLastModified();
        } catch (Exception exception) {
            exception.printStackTrace();
            isFreshLoadFlag = true;
        }

        try {
            downloadedConfig = loadConfigIfModified(ctx, lastModified, isFreshLoadFlag);
        } catch (Exception exception) {
            exception.printStackTrace();
            isFreshLoadFlag = true;
        }

        // Stops the loading trace as soon as a download succeeds. Nulling it keeps the check
        // further down from stopping it a second time.
        if(downloadedConfig != null) {
            configLoadingTrace.stop();
            configLoadingTrace = null;
        }

        // The stored config is loaded even after a successful download, because the skin lookup
        // and startConfigDownload use both copies.
        ChartConfig2 storedConfig = this.application.loadStoredConfig(ctx);

        // The bundled config is used only when there is neither a downloaded nor a stored config.
        if (downloadedConfig == null) {
            boolean needsFallback = storedConfig == null;
            if (needsFallback) {
                storedConfig = this.application.loadBundledConfig(ctx);
            }
        }

        if(configLoadingTrace != null) {
            configLoadingTrace.stop();
        }

        finalConfig = downloadedConfig != null ? downloadedConfig : storedConfig;
        boolean appliedChanged = this.application.isConfigChanged(finalConfig);
        // USERNAME defaults to "demo", and GROUP, also "demo" by default, is the key for
        // UserConfigStorage. With a USERID, the decrypted user JSON supplies the email that
        // replaces the username. A JSON error keeps the USERNAME value.
        if(this.preferences == null) {
            SharedPreferences sharedPreferences = this.configStore.getPreferences();
            currentType = sharedPreferences.getString("USERNAME", "demo");
            currentId = sharedPreferences.getString("USERID", null);
            String encryptedKey = sharedPreferences.getString("GROUP", "demo");

            if(currentId != null) {
                UserConfigStorage prefsUtils = new UserConfigStorage(this.application.getBaseContext(), encryptedKey);
                String userJson = prefsUtils.decrypt(currentId);

                BrokerInfo2 factory = finalConfig.getCache();
                if(userJson != null) {
                    try {
                        JsonEntry newUser = new JsonEntry(factory, new JSONObject(userJson), false);
                        currentType = newUser.getEmail();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            this.preferences = UserWorkspaceStore.preferencesFor(this.application, encryptedKey, currentType, currentId);
        }

        // -1 means no theme was chosen, so the store's findItem(null) result is used.
        int themeId = this.preferences.getInt("LOOK_THEME", -1);

        ChartStyle theme = themeId != -1 ? finalConfig.getStore().getItem(themeId) : finalConfig.getStore().findItem(null);
        publishResult(PROGRESS_MAX);

        // Full setup runs only when the config changed or no session exists. Otherwise only fetch
        // runs.
        if(appliedChanged || this.application.getCurrentSession() == null) {

            onConfigParsed(downloadedConfig);

            // Only a freshly downloaded config is written back; stored and bundled copies are not
            // re-saved.
            if (downloadedConfig != null) {
                this.configStore.writeApplicationConfig(downloadedConfig);
            }

            this.application.applyConfig(finalConfig);
            try {
                checkLicense(finalConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                AndroidLogger.logError("Exception while checking the application license.", exception);
            }

            // A failed license stops startup before the studies and workers start.
            if (!this.successful) {
                return false;
            }

            initStudiesRepository();

            ChartDataLoader chartDataLoader = null;
            if(application instanceof WhiteLabelApplication) {
                // The chart direction is reversed when the navigation locale's country contains
                // "cn".
                boolean isChinese = AppNavigation.locale.getCountry().toLowerCase(Locale.ROOT).contains("cn");
                theme.setReversed(isChinese);
                String themeName = theme.getName();
                ChartSkinInfo currentSkin = AppEnvironment2.getInstance().getConfig().findItem(themeName);
                // With no stored config, the cached skin falls back to the current one.
                ChartSkinInfo cacheSkin = storedConfig != null ? storedConfig.findItem(themeName) : currentSkin;
                StringPair currentChartDb = downloadedConfig != null ? downloadedConfig.getDefaults() : null;
                StringPair cacheChartDb = storedConfig != null ? storedConfig.getDefaults() : null;

                chartDataLoader = new ChartDataLoader(application, currentChartDb, currentSkin, cacheChartDb, cacheSkin, false, theme);
                this.application.getExecutor().execute(chartDataLoader);
            }

            BackgroundPreloader backgroundPreloader = new BackgroundPreloader(this.application);
            this.application.getExecutor().execute(backgroundPreloader);

            StoppableWorker configDownloadTask = this.application.startConfigDownload(downloadedConfig, storedConfig);

            // fetch runs while the workers run on the executor. All of them are awaited
            // afterwards, so the result is returned only once they finish.
            Boolean inBackground = fetch(ctx, finalConfig, this.configStore, isFreshLoadFlag, appliedChanged);

            if(chartDataLoader != null) {
                chartDataLoader.await();
            }

            backgroundPreloader.await();
            if(configDownloadTask != null) {
                configDownloadTask.waitUntilDone();
            }

            success = inBackground;

        } else {
            Boolean inBackground = fetch(ctx, finalConfig, this.configStore, isFreshLoadFlag, appliedChanged);
            success = inBackground;
        }

        return success;
    }

    @Override
    public final String getLogTag() {
        return "Exception while downloading and parsing the application configuration file.";
    }

    @Override
    public void onComplete(int progress, Exception exception, boolean cancelled, boolean failed, Boolean bool, String s, Disclaimer disclaimer) {
        // Ends the launch trace started in runInBackground.
        launchTrace.stop();
    }

}
