package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.ExpandableFragment;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * The services that the application hands to the rest of the app: factories for quote fragments,
 * labels and display options, fonts, the study engine, the event bus and the main handler.
 */
public interface AppCallbacks {
    byte parseByte(String s);

    Typeface getRegularFont();

    Typeface getBoldFont();

    FullQuoteFragment createQuoteFragment(Quote2 records, Workspace settings, ExpandableFragment.ExpandState tracker);

    SearchHandler getStorageFactory();

    DisplayOptions createDisplayOptions();

    ProviderQuery createLabeledValue(String s, TimedLabel label);

    TimedLabel createTimedLabel(String s, long time, String s1, String s2, String s3, String s4, Boolean flag);

    boolean isLocked();

    UserAccount getSettingsProvider();

    /**
     * The request keys of a news query (as AppSettings.buildQuery, which NewsMonitor and NewsListLoader call).
     */
    StringArrayHolder buildQuery(String[] str, String s, int len);

    void postRunnable(Runnable r);

    void applyLocale();

    void logError(String message, Exception exception);

    StudyEngine getStudyEngine();

    QuotePageList findQuotePage(Quote2 quote, List providers);

    OrderCache getEventBus();

    ChartStyle getChartStyle();

    ChartHost getChartHost();

    ShortMapping getSubscriptionManager();

    StringListProvider getStringProvider();

    String localize(String s);

    Handler getHandler();

    Activity getActivity();

    Context getContext();

    Executor getExecutor();
}
