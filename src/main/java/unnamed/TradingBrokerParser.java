/*
 * Reads an XML stream of broker entries into TradingProvider objects with Android's SAX helpers.
 * parse binds a start-element listener for root/tradingBrokers/tradingBroker, runs the parser with
 * UTF-8 and returns the shared providers list. Each matching element's attributes fill one
 * provider, with version and downloadURL falling back to the constructor defaults when blank.
 * Providers are appended to the same list on every parse call, so a second call adds to the first
 * call's results.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.veldefen.core.trading.TradingProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TradingBrokerParser {
    /**
     * Grows across parse calls and is returned itself, not a copy.
     */
    public final List providers;
    public final String defaultDownloadUrl;
    public final String defaultVersion;

    public TradingBrokerParser(String defaultDownloadUrl, String defaultVersion) {
        this.defaultDownloadUrl = defaultDownloadUrl;
        this.defaultVersion = defaultVersion;
        providers = new ArrayList();
    }

    public void addProvider(TradingProvider item) {
        providers.add(item);
    }

    public final Element bindBrokerElement(RootElement rootElement) {
        // Only tradingBroker elements directly under root/tradingBrokers fire the listener; other
        // elements are ignored.
        final Element tradingBrokerElement = rootElement.getChild("tradingBrokers").getChild("tradingBroker");
        tradingBrokerElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // environment is required: Integer.parseInt throws NumberFormatException when it
                // is missing or not a whole number, and that aborts the whole parse.
                final int environment = Integer.parseInt(attributes.getValue("environment"));
                final String cloudID = attributes.getValue("cloudID");
                final String providerName = attributes.getValue("providerName");
                final String dataProvider = attributes.getValue("dataProvider");
                final String displayName = attributes.getValue("displayName");
                String brokerVersion = attributes.getValue("version");
                // A blank version or download URL falls back to the defaults given to the
                // constructor.
                if (StringUtils3.isBlank(brokerVersion))
                    brokerVersion = defaultVersion;
                String downloadURL = attributes.getValue("downloadURL");
                if (StringUtils3.isBlank(downloadURL))
                    downloadURL = defaultDownloadUrl;
                final String providerClass = attributes.getValue("class");
                final String marketsURL = attributes.getValue("marketsURL");
                final String marketsVersion = attributes.getValue("marketsVersion");
                // A missing marketsVersion gives null, but a present value that is not a number
                // throws NumberFormatException.
                final Float mv = marketsVersion == null ? null : Float.parseFloat(marketsVersion);

                final String provSrc = attributes.getValue("providerSource");
                // providerSource must match an enum constant name exactly, or valueOf throws
                // IllegalArgumentException; when it is absent, Source.DEFAULT is used.
                final TradingProvider.Source providerSource = provSrc == null ? null : TradingProvider.Source.valueOf(provSrc);
                final TradingProvider item = new TradingProvider((providerSource == null ? TradingProvider.Source.DEFAULT : providerSource), environment, cloudID, providerName, dataProvider, providerClass, displayName);
                // The setters receive the values as written: brokerVersion goes to setLogoUrl,
                // downloadURL to setHelpUrl, and the markets version with marketsURL to setPrice.
                item.setLogoUrl(brokerVersion);
                item.setHelpUrl(downloadURL);
                item.setPrice(mv, marketsURL);

                // Optional attributes are applied only when not blank, so an absent one leaves the
                // provider's own value in place; a non-numeric maximumAccounts throws.
                String opt = attributes.getValue("maximumAccounts");
                if (!StringUtils3.isBlank(opt))
                    item.setSortOrder(Integer.parseInt(opt));

                // Boolean.parseBoolean yields true only for "true", ignoring case; any other text
                // gives false.
                opt = attributes.getValue("useSWSFeed");
                if (!StringUtils3.isBlank(opt))
                    item.setAvailable(Boolean.parseBoolean(opt));

                opt = attributes.getValue("useSWSForTrading");
                if (!StringUtils3.isBlank(opt))
                    item.setSupported(Boolean.parseBoolean(opt));

                // These attributes are passed straight through and are null when absent.
                item.setVersion(attributes.getValue("email"));
                item.setDownloadUrl(attributes.getValue("url"));
                item.setPackageName(attributes.getValue("phone"));
                item.setDescription(attributes.getValue("info"));

                item.setMinVersion(attributes.getValue("properties"));
                item.setIconUrl(attributes.getValue("analysesCfg"));
                item.setHelpText(attributes.getValue("signalsCfg"));
                item.setShortName(attributes.getValue("tradingAccountType"));
                item.setNotes(attributes.getValue("baseInstrumentSearchDir"));

                // topBroker is read without a blank check; a missing value parses as false.
                item.setHidden(Boolean.parseBoolean(attributes.getValue("topBroker")));

                // Providers are added in document order, and only after every attribute above
                // parsed without throwing.
                addProvider(item);
            }
        });
        return tradingBrokerElement;
    }

    public final List parse(InputStream stream) throws IOException, SAXException {
        final RootElement rootElement = new RootElement("root");
        // The listener must be bound before parsing, because the content handler taken from
        // rootElement dispatches only to elements bound at that point.
        bindBrokerElement(rootElement);
        // Malformed XML throws SAXException; providers added before the failure stay in the list.
        Xml.parse(stream, Xml.Encoding.UTF_8, rootElement.getContentHandler());
        return providers;
    }
}
