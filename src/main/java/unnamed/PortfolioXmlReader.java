/*
 * Pull-parses a run of portfolio elements into InstrumentGroup objects. Each group holds ItemSet
 * holdings, and each holding holds MarketInfo transactions plus one MarketInfoQuote owner. Each
 * read method requires the parser to sit on its element's start tag and leaves it on the matching
 * end tag, which lets the caller keep looping with next(). Unknown child elements are skipped
 * whole through AppUtils.skipElement.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Portfolio xml parser
 *
 */
public class PortfolioXmlReader {

    /**
     * A null namespace lets require match the element's name in any namespace.
     */
    public static final String namespace = null;

    public List readPortfolios(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        List portfolios = new ArrayList();

        // Each event before the outer end tag goes to readPortfolio, whose require accepts only a
        // portfolio start tag. The input must therefore have portfolio elements with no text
        // events between them.
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            portfolios.add(readPortfolio(xmlPullParser));
        }
        return portfolios;
    }

    public InstrumentGroup readPortfolio(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        InstrumentGroup po;
        po = new InstrumentGroup();
        xmlPullParser.require(XmlPullParser.START_TAG, namespace, "portfolio");

        // The name comes from the currency attribute and the enabled flag from userModified. A
        // missing userModified gives false through Boolean.valueOf.
        po.setName(xmlPullParser.getAttributeValue(namespace, "currency"));
        String isUserModif = xmlPullParser.getAttributeValue(namespace, "userModified");
        po.setEnabled(Boolean.valueOf(isUserModif));

        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are passed over.
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xmlPullParser.getName();
            if (name.equals("Holding")) {
                po.addItem(readHolding(xmlPullParser));
            } else {
                AppUtils.skipElement(xmlPullParser);
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, namespace, "portfolio");
        return po;
    }

    public final ItemSet readHolding(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        ItemSet pe = new ItemSet();
        xmlPullParser.require(XmlPullParser.START_TAG, namespace, "Holding");

        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = xmlPullParser.getName();
            if (name.equals("Transaction")) {
                pe.addItem(readTransaction(xmlPullParser));
            } else if (name.equals("quote")) {
                // A quote child becomes the holding's owner through setOwner.
                pe.setOwner(readQuote(xmlPullParser));
            } else {
                AppUtils.skipElement(xmlPullParser);
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, namespace, "Holding");
        return pe;
    }

    public final MarketInfoQuote readQuote(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        MarketInfoQuote qt = new MarketInfoQuote();
        xmlPullParser.require(XmlPullParser.START_TAG, namespace, "quote");

        // Each of these int attributes becomes -1 when missing, through readIntAttribute.
        qt.setVolumeDecimals(readIntAttribute(xmlPullParser, "decimals"));
        qt.setPriceDecimals(readIntAttribute(xmlPullParser, "type"));
        qt.setTickSize(readIntAttribute(xmlPullParser, "pipDecimals"));
        qt.setLotSize(readIntAttribute(xmlPullParser, "delay"));

        String fields = xmlPullParser.getAttributeValue(namespace, "fields");
        qt.setMarket(fields);

        qt.setDescription(xmlPullParser.getAttributeValue(namespace, "mktCode"));
        qt.setName(xmlPullParser.getAttributeValue(namespace, "name"));
        qt.setCategory(xmlPullParser.getAttributeValue(namespace, "chartFields"));

        // Assumes the quote element holds only text. The first next() lands on that text, and the
        // second must reach the end tag or require throws.
        xmlPullParser.next();
        qt.setSymbolProvider(xmlPullParser.getText());

        xmlPullParser.next();
        xmlPullParser.require(XmlPullParser.END_TAG, namespace, "quote");
        return qt;
    }

    public final MarketInfo readTransaction(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        MarketInfo ne = new MarketInfo();
        xmlPullParser.require(XmlPullParser.START_TAG, namespace, "Transaction");

        // These attributes are required. A missing one hands null to Double.parseDouble, which
        // throws NullPointerException, and a malformed number throws NumberFormatException.
        ne.setBidPrice(Double.parseDouble(xmlPullParser.getAttributeValue(namespace, "count")));
        ne.setLastPrice(Double.parseDouble(xmlPullParser.getAttributeValue(namespace, "fee")));
        ne.setAskPrice(Double.parseDouble(xmlPullParser.getAttributeValue(namespace, "share_price")));
        ne.setDigits(readIntAttribute(xmlPullParser, "date"));
        ne.setSymbol(xmlPullParser.getAttributeValue(namespace, "type"));
        ne.setDescription(xmlPullParser.getAttributeValue(namespace, "notes"));
        // The Transaction element must have no content, because any child or text makes require
        // fail.
        xmlPullParser.next();
        xmlPullParser.require(XmlPullParser.END_TAG, namespace, "Transaction");
        return ne;
    }

    public final int readIntAttribute(XmlPullParser xmlPullParser, String attribName) {
        String sepDecimals = xmlPullParser.getAttributeValue(namespace, attribName);
        // A missing attribute gives -1, and a present but non-numeric one throws
        // NumberFormatException. For example, decimals="4" gives 4.
        return sepDecimals != null ? Integer.parseInt(sepDecimals) : -1;
    }

}
