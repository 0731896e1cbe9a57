/*
 * Process-wide singleton holding the application configuration, session, context, network
 * configuration and a shared thread pool, with setters and getters for the rest of the app. Most
 * getters read through config or session. Config is never null, because the constructor installs a
 * default and setConfig rejects null. Session and context stay null until setSession and
 * setContext are called, so getters that read them need those calls first.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Global holder of the application configuration, session and shared executor.
 *
 */
public class AppEnvironment2 {
    private final SyncFlag lock;
    private final ExecutorService executor;
    private Context context;// the first context set on this object.
    private AppSettings session;
    private UserAccount callback;
    private ItemBatch delegate;
    private SingleSelectionList cache;
    private WorkspaceModel networkConfig;
    private List pendingItems;
    private boolean initialized;

    /**
     * The application configuration.
     */
    private ChartConfig2 config;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final AppEnvironment2 INSTANCE = new AppEnvironment2();
    public static AppEnvironment2 getInstance() {
        return INSTANCE;
    }

    private AppEnvironment2() {
        this.lock = new SyncFlag(true);
        // Cached pool: threads are created on demand and idle ones are reused, with no upper bound
        // on their number.
        this.executor = Executors.newCachedThreadPool();
        this.delegate = new ItemBatch();
        this.cache = new SingleSelectionList();
        this.networkConfig = new WorkspaceModel(new TradingState(), null);

        // Installs a default configuration so the config-reading getters work before setConfig is
        // called.
        resetConfig();
    }

    public void setContext(Context context) {
        // Once a non-null context is stored, later calls are ignored and cannot replace it.
        if (this.context != null)
            return;

        this.context = context;
    }

    public void setSession(AppSettings session) {
        this.session = session;
    }

    public void setDelegate(ItemBatch d) {
        delegate = d;
    }

    public void setLocked(boolean locked) {
        lock.setEnabled(locked);
    }

    public void setCallback(UserAccount callback) {
        this.callback = callback;
    }

    public void setPendingItems(List items) {
        pendingItems = items;
    }

    public void setNetworkConfig(WorkspaceModel config) {
        networkConfig = config;
    }

    public void setInitialized(boolean value) {
        initialized = value;
    }

    public boolean hasAuthToken() {
        // True when the auth info's host is non-null and not empty; comparing against the empty
        // string ignoring case is a plain emptiness test.
        return (getAuthInfo().getHost() != null
                && !"".equalsIgnoreCase(getAuthInfo().getHost()));
    }

    public int getLimit() {
        // An unset request count yields -1: null gives -1 and 20 gives 20.
        return config.getRequestCount() != null
                ? config.getRequestCount()
                : -1;
    }

    public ChartConfig2 getConfig() {
        return config;
    }

    public boolean isFeatureEnabled() {
        return config.isEnabled();
    }

    public BrokerInfo2 getAuthInfo() {
        return config.getCache();
    }

    public String getSessionToken() {
        // Needs setSession first, since session is null until then.
        return session.getSessionId();
    }

    public float getChartScale() {
        return config.getMarginLeft();
    }

    public AppSettings getSession() {
        return session;
    }

    /** The application's settings: the session holder is the Application itself. */
    public AppSettings getAppSettings() {
        return session;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return session.getTitle();
    }

    public EntryList getServerInfo() {
        return networkConfig.getContext().getHandler();
    }

    public ItemBatch getDelegate() {
        return delegate;
    }

    public Sized getLogger() {
        return StudyEngine.getInstance();
    }

    public ThemeCollection getTheme() {
        return config.getStore();
    }

    public Executor getExecutor() {
        return executor;
    }

    public UserAccount getCallback() {
        return callback;
    }

    public List getPendingItems() {
        return pendingItems;
    }

    public WorkspaceModel getNetworkConfig() {
        return networkConfig;
    }

    public float getFontSize() {
        return config.getMarginTop();
    }

    /**
     * True on a device that the system reports as low on RAM. Needs the context from setContext.
     */
    public boolean isLowMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isLowRamDevice();
    }

    public boolean isLocked() {
        return lock.isEnabled();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearPendingItems() {
        // Afterwards getPendingItems returns null, not an empty list.
        pendingItems = null;
    }

    private void resetConfig() {
        config = new ChartConfig2();
    }

    public void setConfig(ChartConfig2 config) {
        // Rejecting null keeps the rule that config is never null, which the config-reading
        // getters rely on.
        if (config == null) {
            throw new NullPointerException("The application configuration file cannot be null.");
        }

        this.config = config;
    }
}
