/*
 * Loads, merges and stores a user's workspace configuration. It picks a stream from a chain of
 * sources: the user store, stored and backup copies, the bundled asset copy, or a download.
 * parseConfig turns the stream into a TradingState, which is wrapped in a WorkspaceModel.
 * configSource supplies raw config streams and receives downloaded ones, while configStore holds
 * per-user saved workspaces, news-provider choices and preferences. The constructor never sets
 * configStore, so it must be assigned before any method that reads it. A stored config counts as
 * current only when its parsed ratio and the "last_config_url" preference both match the expected
 * values; otherwise a new config is downloaded through downloadConfig, unzipped, saved into
 * configSource and parsed again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.veldefen.core.config.user.OrderedQuotes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Abstract base; mergeConfig checks "this instanceof LoginController" to decide whether an
 * unchanged config is still saved, so subclasses affect its behaviour.
 */
public abstract class ConfigLoader {

    /**
     * Receives the config name worked out by resolveConfigName, or null when the country lookup
     * reports a failure status.
     */
    public interface Callback {
        void onResult(String workspaceName);
    }

    public final AbstractBaseApplication application;
    /**
     * Per-user store for saved workspaces, news-provider maps and preferences, including
     * "last_config_url" and the ordered-quotes entries.
     */
    public UserWorkspaceStore configStore;
    /**
     * Source of raw config streams (current, backup, demo backup, asset copies); loadUserConfig
     * writes downloaded configs into it with saveConfig.
     */
    public UserConfigStorage configSource;

    public ConfigLoader(AbstractBaseApplication application, UserConfigStorage configSource) {
        this.application = application;
        this.configSource = configSource;
    }

    /**
     * Cuts username at its first '/', e.g. "trader/demo" becomes "trader", so only the part before
     * the slash is passed on. It then starts the session's chart activity in a fresh task that
     * replaces the old one and finishes the caller; a null username is passed through unchanged.
     */
    public static void restartWithUser(Activity activity, String username, boolean encrypted) {
        if (username != null) {
            final int start = username.indexOf('/');
            if (start >= 0) {
                username = username.substring(0, start);
            }
        }
        ChartHost session = AppEnvironment2.getInstance().getSession();
        Intent intent = new Intent(activity, session.getChartClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("USERNAME", username);
        intent.putExtra("encrypt_password", encrypted);
        activity.startActivity(intent);
        // Must follow startActivity to take effect; exit animation 0 means the old screen leaves
        // without animation.
        activity.overridePendingTransition(AnimRes.enterAnimation, 0);
        activity.finish();
    }

    /**
     * Flag 0 also resets app state through LogoutTask; any other value, such as the -1 passed by
     * loadConfigInternal, resets only push, calendar, alert-screen ids and news monitor state.
     */
    public static void clearSession(int flag) {
        if (flag == 0) {
            LogoutTask.resetAppState();
        }
        PushDeviceManager.reset();
        CalendarManager.getInstance().reset();
        AlertManagerActivity.selectedTabIndex = -1;
        AlertManagerActivity.triggeredRequestId = -1;
        AlertManagerActivity.deletedRequestId = -1;
        NewsMonitor.clearAll();
    }

    /**
     * A stored LOOK_THEME of -1 means no choice was saved, so the theme index matching the current
     * app state is used instead; the language falls back to the default-language string resource.
     */
    public final void applyTheme(UserAccount userAccount) {
        SharedPreferences prefs = configStore.getPreferences();

        int theme = prefs.getInt("LOOK_THEME", -1);
        if (theme == -1) {
            theme = AppEnvironment2.getInstance().getTheme().indexOfItem(AppNavigation.getAppState());
        }
        applyLookTheme(theme);

        String languageCode = prefs.getString("language",
            getAppResources().getString(StringRes.defaultLanguage));
        LocaleWrapper.setLanguage(languageCode);
        AppNavigation.languageCode = languageCode;
    }

    /**
     * The news-provider map in the result is always null on this path, since loadConfigInternal
     * computes no provider changes.
     */
    public final WorkspaceLoadResult loadConfig(UserAccount userAccount, boolean fallbackToDemo, int theme) {
        WorkspaceModel workspaceData = loadConfigInternal(userAccount, fallbackToDemo, theme);
        return new WorkspaceLoadResult(workspaceData, null);
    }

    /**
     * Compares the given key set with the active keys of the stored config (or its backup). Keys
     * only in the argument map to TRUE, keys only in the config map to FALSE, and shared keys are
     * left out. Example: argument {A,B}, config {B,C} gives {A=true, C=false}. With no stored
     * stream the result is the immutable empty map.
     */
    public final Map diffConfigs(Set documentDTO) {
        InputStream configStream = configSource.openConfig();
        if (configStream == null) {
            configStream = configSource.openConfigBackup();
        }

        if (configStream != null) {
            TradingState state;
            try {
                state = parseConfig(configStream);
            } finally {
                try {
                    configStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Set<String> newsProviders = state.getChart().getActiveKeySet();
            HashMap<String, Boolean> result = new HashMap<>();

            for (String provider : (Set<String>) documentDTO) {
                if (!newsProviders.contains(provider)) {
                    result.put(provider, Boolean.TRUE);
                }
            }
            for (String provider : newsProviders) {
                if (!documentDTO.contains(provider)) {
                    result.put(provider, Boolean.FALSE);
                }
            }
            return result;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Deletes each extracted file named in the list, then the downloaded archive itself; a null
     * list removes only the archive.
     */
    public final void cleanupConfigFiles(List list, String primaryFileName) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                FileUtils.deleteFileNamed((String) it.next(), getContext());
            }
        }
        FileUtils.deleteFileNamed(primaryFileName, getContext());
    }

    /**
     * Only settings whose keyword is exactly "*" are queued. The batch is returned only when
     * execute reports success, otherwise null; an empty list still executes an empty batch.
     */
    public final RequestBatch buildFilter(StudyEngine factory, String user, Map filterValues, List list) {
        RequestBatch batch = new RequestBatch(factory);
        for (int i = 0; i < list.size(); i++) {
            FilterSettings filterSettings = (FilterSettings) list.get(i);
            String sourceCode = filterSettings.getKeyword();
            if ("*".equals(sourceCode)) {
                batch.addRequest(filterSettings);
            }
        }

        if (batch.execute(configSource, user, filterValues)) {
            return batch;
        }
        return null;
    }

    public final TradingState loadDemoConfig() throws IOException {
        // The value from getAuthInfo().getEmail() is used as the download URL, with the same
        // relative-or-absolute handling as downloadConfig.
        downloadConfig(getAppConfig().getAuthInfo().getEmail(), "demo_cfg");

        File appDir = AppStorage.getStorageDir(getContext());
        File userConfigsDir = new File(appDir, "user_configs");
        if (!userConfigsDir.exists()) {
            userConfigsDir.mkdir();
        }

        // Only the first extracted entry is parsed. The finally block deletes the archive and all
        // extracted files whether or not parsing succeeds, and nothing extracted gives null.
        List unzipped = FileUtils.unzipFromInternal("demo_cfg", userConfigsDir, getContext());
        if (unzipped != null && !unzipped.isEmpty()) {
            try {
                return readConfigFile((String) unzipped.get(0));
            } finally {
                cleanupConfigFiles(unzipped, "demo_cfg");
            }
        }
        return null;
    }

    /**
     * For a relative url, each balancer base URL is prefixed in order until one download succeeds.
     * Example: balancers [b1, b2] and url "/cfg" try b1+"/cfg", then b2+"/cfg". IOExceptions from
     * a single balancer are printed and the next is tried, while an absolute url is tried once and
     * its IOException propagates. With no success, FileNotFoundException names the original url.
     */
    public final void downloadConfig(String url, String outputName) throws IOException {
        boolean downloaded = false;

        BalancerConnector balancer = application.getWorkspaceList();
        if (balancer.isRelativeUrl(url)) {
            Iterator balancers = balancer.getBalancerUrls().iterator();
            while (balancers.hasNext()) {
                String fullUrl = (String) balancers.next() + url;
                try {
                    downloaded = AssetCopier.download(fullUrl, outputName, getContext());
                    if (downloaded) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            downloaded = AssetCopier.download(url, outputName, getContext());
        }

        if (!downloaded) {
            throw new FileNotFoundException("Failed to download the file from the url '" + url + "'.");
        }
    }

    /**
     * Runs inside the "loadAppConfig" lifecycle. The method downloads into "user_cfg", stores the
     * first extracted file into configSource, then reads configSource's copy back and parses it. A
     * parse failure is printed, the default config is copied into place and null is returned, so
     * callers must handle null.
     */
    public final TradingState loadUserConfig(String url) throws IOException {
        ServiceLifecycle lifecycle = ListenerGroup.getInstance().get("loadAppConfig");
        lifecycle.start();

        Context context = getContext();
        String outputName = "user_cfg";
        downloadConfig(url, outputName);

        File appDir = AppStorage.getStorageDir(context);
        File userConfigsDir = new File(appDir, "user_configs");
        if (!userConfigsDir.exists()) {
            userConfigsDir.mkdir();
        }

        List unzipped = FileUtils.unzipFromInternal(outputName, userConfigsDir, context);
        if (unzipped != null && !unzipped.isEmpty()) {
            try {
                // The extracted file is opened from the app's files directory by the name
                // unzipFromInternal returned.
                FileInputStream fileInputStream = new FileInputStream(new File(context.getFilesDir(), (String) unzipped.get(0)));
                try {
                    configSource.saveConfig(fileInputStream);
                } finally {
                    fileInputStream.close();
                }
            } finally {
                cleanupConfigFiles(unzipped, outputName);
            }
        }

        // The copy that configSource now holds is read, not the extracted file, which is already
        // deleted by this point.
        InputStream configStream = configSource.openConfig();
        try {
            return parseConfig(configStream);
        } catch (Exception e) {
            e.printStackTrace();
            configSource.copyDefaultConfig();
            return null;
        } finally {
            if (configStream != null) {
                configStream.close();
            }
            // Stops the lifecycle started above on both the success and the parse-failure path.
            lifecycle.stop();
        }
    }

    public final Context getContext() {
        return application.getBaseContext();
    }

    public final AppEnvironment2 getAppConfig() {
        return application.getServiceLocator();
    }

    public final Resources getAppResources() {
        return getContext().getResources();
    }

    /**
     * Cancels any pending calendar request, then asks for one week starting at local midnight on
     * the locale's first day of the week.
     */
    public final void initCalendarRange() {
        Context context = getContext();
        CalendarManager calendarManager = CalendarManager.getInstance();
        calendarManager.init(context);
        calendarManager.cancelPendingRequest();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        // With Sunday as the first day and today a Wednesday, this moves the date back to this
        // week's Sunday 00:00; adding 7 days then gives the next Sunday 00:00 as lastTimestamp.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        EventList request = new EventList();
        request.firstTimestamp = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 7);
        request.lastTimestamp = calendar.getTimeInMillis();

        calendarManager.addRequestSafely(request, null);
    }

    /**
     * Sources are tried in order: local config, demo backup, then (only if fallbackToDemo) a
     * downloaded demo config that is also stored for the user. IOExceptions are rethrown unchecked
     * through sneakyThrow.
     */
    public final WorkspaceModel loadConfigInternal(UserAccount userAccount, boolean fallbackToDemo, int theme) {
        try {
            configSource.clearCredentials();
            applyLookTheme(theme);

            ShortMapping mapping = application.getSubscriptionManager();
            SessionIndex session = application.getDefaultTradingSource();

            InputStream configStream = configSource.openLocalConfig();
            WorkspaceModel loaded = null;

            try {
                if (configStream == null) {
                    configStream = configSource.openConfigBackupDemo();
                }
                // With fallbackToDemo false and no stream, nothing is loaded here and the finally
                // block falls back to the asset copy.
                if (configStream == null && fallbackToDemo) {
                    TradingState demoState = loadDemoConfig();
                    if (demoState != null) {
                        loaded = new WorkspaceModel(demoState, session);
                        storeConfig(userAccount, loaded, mapping);
                    }
                } else if (configStream != null) {
                    TradingState parsed = parseConfig(configStream);
                    loaded = new WorkspaceModel(parsed, session);

                    String lastConfigUrl = configStore.getPreferences().getString("last_config_url", null);
                    // The ratio is compared exactly as a float. The URL check compares the stored
                    // "last_config_url" with the auth value that storeConfig writes.
                    if (parsed.getRatio() != application.getVersionValue()
                            || !getAppConfig().getAuthInfo().getEmail().equalsIgnoreCase(lastConfigUrl)) {
                        if (fallbackToDemo) {
                            // -1 keeps the app state and resets only session singletons before the
                            // demo config replaces the outdated one.
                            clearSession(-1);
                            TradingState demoState = loadDemoConfig();
                            if (demoState != null) {
                                loaded = new WorkspaceModel(demoState, session);
                                storeConfig(userAccount, loaded, mapping);
                            }
                        }
                    }
                }
            } finally {
                // Also runs when the try block throws, so a parse from the asset copy is still
                // attempted; an exception thrown here replaces the pending one.
                if (loaded == null) {
                    if (configStream == null) {
                        configStream = configSource.openAssetConfigCopy();
                    }
                    TradingState parsed = parseConfig(configStream);
                    loaded = new WorkspaceModel(parsed, session);
                }
                if (configStream != null) {
                    configStream.close();
                }
            }

            return loaded;
        } catch (IOException e) {
            // The throw inside sneakyThrow always fires; writing "throw" here only satisfies the
            // compiler's reachability check.
            throw sneakyThrow(e);
        }
    }

    /**
     * The name is resolved against the app's files directory, and the stream is closed after
     * parsing.
     */
    public final TradingState readConfigFile(String filename) throws IOException {
        InputStream configStream = new FileInputStream(new File(getContext().getFilesDir(), filename));
        try {
            return parseConfig(configStream);
        } finally {
            configStream.close();
        }
    }

    /**
     * Tries the stored config, then the backup, then the asset copy. A download from the account's
     * server address happens only when all three are missing. The user's ISO country code is
     * applied to the trade info before the model is built.
     */
    public final WorkspaceModel loadCachedConfig(UserAccount userAccount) {
        try {
            InputStream configStream = configSource.openConfig();
            try {
                if (configStream == null) {
                    configStream = configSource.openConfigBackup();
                }
                if (configStream == null) {
                    configStream = configSource.openAssetConfigCopy();
                }

                SessionIndex tradingSource = application.getDefaultTradingSource();
                TradingState state = null == configStream
                    ? loadUserConfig(userAccount.getServerAddress())
                    : parseConfig(configStream);
                if (state == null) {
                    // A null from loadUserConfig means it already copied the default config into
                    // place, so the stored config is reopened and parsed.
                    configStream = configSource.openConfig();
                    state = parseConfig(configStream);
                }
                state.getTradeInfo().applyWorkspace(userAccount.getIsoCountryCode());
                return new WorkspaceModel(state, tradingSource);
            } finally {
                if (configStream != null) {
                    configStream.close();
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses the incoming stream and decides whether it stays or is replaced by a fresh user
     * config. Accounts without a group are checked against the auth value and version value,
     * grouped accounts against their server address and text scale. The returned pair holds the
     * provider map (null when the config was current) and the resulting model.
     */
    public final ValuePair mergeConfig(InputStream configStream, Map modifiedNewsProviders,
                            UserAccount userAccount, String serverIsoCode, boolean fallbackToCached) throws InterruptedException, SAXException {
        AppEnvironment2 appConfig = application.getServiceLocator();
        Sized logger = appConfig.getLogger();
        SessionIndex tradingSource = application.getDefaultTradingSource();
        ShortMapping mapping = application.getSubscriptionManager();
        String userIsoCode = userAccount.getIsoCountryCode();

        TradingState newState = parseConfig(configStream);
        boolean saveAfterMerge = false;
        WorkspaceModel model = new WorkspaceModel(newState, tradingSource);

        // Runs only when the user changed news and no changes were passed in. The new config's
        // keys are diffed against the stored config before loadUserConfig below can replace that
        // copy; the diff is then persisted and applied to the new state.
        if (configStore.isUserChangedNews() && modifiedNewsProviders.isEmpty()) {
            modifiedNewsProviders = diffConfigs(newState.getChart().getActiveKeySet());
            configStore.saveNewsProviders(modifiedNewsProviders);
            newState.getChart().applyValues(modifiedNewsProviders, userIsoCode, null);
            saveAfterMerge = true;
        }

        String lastConfigUrl = configStore.getPreferences().getString("last_config_url", null);
        float currentRatio;
        String currentUrl;

        if (userAccount.getGroup() == null) {
            currentUrl = appConfig.getAuthInfo().getEmail();
            currentRatio = application.getVersionValue();
        } else {
            currentUrl = userAccount.getServerAddress();
            currentRatio = application.getTextScale();
        }

        if (currentRatio != newState.getRatio()
                || !currentUrl.equalsIgnoreCase(lastConfigUrl)) {
            // With fallbackToCached set, an outdated config is kept as parsed and nothing is
            // downloaded or saved.
            if (!fallbackToCached) {
                try {
                    TradingState userState = loadUserConfig(currentUrl);
                    if (userState == null) {
                        throw new IOException("Failed to parse the user config from the url '" + currentUrl + "'.");
                    }
                    WorkspaceModel userModel = new WorkspaceModel(userState, tradingSource);
                    userModel.clearStudies();
                    saveOrderedQuotes(userState);

                    // The previous model is filled from configStore first, then passed to
                    // userModel.copyStateTo; only after that are its workspaces deleted from the
                    // store.
                    model.loadData(appConfig.getExecutor(), configStore, logger, mapping, false);
                    userModel.copyStateTo(model, userIsoCode, modifiedNewsProviders);
                    configStore.deleteWorkspaces(model);

                    model = userModel;
                    configStore.saveConfig(model, true, mapping, userAccount.isDemoMode());
                    // The URL is recorded only after a successful save, so a failed download
                    // leaves the check unmet for the next run.
                    configStore.getPreferences().edit().putString("last_config_url", currentUrl).apply();
                } catch (IOException e) {
                    // On failure the parsed model is returned unchanged and "last_config_url"
                    // stays as it was.
                    e.printStackTrace();
                }
            }
        } else {
            // If the server's ISO code is blank or equal to the user's, a save happens only when
            // the diff above changed something or this is a LoginController. A different server
            // ISO applies the server defaults and always saves.
            if (StringUtils3.isBlank(serverIsoCode) || serverIsoCode.equalsIgnoreCase(userIsoCode)) {
                if (saveAfterMerge || this instanceof LoginController) {
                    configStore.saveConfig(model, false, mapping, userAccount.isDemoMode());
                }
            } else {
                newState.getChart().applyDefaults(modifiedNewsProviders, serverIsoCode, userIsoCode);
                configStore.saveConfig(model, false, mapping, userAccount.isDemoMode());
            }
            modifiedNewsProviders = null;
        }

        return new ValuePair(modifiedNewsProviders, model);
    }

    /**
     * Builds a new parser for each call. The stream is not closed here; each caller closes its
     * own.
     */
    public final TradingState parseConfig(InputStream stream) {
        ShortMapping symbolMap = application.getSubscriptionManager();
        SessionIndex sessionIndex = application.getDefaultTradingSource();
        return new WorkspaceConfigParser(getAppConfig().getLogger(), symbolMap, sessionIndex)
            .parse(stream);
    }

    /**
     * Uses the same source chain as loadCachedConfig, but always saves the result into
     * configStore. When an existing stream is used, configSource's base directory is first copied
     * into configStore's, so the user store receives the source's files before the new save.
     */
    public final WorkspaceLoadResult reloadConfig(UserAccount userAccount) throws IOException {
        WorkspaceModel workspaceData;
        Map<String, Boolean> newsProviders;

        InputStream configStream = configSource.openConfig();
        try {
            if (configStream == null) {
                configStream = configSource.openConfigBackup();
            }
            if (configStream == null) {
                configStream = configSource.openAssetConfigCopy();
            }

            ShortMapping symbolMap = application.getSubscriptionManager();
            SessionIndex sessionIndex = application.getDefaultTradingSource();

            TradingState state;
            if (configStream == null) {
                state = loadUserConfig(userAccount.getServerAddress());
                if (state == null) {
                    configStream = configSource.openConfig();
                    state = parseConfig(configStream);
                }
                state.getTradeInfo().applyWorkspace(userAccount.getIsoCountryCode());
                workspaceData = new WorkspaceModel(state, sessionIndex);
                configStore.saveConfig(workspaceData, true, symbolMap, userAccount.isDemoMode());
            } else {
                state = parseConfig(configStream);
                state.getTradeInfo().applyWorkspace(userAccount.getIsoCountryCode());
                workspaceData = new WorkspaceModel(state, sessionIndex);
                FileUtils.copyDirectory(configSource.getBaseDir(), configStore.getBaseDir());
                configStore.saveConfig(workspaceData, true, symbolMap, userAccount.isDemoMode());
            }

            // Stamps the news providers after either branch, then returns the provider changes
            // configStore already holds.
            configStore.updateNewsProvidersTimestamp();
            newsProviders = configStore.getModifiedNewsProviders();
        } finally {
            if (configStream != null) {
                configStream.close();
            }
        }

        return new WorkspaceLoadResult(workspaceData, newsProviders);
    }

    /**
     * Looks first in configStore, then in configStore's alternate stream, then in configSource's
     * config or backup. The flags record where the stream came from: a configStore stream goes
     * through mergeConfig, and a configSource stream is parsed and saved directly. A successful
     * download in the no-stream case leaves every flag false, so its already-saved model is
     * returned without a further parse.
     */
    public final WorkspaceLoadResult syncConfig(UserAccount userAccount, String serverIsoCode, boolean useDemoConfigOrFetchOnline,
                              boolean useAssetBackup) throws IOException, InterruptedException, SAXException {
        WorkspaceModel workspaceData = null;
        Map<String, Boolean> modifiedNewsProviders = null;

        InputStream configStream = configStore.openConfig();
        String userServerAddress = userAccount.getServerAddress();

        try {
            // True only for a stream from configStore, whether from openConfig or the alternate
            // openConfigStream below.
            boolean newsEnabled = configStream != null;
            String userIsoCode;
            ShortMapping symbolMap;
            SessionIndex sessionIndex;
            boolean isUserChangedNews = false;
            boolean useAssetConfig = false;

            if (configStream == null) {
                configStream = configStore.openConfigStream();
                if (configStream != null) {
                    newsEnabled = true;
                    isUserChangedNews = true;
                } else {
                    configStream = configSource.openConfig();
                    if (configStream == null) {
                        configStream = configSource.openConfigBackup();
                    }
                    if (configStream != null) {
                        isUserChangedNews = true;
                    }
                }
            }

            symbolMap = application.getSubscriptionManager();
            modifiedNewsProviders = configStore.getModifiedNewsProviders();
            userIsoCode = userAccount.getIsoCountryCode();
            sessionIndex = application.getDefaultTradingSource();

            if (null == configStream) {
                // Despite the flag's name, true here means the bundled asset config is used at
                // once, without going online.
                if (useDemoConfigOrFetchOnline) {
                    useAssetConfig = true;
                } else {
                    try {
                        TradingState state = loadUserConfig(userServerAddress);
                        state.getTradeInfo().applyWorkspace(userIsoCode);
                        saveOrderedQuotes(state);
                        state.getChart().applyValues(modifiedNewsProviders, userIsoCode, null);

                        workspaceData = new WorkspaceModel(state, sessionIndex);
                        configStore.saveConfig(workspaceData, true, symbolMap, userAccount.isDemoMode());
                        configStore.updateNewsProvidersTimestamp();

                        configStore.getPreferences().edit()
                            .putString("last_config_url", userServerAddress)
                            .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                        useAssetConfig = true;
                    }
                }
            }

            if (useAssetConfig) {
                // Reached only when configStream is still null, so no open stream is replaced;
                // useAssetBackup picks the asset copy over the original asset.
                if (useAssetBackup) {
                    configStream = configSource.openAssetConfigCopy();
                } else {
                    configStream = configSource.openAssetConfig();
                }
            }

            if (newsEnabled) {
                // A snapshot is taken because mergeConfig may change the passed map in place. If
                // the map differs from the snapshot afterwards, it is saved again, e.g. {A=true}
                // growing to {A=true, B=false}.
                final Map map = modifiedNewsProviders;
                final Map copy = new HashMap<>(modifiedNewsProviders);
                ValuePair mergeResult =
                    mergeConfig(configStream, modifiedNewsProviders, userAccount, serverIsoCode, useDemoConfigOrFetchOnline);
                Map merged = (Map) mergeResult.getFirst();
                workspaceData = (WorkspaceModel) mergeResult.getSecond();

                if (!map.equals(copy)) {
                    configStore.saveNewsProviders(map);
                }
                // The merged map is null when mergeConfig found the stored config current.
                modifiedNewsProviders = merged;
            } else if (isUserChangedNews || useAssetConfig) {
                TradingState state = parseConfig(configStream);
                state.getTradeInfo().applyWorkspace(userIsoCode);
                state.getChart().applyValues(modifiedNewsProviders, userIsoCode, null);

                workspaceData = new WorkspaceModel(state, sessionIndex);
                // Asset-based configs are not saved, so a later sync still finds no stored config
                // and tries the normal sources again.
                if (!useAssetConfig) {
                    configStore.saveConfig(workspaceData, true, symbolMap, userAccount.isDemoMode());
                    configStore.updateNewsProvidersTimestamp();
                }
            }
        } finally {
            if (configStream != null) {
                configStream.close();
            }
        }

        return new WorkspaceLoadResult(workspaceData, modifiedNewsProviders);
    }

    /**
     * Posts to the main handler so the task starts there; the started task is kept in
     * AppNavigation.pendingTask.
     */
    public final void fetchInBackground(UserAccount userAccount) {
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppNavigation.pendingTask = new AlertDeleteTask(
                    PreferenceStore.getPushDeviceId(getContext(), userAccount),
                    userAccount
                ).executeOnThreadPool(new Void[0]);
            }
        });
    }

    /**
     * A known ISO code is reported at once on the caller's thread. Otherwise a request is
     * registered with StudyEngine, and the callback fires later: with the symbol's country code on
     * success, or null when a status byte arrives.
     */
    public void resolveConfigName(UserAccount userAccount, final Callback appliedCfgName) {
        String isoCountryCode = userAccount.getIsoCountryCode();
        if (isoCountryCode != null) {
            appliedCfgName.onResult(isoCountryCode);
        } else {
            ListenerSetter listener = new ListenerSetter() {
                @Override
                public void onByteReceived(int requestId, byte status) {
                    appliedCfgName.onResult(null);
                }

                @Override
                public void setListener(SymbolInfo symbolInfo) {
                    appliedCfgName.onResult(symbolInfo.getCountryCode());
                }
            };
            StudyEngine.getInstance().registerRequest(listener);
        }
    }

    /**
     * Passes the workspace to configSource, then saves it through a new UserWorkspaceStore for
     * this account rather than configStore. It records the auth value as "last_config_url", the
     * same value loadConfigInternal's check compares against.
     */
    public final void storeConfig(UserAccount userAccount, WorkspaceModel workspace, ShortMapping symbolMap) {
        configSource.fetchConfig(workspace, symbolMap);
        UserWorkspaceStore userStore = new UserWorkspaceStore(configSource.getContext(), userAccount);
        userStore.saveConfig(workspace, true, symbolMap, userAccount.isDemoMode());
        userStore.getPreferences().edit()
            .putString("last_config_url", getAppConfig().getAuthInfo().getEmail())
            .apply();
    }

    /**
     * Collects the item lists of collapsed workspaces, skipping null or empty ones. When two
     * workspaces share a name, the later one wins. Each list is written as JSON under
     * "ordered_quotes_wk_" plus the name in one editor apply; entries whose JSON is null are
     * skipped, and nothing is written when none qualify.
     */
    public final void saveOrderedQuotes(TradingState state) {
        WorkspaceGroup quotes = state.getTradeInfo();
        HashMap<String, OrderedQuotes> items = new HashMap<>();

        Iterator iterator = quotes.getItems().iterator();
        while (iterator.hasNext()) {
            WorkspaceDTO workspaceDTO = (WorkspaceDTO) iterator.next();
            if (workspaceDTO.isCollapsed()) {
                List itemDTOs = workspaceDTO.getItems();
                if (itemDTOs != null && !itemDTOs.isEmpty()) {
                    items.put(workspaceDTO.getName3(), new OrderedQuotes(itemDTOs));
                }
            }
        }

        if (!items.isEmpty()) {
            android.content.SharedPreferences.Editor editor = configStore.getPreferences().edit();
            Iterator entries = items.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String json = ((OrderedQuotes) entry.getValue()).toJson();
                if (json != null) {
                    editor.putString("ordered_quotes_wk_" + ((String) entry.getKey()), json);
                }
            }
            editor.apply();
        }
    }

    /**
     * -1 means no theme was chosen, so findItem(null) selects the item; any other value is used as
     * an index into the theme list.
     */
    public final void applyLookTheme(int lookTheme) {
        if (lookTheme != -1) {
            AbstractBaseApplication.setCurrentSession(getAppConfig().getTheme().getItem(lookTheme));
        } else {
            AbstractBaseApplication.setCurrentSession(getAppConfig().getTheme().findItem(null));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged while callers see an unchecked signature.
        throw (T) thrown;
    }
}
