package unnamed;

import android.util.Xml;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The synced copy of one account's portfolios that PortfolioManager merges with (cloud sync):
 * an index of summaries (Paths.xml) and one XML file per portfolio, named by the summary's xml
 * path, kept in the app's files under the account name. Accounts without a name use "demo"; the
 * demo account's portfolios seed an account whose copy is still empty.
 */
public class PortfolioCache {
    public static final String DEMO_ACCOUNT = "demo";

    public final StudyEngine context;
    public final String accountName;
    public final File dir;
    /** The index as last read or written; null until then. */
    public PortfolioList summaries;

    public PortfolioCache(StudyEngine context, String accountName) {
        this.context = context;
        this.accountName = accountName;
        this.dir = folderOf(accountName != null ? accountName : DEMO_ACCOUNT);
    }

    public static File folderOf(String account) {
        return new File(new File(AbstractBaseApplication.appContext.getFilesDir(), "portfolio_sync"), account);
    }

    /** Reads the index into memory, so the next refresh does not wait for the disk. */
    public void warmUp() {
        readSummaries();
    }

    /** The index, or null when the copy holds none or it cannot be read. */
    public synchronized PortfolioList readSummaries() {
        if (summaries == null) {
            summaries = readIndex(dir);
        }
        return summaries;
    }

    public static PortfolioList readIndex(File folder) {
        File file = new File(folder, "Paths.xml");
        if (!file.exists()) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            return PortfolioXmlCodec.parsePortfolios(input);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /** The portfolio stored under the summary's xml path; null when it cannot be read. */
    public InstrumentGroup loadPortfolioFile(String xmlPath) {
        return readPortfolio(dir, xmlPath);
    }

    public static InstrumentGroup readPortfolio(File folder, String xmlPath) {
        InputStream input = null;
        try {
            input = new FileInputStream(new File(folder, xmlPath));
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(input, null);
            xpp.nextTag();
            return new PortfolioXmlReader().readPortfolio(xpp);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * The demo account's portfolios by their summaries, in index order; null when the demo copy
     * holds none (or this is the demo account itself).
     */
    public Map getDemoPortfolios() {
        File demoDir = folderOf(DEMO_ACCOUNT);
        if (demoDir.equals(dir)) {
            return null;
        }
        PortfolioList demo = readIndex(demoDir);
        if (demo == null) {
            return null;
        }
        Map result = new LinkedHashMap();
        for (PortfolioSummaryDto summary : (List<PortfolioSummaryDto>) demo.getPortfolios()) {
            InstrumentGroup group = readPortfolio(demoDir, summary.getXmlPath());
            if (group != null) {
                result.put(summary, group);
            }
        }
        return result;
    }

    /**
     * Writes every portfolio and then the index stamped with lastSync. False when a write fails;
     * the index is then left as it was.
     */
    public synchronized boolean persist(List items, int lastSync) {
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            PortfolioXmlWriter writer = new PortfolioXmlWriter();
            for (Portfolio portfolio : (List<Portfolio>) items) {
                PortfolioSummaryDto summary = PortfolioXmlCodec.toPortfolioEntry(accountName, portfolio);
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter text = new StringWriter();
                serializer.setOutput(text);
                serializer.startDocument("UTF-8", true);
                writer.writePortfolio(portfolio, serializer);
                serializer.endDocument();
                write(new File(dir, summary.getXmlPath()), text.toString());
            }
            write(new File(dir, "Paths.xml"), PortfolioXmlCodec.toXmlString(items, accountName, lastSync));
            summaries = PortfolioXmlCodec.buildPortfolioList(items, accountName, lastSync);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
