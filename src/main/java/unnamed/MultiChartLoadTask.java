/*
 * Background task that turns multichart XML into a Multichart. The XML is taken from the current
 * session's string cache under xmlKey, downloaded for userId and appId when not cached, and parsed
 * with the application's chart studies and the cache's session registry.
 */
package unnamed;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import org.xml.sax.SAXException;

public abstract class MultiChartLoadTask extends AbstractAsyncTask {
    public final AbstractBaseApplication application;
    public final String userId;
    public final String appId;
    public final String xmlKey;

    public MultiChartLoadTask(AbstractBaseApplication application, String userId, String appId, String xmlKey) {
        this.application = application;
        this.userId = userId;
        this.appId = appId;
        this.xmlKey = xmlKey;
    }

    @Override
    public final String getLogTag() {
        return "Error while parsing the multichart xml.";
    }

    @Override
    public final Multichart runInBackground(Startable progress) throws SAXException {
        StringCache stringCache = application.getCurrentSession().getNetwork();
        String xml = stringCache.getString(xmlKey);
        if (xml == null) {
            // not cached, fetch the multichart xml
            xml = new MultiChartDownloader(application, userId, appId).download(xmlKey);
        }
        // Returns null when neither the cache nor the download gives XML; parse errors propagate
        // as SAXException.
        if (xml != null) {
            ChartStudies settings = application.getChartStudies();
            Sized registry = stringCache.getSession();
            return new MultiChartParser(registry, settings).parse(xml);
        }
        return null;
    }
}
