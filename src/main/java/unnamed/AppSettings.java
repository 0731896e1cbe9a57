package unnamed;

import android.app.Activity;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.ui.ExpandState;

import java.util.List;

public interface AppSettings extends ChartHost {

    /**
     * Whether new trading accounts are kept on the device (LOCAL) instead of with the user's
     * server profile (REMOTE); apps that keep them locally answer true.
     */
    default boolean isLocalMode() {
        return false;
    }

    ShortMapping getSettings();

    String translate(String in);

    boolean isActive();

    boolean isRunning();

    boolean isEnabled();

    byte getLevel(String ability);

    QuotePageList createSeries(Quote2 symbol, List options);

    boolean isVisible();

    ProviderQuery createIndicator(String id, TimedLabel head);

    /**
     * flag is a boxed Boolean, so callers can pass null. The open, high, low and close values are
     * passed as strings.
     */
    TimedLabel createLabel(String label, long date, String a, String h, String l, String c, Boolean flag);

    public Class getChartClass();

    Class getDefaultClass();

    public ClientIdentity getRenderer();

    public LayoutProvider getLayout();

    /**
     * Takes the instrument codes, a period string and a length.
     */
    StringArrayHolder buildQuery(String[] instruments, String period, int length);

    FullQuoteFragment createChart(Quote2 item, Workspace source, ExpandState range);

    String getTitle();

    String getDescription();

    NewsListFragment  getDataSource();

    SearchHandler getOptions();

    boolean isDebug();

    String getVersion();

    ChartWatermarkPosition getWatermarkPosition();

    boolean isPremium();

    String getKey();

    String getSessionId();

    boolean isReadOnly();

    byte getMode();

    /**
     * Takes the current activity and trading session and returns the controller it creates.
     */
    ActivityController showDialog(Activity activity, BaseTradingSession session);

    /** Authority of the news search suggestions provider (the manifest's NewsSuggestionsProvider). */
    String getAuthority();

    /** Authority of the calendar search suggestions provider (CalendarSuggestionsProvider). */
    String getSearchAuthority();

    /**
     * The client id that the licence check sends with the licence key.
     */
    String getClientId();

    /**
     * Hours for which the last passed licence check still counts when the licence server refuses
     * or cannot be reached (ApplicationConfigStore.isFreshWithin).
     */
    byte getLicenseGracePeriod();
}
