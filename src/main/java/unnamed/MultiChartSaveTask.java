package unnamed;

import android.content.SharedPreferences;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Saves a multichart layout in the background: the layout is written as multichart XML
 * (MultiChartXmlWriter), kept in the session's string cache under the layout id, where
 * MultiChartLoadTask looks first, and stored in the user's preferences, where
 * MultiChartDownloader reads it back.
 */
public class MultiChartSaveTask extends AbstractAsyncTask {
    public final AbstractBaseApplication application;
    public final MultiChartLayout layout;
    public final String userId;
    public final String appId;
    public final BaseTradingSession session;

    public MultiChartSaveTask(AbstractBaseApplication application, MultiChartLayout layout, String userId, String appId, BaseTradingSession session) {
        this.application = application;
        this.layout = layout;
        this.userId = userId;
        this.appId = appId;
        this.session = session;
    }

    public final void execute(Executor executor) {
        start(executor);
    }

    @Override
    public final String getLogTag() {
        return "Error while saving the multichart xml.";
    }

    @Override
    public final Void runInBackground(Startable progress) throws IOException {
        MultiChartXmlWriter writer = new MultiChartXmlWriter();
        writer.setChart(layout);
        String xml = writer.toXml();
        session.getNetwork().putString(layout.id, xml);
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(application, session.getSettings());
        if (prefs != null) {
            prefs.edit().putString(MultiChartDownloader.buildKey(userId, appId, layout.id), xml).commit();
        }
        return null;
    }
}
