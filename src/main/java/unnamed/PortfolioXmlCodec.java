/*
 * Converts portfolios between domain objects, DTOs and a portfolio-list XML document. toXmlString
 * builds one summary entry per Portfolio and serializes the list, and parsePortfolios or
 * parsePortfolioBytes read such a document back into entries. toPortfolioDto, toWorkspaceDto and
 * toTransactionDto flatten a Portfolio into DTOs. toPortfolioWithEntry, toTradingAccount and
 * toTransaction rebuild it from those DTOs plus its summary entry, each pair writing and reading
 * the same fields. toPortfolio builds a portfolio without transactions from a ResultGroup.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.portfolio.model.Transaction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class PortfolioXmlCodec {
   /**
    * Entries keep the input order, and timestamp becomes the list's lastModified.
    */
   public static PortfolioList buildPortfolioList(List<Portfolio> portfolios, String screenIdentifier, int timestamp) {
      PortfolioList list = new PortfolioList();
      list.setLastModified(timestamp);

      for (Portfolio portfolio : portfolios) {
         PortfolioSummaryDto entry = toPortfolioEntry(screenIdentifier, portfolio);
         list.entries.add(entry);
      }

      return list;
   }

   /**
    * The entry's default comes from isDirty, visible from isArchived and id from getOriginalName.
    * The path joins screen and timestamp: screen 'main' with timestamp 42 gives 'main_42.xml'.
    */
   public static PortfolioSummaryDto toPortfolioEntry(String screenIdentifier, Portfolio portfolio) {
      PortfolioSummaryDto entry = new PortfolioSummaryDto();
      entry.setDefault(portfolio.isDirty());
      entry.setName(portfolio.getName());
      entry.setId(portfolio.getOriginalName());
      entry.setTimestamp(portfolio.getTimestamp());
      entry.setVisible(portfolio.isArchived());
      entry.setXmlPath(screenIdentifier + "_" + portfolio.getTimestamp() + ".xml");
      return entry;
   }

   public static String toXmlString(List<Portfolio> portfolios, String screenIdentifier, int timestamp) throws IOException {
      PortfolioList list = buildPortfolioList(portfolios, screenIdentifier, timestamp);
      return serializePortfolios(list);
   }

   /**
    * Expects a root 'portfolios' element whose children are empty 'portfolio' elements; 2 and 3
    * are XmlPullParser.START_TAG and END_TAG.
    */
   public static PortfolioList parsePortfolios(InputStream in) throws IOException, XmlPullParserException {
      PortfolioList portfolios = new PortfolioList();
      XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
      // With namespaces off, attributes are looked up with a null namespace.
      parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
      parser.setInput(in, null);
      parser.nextTag();
      parser.require(2, null, "portfolios");
      String touchTime = parser.getAttributeValue(null, "lastModified");
      if (touchTime != null) {
         try {
            portfolios.setLastModified(Integer.parseInt(touchTime));
         } catch (NumberFormatException e) {
            e.printStackTrace();
            // Fallback for values that are not plain ints: dots are dropped, then the number is
            // divided by 1000 and truncated. '3000000000' overflows int and becomes 3000000;
            // '12.345' becomes 12345 / 1000 = 12. Non-numeric text still throws from parseDouble.
            portfolios.setLastModified((int)(Double.parseDouble(touchTime.replace(".", "")) / 1000.0));
         }
      }

      // Ends at the first end tag at this level, which must close 'portfolios'; text between
      // children is ignored.
      while (parser.next() != 3) {
         if (parser.getEventType() == 2) {
            String tag = parser.getName();
            if (tag.equals("portfolio")) {
               parser.require(2, null, "portfolio");
               PortfolioSummaryDto dto = new PortfolioSummaryDto();
               // Missing booleans parse as false, and a missing timeStamp leaves the entry's
               // timestamp unset.
               dto.setDefault(Boolean.parseBoolean(parser.getAttributeValue(null, "default")));
               dto.setVisible(Boolean.parseBoolean(parser.getAttributeValue(null, "visible")));
               dto.setName(parser.getAttributeValue(null, "name"));
               dto.setId(parser.getAttributeValue(null, "identifier"));
               dto.setXmlPath(parser.getAttributeValue(null, "xmlPath"));
               String timeStampValue = parser.getAttributeValue(null, "timeStamp");
               if (timeStampValue != null) {
                  try {
                     dto.setTimestamp(Integer.parseInt(timeStampValue));
                  } catch (NumberFormatException e) {
                     e.printStackTrace();
                     // Same fallback as for lastModified.
                     int time = (int)(Double.parseDouble(timeStampValue.replace(".", "")) / 1000.0);
                     dto.setTimestamp(time);
                  }
               }

               portfolios.entries.add(dto);
               // The element must end right after its start tag: any content, even whitespace, is
               // another event and require throws.
               parser.next();
               parser.require(3, null, "portfolio");
            } else {
               AppUtils.skipElement(parser);
            }
         }
      }

      parser.require(3, null, "portfolios");
      return portfolios;
   }

   public static PortfolioList parsePortfolioBytes(byte[] data) throws IOException, XmlPullParserException {
      ByteArrayInputStream ins = new ByteArrayInputStream(data);
      return parsePortfolios(ins);
   }

   /**
    * Reads the same quote fields that toWorkspaceDto writes. Only items whose symbol is BUY or
    * SELL, in any case, become transactions, and null items give none.
    */
   public static Holding toTradingAccount(ItemSet dto, Sized context, ShortMapping intMap) {
      MarketInfoQuote instrument = dto.getOwner();
      WorkspaceInstrument basicQuote = new WorkspaceInstrument(instrument.getName(), context);
      basicQuote.parseAttributes(instrument.getMarket(), intMap);
      basicQuote.setAllDecimals(instrument.getVolumeDecimals());
      basicQuote.setPipDecimals(instrument.getTickSize());
      basicQuote.setDelay(instrument.getLotSize());
      basicQuote.setDisplayName(instrument.getDescription());
      basicQuote.parseKey(instrument.getSymbolProvider());
      basicQuote.setInstrumentType(instrument.getPriceDecimals());
      Quote2 tradingQuote = new Quote2(basicQuote);
      Holding account = new Holding(tradingQuote);
      if (dto.getItems() != null) {
         for (MarketInfo info : (List<MarketInfo>) dto.getItems()) {
            // only buy and sell entries become transactions
            if ("BUY".equalsIgnoreCase(info.getSymbol()) || "SELL".equalsIgnoreCase(info.getSymbol())) {
               account.addTransaction(toTransaction(info));
            }
         }
      }

      return account;
   }

   /**
    * Each portfolio built here is dirty and archived, which toPortfolioEntry writes as default and
    * visible. Its holdings carry no transactions, and null items leave it empty.
    */
   public static Portfolio toPortfolio(ResultGroup portfolioGroup, Sized context, ShortMapping map) {
      Portfolio portfolio = new Portfolio(portfolioGroup.getName(), Portfolio.defaultCurrency);
      portfolio.setDirty(true);
      portfolio.setArchived(true);
      List<TargetHolder> quotes = portfolioGroup.getItems();
      if (quotes != null) {
         for (TargetHolder quoteResult : quotes) {
            QuoteDto dto = quoteResult.getTarget();
            WorkspaceInstrument basicQuote = new WorkspaceInstrument(dto.getName(), context);
            basicQuote.parseAttributes(dto.getGroupName(), map);
            basicQuote.setAllDecimals(dto.getType());
            basicQuote.setPipDecimals(dto.getDelay());
            basicQuote.setDelay(dto.getPipDecimals());
            basicQuote.setDisplayName(dto.getMktCode());
            basicQuote.parseKey(dto.getSymbolProvider());
            basicQuote.setInstrumentType(dto.getDecimals());
            Quote2 quote = new Quote2(basicQuote);
            Holding holding = new Holding(quote);
            portfolio.addHolding(holding);
         }
      }

      return portfolio;
   }

   /**
    * Name, original name, timestamp and flags come from the entry; currency and touched come from
    * the DTO, whose item list must be non-null.
    */
   public static Portfolio toPortfolioWithEntry(InstrumentGroup portfolioDto, PortfolioSummaryDto entry, Sized context, ShortMapping map) {
      Portfolio portfolio = new Portfolio(entry.getName(), portfolioDto.getName());
      portfolio.setOriginalName(entry.getId());
      portfolio.setTimestamp(entry.getTimestamp());
      portfolio.setDirty(entry.isDefault());
      portfolio.setArchived(entry.isVisible());
      portfolio.setTouched(portfolioDto.isEnabled());

      for (ItemSet accountDto : (List<ItemSet>) portfolioDto.getItems()) {
         Holding acc = toTradingAccount(accountDto, context, map);
         portfolio.addHolding(acc);
      }

      return portfolio;
   }

   /**
    * Any symbol other than BUY, case-insensitive, becomes SELL. Time goes from seconds to
    * milliseconds, and a null code becomes 'Unk'.
    */
   public static Transaction toTransaction(MarketInfo dto) {
      return new Transaction.Builder()
         .type("BUY".equalsIgnoreCase(dto.getSymbol()) ? Transaction.Type.BUY : Transaction.Type.SELL)
         .quantity(dto.getBidPrice())
         .note(dto.getDescription())
         .price(dto.getAskPrice())
         .time(dto.getDigits() * 1000L)
         .commission(dto.getLastPrice())
         .currency(dto.getCode() == null ? "Unk" : dto.getCode())
         .build();
   }

   /**
    * Writes the attributes that parsePortfolios reads, with booleans and timestamps as decimal
    * strings.
    */
   public static String serializePortfolios(PortfolioList source) throws IOException {
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();
      serializer.setOutput(writer);
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, "portfolios");
      serializer.attribute(null, "lastModified", String.valueOf(source.getTimestamp()));

      for (PortfolioSummaryDto portfolioEntry : (List<PortfolioSummaryDto>) source.getPortfolios()) {
         serializer.startTag(null, "portfolio");
         serializer.attribute(null, "name", portfolioEntry.getName());
         serializer.attribute(null, "identifier", portfolioEntry.getId());
         serializer.attribute(null, "xmlPath", portfolioEntry.getXmlPath());
         serializer.attribute(null, "visible", String.valueOf(portfolioEntry.isVisible()));
         serializer.attribute(null, "timeStamp", String.valueOf(portfolioEntry.getTimestamp()));
         serializer.attribute(null, "default", String.valueOf(portfolioEntry.isDefault()));
         serializer.endTag(null, "portfolio");
      }

      serializer.endTag(null, "portfolios");
      serializer.endDocument();
      // Closing a StringWriter has no effect, so toString still returns the content.
      writer.flush();
      writer.close();
      return writer.toString();
   }

   /**
    * Mirror of toTradingAccount: each instrument field goes back to the quote field it came from,
    * and transactions become items in list order.
    */
   public static ItemSet toWorkspaceDto(Holding account) {
      ItemSet dto = new ItemSet();
      MarketInfoQuote quote = new MarketInfoQuote();
      WorkspaceInstrument instrument = account.getQuote().getBasicQuote();
      quote.setVolumeDecimals(instrument.getAllDecimals());
      quote.setLotSize(instrument.getDelay());
      quote.setMarket(instrument.serializeAttributes());
      quote.setDescription(instrument.getDisplayName());
      quote.setName(instrument.getName());
      quote.setTickSize(instrument.getPipDecimals());
      quote.setPriceDecimals(instrument.getInstrumentType());
      quote.setSymbolProvider(instrument.getFullKey());
      dto.setOwner(quote);

      for (Transaction transaction : (List<Transaction>) account.getTransactions()) {
         dto.addItem(toTransactionDto(transaction));
      }

      return dto;
   }

   /**
    * The DTO name carries the currency and enabled carries the touched flag, as
    * toPortfolioWithEntry reads them back.
    */
   public static InstrumentGroup toPortfolioDto(Portfolio portfolio) {
      InstrumentGroup portfolioDto = new InstrumentGroup();
      portfolioDto.setName(portfolio.getCurrency());
      portfolioDto.setEnabled(portfolio.isTouched());

      for (Holding account : (List<Holding>) portfolio.getHoldings()) {
         portfolioDto.addItem(toWorkspaceDto(account));
      }

      return portfolioDto;
   }

   public static MarketInfo toTransactionDto(Transaction transaction) {
      MarketInfo dto = new MarketInfo();
      dto.setBidPrice(transaction.getQuantity());
      // Cut to whole seconds, so 5500 ms is stored as 5 and comes back from toTransaction as 5000
      // ms.
      dto.setDigits((int)(transaction.getTime() / 1000L));
      dto.code = transaction.getCurrency();
      dto.setLastPrice(transaction.getCommission());
      dto.setAskPrice(transaction.getPrice());
      dto.setDescription(transaction.getNote());
      // Other types leave the symbol unset, and toTradingAccount reads back only BUY and SELL
      // items.
      if (transaction.getType() == Transaction.Type.BUY) {
         dto.setSymbol("BUY");
      } else if (transaction.getType() == Transaction.Type.SELL) {
         dto.setSymbol("SELL");
      }

      return dto;
   }
}
