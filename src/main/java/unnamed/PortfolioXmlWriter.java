/*
 * Serializes a portfolio to an XML string. toXml writes to a StringWriter through an Android
 * XmlSerializer. writePortfolio emits the portfolio element with its currency and userModified
 * attributes, then calls writeHolding for each holding. writeHolding writes a quote element for
 * the holding's owner, then calls writeTransaction for each item. XmlSerializer accepts attributes
 * only right after startTag, so every attribute is written before any text or child.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a portfolio with its holdings and transactions as XML.
 */
public class PortfolioXmlWriter {
    // We don't use namespaces
    public static final String namespace = null;

    public final void writeHolding(XmlSerializer serializer, Holding holding) throws IOException {
        // The holding is written in its stored form (PortfolioXmlReader reads the same).
        ItemSet item = PortfolioXmlCodec.toWorkspaceDto(holding);
        serializer.startTag(namespace, "Holding");
        serializer.startTag(namespace, "quote");

        MarketInfoQuote owner = item.getOwner();

        // The attribute names are part of the format and differ from the getters that fill them,
        // for example "delay" from getLotSize. Keep each pairing when editing. Null optional
        // values omit their attribute.
        serializer.attribute(namespace, "delay", String.valueOf(owner.getLotSize()));
        if (owner.getMarket() != null) {
            serializer.attribute(namespace, "fields", owner.getMarket());
        }

        if (owner.getDescription() != null) {
            serializer.attribute(namespace, "mktCode", owner.getDescription());
        }

        if (owner.getCategory() != null) {
            serializer.attribute(namespace, "chartFields", owner.getCategory());
        }

        serializer.attribute(namespace, "name", owner.getName());
        serializer.attribute(namespace, "type", String.valueOf(owner.getPriceDecimals()));
        // The quote's text content comes after all of its attributes, as the serializer requires.
        serializer.text(String.valueOf(owner.getSymbolProvider()));
        serializer.endTag(namespace, "quote");


        // A null item list yields a Holding with only its quote. Each item must be a MarketInfo,
        // or the cast throws.
        if ( item.getItems() != null) {
           Iterator iterator =  item.getItems().iterator();

           while(iterator.hasNext()) {
              MarketInfo items = (MarketInfo) iterator.next();
                 writeTransaction(serializer, items);
           }
        }
        serializer.endTag(namespace, "Holding");

    }

    public void writePortfolio(Portfolio item, XmlSerializer serializer) throws IOException{
        serializer.startTag(namespace, "portfolio");
        serializer.attribute(namespace, "currency", item.getCurrency());
        serializer.attribute(namespace, "userModified", String.valueOf(item.isTouched()));

        Iterator iterator =  item.getHoldings().iterator();
        while(iterator.hasNext()) {
            Holding holding = (Holding)iterator.next();
            writeHolding(serializer, holding);
        }
        serializer.endTag(namespace, "portfolio");
    }
    public final void writeTransaction(XmlSerializer serializer, MarketInfo transaction) throws IOException {
      serializer.startTag(namespace, "Transaction");
      // Numbers go through String.valueOf, so 12.5 becomes "12.5"; notes are written only when the
      // description is non-null.
      serializer.attribute(namespace, "count", String.valueOf(transaction.getBidPrice()));
      serializer.attribute(namespace, "date", String.valueOf(transaction.getDigits()));
      serializer.attribute(namespace, "fee", String.valueOf(transaction.getLastPrice()));
      serializer.attribute(namespace, "share_price", String.valueOf(transaction.getAskPrice()));
      serializer.attribute(namespace, "type", transaction.getSymbol());
      if (transaction.getDescription() != null) {
         serializer.attribute(namespace, "notes", transaction.getDescription());
      }
      serializer.endTag(namespace, "Transaction");
    }

    public String toXml(Portfolio portfolio) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", Boolean.valueOf(true));

        writePortfolio(portfolio, serializer);
        serializer.endDocument();

        // Closing a StringWriter has no effect, so toString still returns the whole document.
        writer.flush();
        writer.close();
        return writer.toString();
    }

}
