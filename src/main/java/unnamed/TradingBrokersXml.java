/*
 * Writes trading provider configuration as XML. saveBrokers opens a root element around one
 * tradingBrokers element, and writeBrokerList fills that with one tradingBroker element per list
 * entry, plus an optional extra provider at the end. writeBroker always writes environment, class
 * and topBroker. The other attributes are written only when non-blank or non-null, and several
 * attribute names differ from the getters that supply them, so a reader must go by the attribute
 * names.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.core.trading.TradingProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public abstract class TradingBrokersXml  {

    public static void writeBrokers(XmlSerializer serializer, List<TradingProvider> tradingBrokers) throws IOException {
        writeBrokerList(serializer, tradingBrokers, null);
    }

    /**
     * A null or empty list still yields an empty tradingBrokers element, and the extra broker is
     * appended after the list when it is not null.
     */
    public static void writeBrokerList(XmlSerializer serializer, List<TradingProvider> tradingBrokers, TradingProvider tradingBroker) throws IOException {
        serializer.startTag("", "tradingBrokers");

        if (tradingBrokers != null && tradingBrokers.size() > 0) {
            for (int i = 0; i < tradingBrokers.size(); i++) {
                TradingProvider tradingBroker1 = tradingBrokers.get(i);

                writeBroker(serializer, tradingBroker1);
            }
        }

        if (tradingBroker != null) {
            writeBroker(serializer, tradingBroker);
        }

        serializer.endTag("", "tradingBrokers");
    }

    /**
     * Every attribute must be written between startTag and endTag and before any content, as
     * XmlSerializer requires.
     */
    public static void writeBroker(XmlSerializer serializer, TradingProvider tradingBroker) throws IOException {
        serializer.startTag("", "tradingBroker");
        serializer.attribute("", "environment", Integer.toString(tradingBroker.getEnvironment()));

        serializer.attribute("", "class", tradingBroker.getClassName());
        if(!StringUtils3.isBlank(tradingBroker.getProviderName())) {
            serializer.attribute("", "providerName", tradingBroker.getProviderName());
        }
        if(!StringUtils3.isBlank(tradingBroker.getProviderCode())) {
            serializer.attribute("", "dataProvider", tradingBroker.getProviderCode());
        }
        if(!StringUtils3.isBlank(tradingBroker.getDisplayName())) {
            serializer.attribute("", "displayName", tradingBroker.getDisplayName());
        }
        if(!StringUtils3.isBlank(tradingBroker.getVersion())) {
            serializer.attribute("", "version", tradingBroker.getVersion());
        }
        if(!StringUtils3.isBlank(tradingBroker.getHelpUrl())) {
            // The help URL is stored under downloadURL, while the download URL goes to "url"
            // further down.
            serializer.attribute("", "downloadURL", tradingBroker.getHelpUrl());
        }
        if(!StringUtils3.isBlank(tradingBroker.getPriceLabel())) {
            serializer.attribute("", "marketsURL", tradingBroker.getPriceLabel());
        }
        // A DEFAULT or null source is omitted; any other source is written as its enum constant
        // name.
        if (tradingBroker.getSource() != null && tradingBroker.getSource() != TradingProvider.Source.DEFAULT) {
            serializer.attribute("", "providerSource", tradingBroker.getSource().name());
        }
        Boolean swsFeed = tradingBroker.getAvailable();
        if (swsFeed != null) {
            serializer.attribute("", "useSWSFeed", swsFeed.toString());
        }

        // Both SWS attributes carry the same getAvailable value.
        if (tradingBroker.getAvailable() != null) {
            serializer.attribute("", "useSWSForTrading", swsFeed.toString());
        }
        Integer maxAccounts = tradingBroker.getSortOrder();
        if (maxAccounts != null) {
            serializer.attribute("", "maximumAccounts", maxAccounts.toString());
        }

        if(!StringUtils3.isBlank(tradingBroker.getProviderId())) {
            serializer.attribute("", "cloudID", tradingBroker.getProviderId());
        }
        if(!StringUtils3.isBlank(tradingBroker.getVersion())) {
            // The version value is written a second time here, under the name "email".
            serializer.attribute("", "email", tradingBroker.getVersion());
        }
        if(!StringUtils3.isBlank(tradingBroker.getDownloadUrl())) {
            serializer.attribute("", "url", tradingBroker.getDownloadUrl());
        }
        if(!StringUtils3.isBlank(tradingBroker.getPackageName())) {
            serializer.attribute("", "phone", tradingBroker.getPackageName());
        }
        if(!StringUtils3.isBlank(tradingBroker.getMinVersion())) {
            serializer.attribute("", "properties", tradingBroker.getMinVersion());
        }
        if(!StringUtils3.isBlank(tradingBroker.getDescription())) {
            serializer.attribute("", "info", tradingBroker.getDescription());
        }
        if(!StringUtils3.isBlank(tradingBroker.getIconUrl())) {
            serializer.attribute("", "analysesCfg", tradingBroker.getIconUrl());
        }
        if(!StringUtils3.isBlank(tradingBroker.getHelpText())) {
            serializer.attribute("", "signalsCfg", tradingBroker.getHelpText());
        }
        if(!StringUtils3.isBlank(tradingBroker.getShortName())) {
            serializer.attribute("", "tradingAccountType", tradingBroker.getShortName());
        }

        // Written unconditionally from isHidden, as "true" or "false".
        serializer.attribute("", "topBroker", String.valueOf(tradingBroker.isHidden()));
        serializer.endTag("", "tradingBroker");
    }

    public static void saveBrokers(File confFile, List<TradingProvider> brokers, TradingProvider addTrading) throws IOException {
        FileWriter xmlWriter = null;
        try {
            // Passing false truncates the file, so the previous contents are replaced rather than
            // appended to.
            xmlWriter = new FileWriter(confFile, false);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(xmlWriter);
            // <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
            serializer.startDocument("UTF-8", true);
            // The document structure is root, then tradingBrokers, then tradingBroker elements.
            serializer.startTag("", "root");

            writeBrokerList(serializer, brokers, addTrading);

            serializer.endTag("", "root");
            serializer.endDocument();
        } finally {
            // The flush and close run even when writing fails; errors from close are swallowed,
            // and an earlier IOException still reaches the caller.
            if (xmlWriter != null){
                try {
                    xmlWriter.flush();
                    xmlWriter.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
