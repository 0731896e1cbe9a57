/*
 * Immutable-looking pair of a login state and a login error, passed as one event. Both fields are
 * public and can still be reassigned after construction.
 */
package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChartDataLoader implements Runnable {
    public final AbstractBaseApplication app;
    public final ChartStyle settings;
    /**
     * Created with false. run opens it in its finally block on success or failure, and await
     * blocks on it.
     */
    public final ThresholdState lock;
    public StringPair primarySource;
    public StringPair fallbackSource;
    /**
     * When true, run takes the stored-first path and skips the version comparison against
     * cachedSource.
     */
    public final boolean preferCache;
    public ChartSkinInfo currentSource;
    public ChartSkinInfo cachedSource;
    /**
     * Set only by run's outer catch, and read by await after it has blocked on the lock.
     */
    public Exception loadError;

    public ChartDataLoader(
            AbstractBaseApplication app,
            StringPair primaryUrls,
            ChartSkinInfo source,
            StringPair fallbackUrls,
            ChartSkinInfo cachedSource,
            boolean preferCache,
            ChartStyle settings) {
        this.app = app;
        this.settings = settings;
        this.lock = new ThresholdState(false);
        this.primarySource = primaryUrls;
        this.fallbackSource = fallbackUrls;
        this.preferCache = preferCache;
        this.currentSource = source;
        this.cachedSource = cachedSource;
    }

    /**
     * True when both pairs are present and their second values differ, or when fileName is absent
     * from app file storage. Example: second values "3" and "4" give true even if the file exists.
     * If either pair is null, only the file check counts.
     */
    public final boolean needsRefresh(Context context, StringPair pair1, StringPair pair2, String fileName) {
        AppFileStorage storage = new AppFileStorage(context);
        return (pair1 != null && pair2 != null && !pair2.getSecond().equals(pair1.getSecond())) || !storage.fileExists(fileName);
    }

    /**
     * Opens the URL through the connector and parses the UTF-8 response into a DOM Document
     * without validation. The stream and then the connection are closed in nested finally blocks,
     * so both are released even when parsing throws.
     */
    public final Document downloadDocument(String url, BalancerConnector connector)
            throws IOException, ParserConfigurationException, SAXException {
        HttpsURLConnection connection = connector.openConnection3(url, 5000);
        try {
            InputStream inputStream = connection.getInputStream();
            try {
                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                InputSource source = new InputSource(reader);
                source.setEncoding("UTF-8");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(false);
                // External entity features are turned off where the parser accepts them. A parser
                // that rejects them still parses, using its defaults.
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the platform parser does not support these features
                }
                return factory.newDocumentBuilder().parse(source);
            } finally {
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Parses the stored base chart database, opened with a null name, and attaches the result. A
     * missing file surfaces as FileNotFoundException, which run catches in order to fall back to
     * fetchAndStore.
     */
    public final ChartStudies readLocal(ApplicationConfigStore cache, ChartConfigLoader loader)
            throws IOException, SAXException {
        InputStream stream = cache.openChartDatabase(null);
        if (stream == null) {
            throw new FileNotFoundException();
        }
        try {
            ChartStudies studies = loader.parseStream(stream);
            this.app.attachDataEngine(studies);
            return studies;
        } finally {
            stream.close();
        }
    }

    /**
     * Reads the XML text from source, parses and attaches it, and only then writes the same text
     * as the base database. Text that fails to parse is therefore never stored.
     */
    public final ChartStudies fetchAndStore(ApplicationConfigStore cache, ChartConfigLoader loader, String source)
            throws IOException, ParserConfigurationException, TransformerException, SAXException {
        RemoteXmlReader resolver = new RemoteXmlReader(source, this.app.getWorkspaceList());
        String xmlContent = resolver.read();
        ChartStudies studies = loader.parseString(xmlContent);
        this.app.attachDataEngine(studies);
        cache.writeChartDatabase(xmlContent, null);
        return studies;
    }

    /**
     * Works like fetchAndStore but uses the session parser, and stores the text under the name of
     * the session returned by getSessionOrDefault.
     */
    public final ChartStudies fetchAndStoreSession(ApplicationConfigStore cache, ChartSkinParser loader, String source)
            throws IOException, ParserConfigurationException, TransformerException, SAXException {
        RemoteXmlReader resolver = new RemoteXmlReader(source, this.app.getWorkspaceList());
        String xmlContent = resolver.read();
        ChartStudies studies = loader.parseString(xmlContent);
        this.app.attachDataEngine(studies);
        cache.writeChartDatabase(xmlContent, AbstractBaseApplication.getSessionOrDefault().getName());
        return studies;
    }

    /**
     * Last fallback: parses the copy returned by openChartDatabaseAsset for themeName (null for
     * the base database) and attaches it. Returns null when no stream is found.
     */
    public final ChartStudies readCached(ApplicationConfigStore cache, StudyXmlParser loader, String themeName)
            throws IOException, SAXException {
        InputStream stream = cache.openChartDatabaseAsset(themeName);
        if (stream != null) {
            try {
                ChartStudies studies = loader.parseStream(stream);
                this.app.attachDataEngine(studies);
                return studies;
            } finally {
                stream.close();
            }
        }
        return null;
    }

    /**
     * Blocks on the lock until run has finished, then rethrows any stored load error unchanged.
     * sneakyThrow lets checked exceptions reach the caller without a throws clause.
     */
    public final void await() {
        try {
            lock.block();
            Exception error = loadError;
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void run() {
        try {
            StudiesRepository api = StudiesRepository.getInstance();
            Context appContext = app.getBaseContext();
            // Uses the primary pair when present, otherwise the fallback pair. primary.getFirst()
            // is the base database URL in every later step.
            StringPair primary = primarySource != null ? primarySource : fallbackSource;
            ChartStudies studies = new ChartStudies(settings.isReversed());
            ApplicationConfigStore cache = new ApplicationConfigStore(appContext);
            ChartConfigLoader xmlLoader = new ChartConfigLoader(appContext, studies, api);
            ChartSkinParser sessionLoader = new ChartSkinParser(studies, api);
            String dbFileName = ApplicationConfigStore.chartDatabaseFileName();

            // A changed version pair or a missing database file triggers a download of the base
            // XML into xmlLoader. A failed download is only printed, and loading continues.
            if (needsRefresh(appContext, fallbackSource, primarySource, dbFileName)) {
                try {
                    Document document = downloadDocument(primary.getFirst(), app.getWorkspaceList());
                    xmlLoader.setDocument(document);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cache-preferring path: load the base database locally, fetching it if absent. Then
            // use the stored theme database if one exists; otherwise fetch it from currentSource.
            if (preferCache) {
                try {
                    readLocal(cache, xmlLoader);
                } catch (FileNotFoundException e) {
                    fetchAndStore(cache, xmlLoader, primary.getFirst());
                }

                InputStream cachedStream = cache.openChartDatabase(settings.getName());
                if (cachedStream != null) {
                    try {
                        ChartStudies cachedStudies = sessionLoader.parseStream(cachedStream);
                        app.attachDataEngine(cachedStudies);
                        return;
                    } finally {
                        cachedStream.close();
                    }
                }

                fetchAndStoreSession(cache, sessionLoader, currentSource.getUrl());
                return;
            }

            // Base database: refetch when needsRefresh reports a change; otherwise read the stored
            // file and fetch only if it is missing. Any failure here falls back to readCached with
            // a null theme.
            try {
                if (needsRefresh(appContext, fallbackSource, primarySource, dbFileName)) {
                    fetchAndStore(cache, xmlLoader, primary.getFirst());
                } else {
                    try {
                        readLocal(cache, xmlLoader);
                    } catch (FileNotFoundException e) {
                        fetchAndStore(cache, xmlLoader, primary.getFirst());
                    }
                }
            } catch (Exception e) {
                readCached(cache, xmlLoader, null);
            }

            // Takes the theme name from the chart style, or uses "Black" when no style is set.
            String themeName = null;
            if (settings != null) {
                themeName = settings.getName();
            } else {
                themeName = "Black";
            }

            String urlFirst = currentSource.getUrl();
            String urlSecond = currentSource.getVersion();

            boolean needsSucession = true;
            // The theme database is refetched unless cachedSource has a non-null version equal to
            // currentSource's version. Example: cached "7" against current "7" skips the fetch,
            // while "7" against "8" does not.
            if (cachedSource != null && cachedSource.getVersion() != null && cachedSource.getVersion().equals(urlSecond)) {
                needsSucession = false;
            }

            // A successful fetch ends run. A failed one falls through to the stored copy below.
            if (needsSucession) {
                try {
                    fetchAndStoreSession(cache, sessionLoader, urlFirst);
                    return;
                } catch (Exception e) {
                    // fall back to the stored copy below
                }
            }

            // Tries the stored theme database first, then a fetch. If either throws, the
            // readCached copy for the theme is used.
            try {
                InputStream cachedStream = cache.openChartDatabase(themeName);
                if (cachedStream != null) {
                    try {
                        ChartStudies cachedStudies = sessionLoader.parseStream(cachedStream);
                        app.attachDataEngine(cachedStudies);
                        return;
                    } finally {
                        cachedStream.close();
                    }
                }
                fetchAndStoreSession(cache, sessionLoader, urlFirst);
                return;
            } catch (Exception e) {
                readCached(cache, sessionLoader, themeName);
            }
        } catch (Exception e) {
            // Keeps the failure for await, instead of letting it end the thread as an uncaught
            // exception.
            loadError = e;
        } finally {
            // Runs on every path, including the early returns, so await stops waiting once run has
            // ended.
            lock.open();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast checks nothing and the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
