package unnamed;

import android.content.SharedPreferences;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * Reads back a multichart layout that MultiChartSaveTask stored in the user's preferences, for a
 * session whose string cache does not hold it yet.
 */
public class MultiChartDownloader {
    public final AbstractBaseApplication application;
    public final String userId;
    public final String appId;

    public MultiChartDownloader(AbstractBaseApplication application, String userId, String appId) {
        this.application = application;
        this.userId = userId;
        this.appId = appId;
    }

    public static String buildKey(String userId, String appId, String xmlKey) {
        return "multichart|" + userId + "|" + appId + "|" + xmlKey;
    }

    /**
     * The stored XML, or null when none was saved for the key.
     */
    public String download(String xmlKey) {
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(application, application.getCurrentSession().getSettings());
        return prefs == null ? null : prefs.getString(buildKey(userId, appId, xmlKey), null);
    }
}
