/*
 * Parses a quotes config XML document into a WorkspaceCollection using Android's SAX helpers.
 * buildRoot registers listeners for config/quotes/quote and, when an update status object was
 * given, for config/update; parseStream or parseString then runs the parse. Each quote's start tag
 * builds currentQuote from its attributes. The element's end text then supplies the key before the
 * quote is added to result, so start and end events of one element share that field. The update
 * tag writes the last update time and quote count into the given WorkspaceDTO.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuotesConfigParser {

   /**
    * One collection per parser instance, never reset, so parsing twice adds the second document's
    * quotes to the first's.
    */
   public final WorkspaceCollection result;

   public WorkspaceInstrument currentQuote;

   public final Sized defaults;

   public final ShortMapping fieldsProvider;

   public final WorkspaceDTO updateStatus;

   public QuotesConfigParser(WorkspaceDTO updateStatus, Sized defaults, ShortMapping fieldsProvider) {
      this.defaults = defaults;
      this.fieldsProvider = fieldsProvider;
      this.updateStatus = updateStatus;
      this.result = new WorkspaceCollection();
   }

   public void addQuote(WorkspaceInstrument quote) {
      result.addToMatchingList(quote);
   }

   public final Element buildQuotesElement(final Element rootTag) {
      final Element quoteTag = rootTag.getChild("quote");

      quoteTag.setStartElementListener(new StartElementListener() {
         @Override
         public void start(Attributes attributes) {

            String quoteName = attributes.getValue("name");
            // A fresh instrument per quote tag, built with the shared defaults.
            currentQuote = new WorkspaceInstrument(quoteName, defaults);

            String groupName = attributes.getValue("groupName");
            currentQuote.setDescription(groupName);

            // type is required: Integer.parseInt throws NumberFormatException when it is missing
            // or not a number, and that exception propagates out of the parse.
            int type = Integer.parseInt(attributes.getValue("type"));
            currentQuote.setInstrumentType(type);

            String decimals = attributes.getValue("decimals");
            if (decimals != null) {
               currentQuote.setAllDecimals(Integer.parseInt(decimals));
            }

            // visible is inverted into the custom flag: any value other than true, ignoring case,
            // marks the quote custom, while an absent attribute leaves it not custom.
            String visible = attributes.getValue("visible");
            if (visible == null) {
               currentQuote.setCustom(false);
            } else {
               currentQuote.setCustom(!Boolean.parseBoolean(visible));
            }

            currentQuote.setSource(attributes.getValue("ord"));

            String delay = attributes.getValue("delay");
            if (delay != null) {
               currentQuote.setDelay(Integer.parseInt(delay));
            }
            
            currentQuote.setDisplayName(attributes.getValue("mktCode"));

            // Both getters return null here. If either value is blank, both are taken from the
            // tag's attributes instead, so the two parts never come from different sources.
            String tradingUsername = getTradingUsername();
            String tradingProviderId = getTradingProviderId();

            if (StringUtils3.isBlank(tradingProviderId) || StringUtils3.isBlank(tradingUsername)) {
               tradingUsername = attributes.getValue("tradingUsername");
               tradingProviderId = attributes.getValue("tradingProviderId");
            }

            String pipDecimalsString = attributes.getValue("pipDecimals");

            if (pipDecimalsString != null) {
               int pipDecimals = Integer.parseInt(pipDecimalsString);
               currentQuote.setPipDecimals(pipDecimals);
            } else {
               // -1 marks an absent pipDecimals attribute.
               currentQuote.setPipDecimals(-1);
            }

            // The trading account is set only when both parts are present.
            if (tradingProviderId != null && tradingUsername != null) {
               currentQuote.setTradingAccount(tradingProviderId, tradingUsername );
            }

            String quoteSymbols = attributes.getValue("fields");
            currentQuote.parseAttributes(quoteSymbols, fieldsProvider);
         }
      });

      // the element text is the instrument key
      quoteTag.setEndTextElementListener(new EndTextElementListener() {

         @Override
         public void end(String text) {
            // Relies on the start listener having set currentQuote for this same element, which
            // SAX event order gives for each quote tag.
            currentQuote.parseKey(text);
            addQuote(currentQuote);
         }
      });
      return quoteTag;
   }


   public final RootElement buildRoot() {
      RootElement root = new RootElement("config");
      final Element quotesTag = root.getChild("quotes");
      buildQuotesElement(quotesTag);
      // The update tag is listened for only when a status object was passed; otherwise it is
      // ignored.
      if (updateStatus != null) {
         buildUpdateElement(root);
      }
      return root;
   }

   public final Element buildUpdateElement(RootElement root) {
      final Element updateTag = root.getChild("update");
      updateTag.setStartElementListener(new StartElementListener() {

         @Override
         public void start(Attributes attributes) {
            String lastUpdate = attributes.getValue("lastUpdate");
            if (lastUpdate != null) {
               // lastUpdate is given in seconds and stored in milliseconds; 90 becomes 90000, and
               // 0 is stored as -1.
               updateStatus.setUpdatedAt(Long.parseLong(lastUpdate) * 1000L);
               if (updateStatus.getUpdatedAt() == 0) {
                  updateStatus.setUpdatedAt(-1);
               }
            }
            String noOfCfgQuotes = attributes.getValue("noOfCfgQuotes");
            if (noOfCfgQuotes != null) {
               updateStatus.setLevel(Integer.parseInt(attributes.getValue("noOfCfgQuotes")));
            }
         }
      });
      return updateTag;
   }

   public String getTradingProviderId() {
      return null;
   }

   public String getTradingUsername() {
      return null;
   }

   /**
    * Reads the stream as UTF-8 and returns the same shared result collection.
    */
   public final WorkspaceCollection parseStream(InputStream in) throws IOException, SAXException {
      RootElement root = buildRoot();
      Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
      return result;
   }

   public final WorkspaceCollection parseString(String xml) throws SAXException {
      Xml.parse(xml, buildRoot().getContentHandler());
      return result;
   }

}
