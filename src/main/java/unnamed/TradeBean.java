/*
 * Builds a trade record either from a parsed JSON object or from labels looked up by field
 * position, then exposes it through getters and toString. The JSON path reads a SequenceNumber
 * object and a Content object and parses the money amounts from strings. The label path maps each
 * FieldTrades field to a position through ItemIndex and reads its text from LabelProvider. Each
 * path leaves some fields at their defaults: the JSON path never sets command, updateType or
 * hasLinkedOrders, and the label path never sets marketName or openPnl.
 */
package unnamed;

import com.almevia.swan.api.soldanor.fields.FieldTrades;

import org.json.simple.JSONObject;

public class TradeBean {
    public String marketName = "";
    public Long marketId = 0L;
    public Double quantity = 0.0;
    public Double currentPrice = 0.0;
    public Double openPnl = 0.0;
    public Double marginRequirement = 0.0;
    public Double bookingPrice = 0.0;
    public String key = "";
    public String bookingTime = "";
    public Long status = 0L;
    public Long currencyId = 0L;
    /**
     * Stays null on the label path when either the Era or the Number label is missing.
     */
    public SequenceNumber sequenceNumber;
    public String command;
    public String updateType;
    public boolean hasLinkedOrders;

    /**
     * Expects SequenceNumber with Era and Number, and Content with InstructionIdentifier; a
     * missing nested object throws NullPointerException at its first get, and a value of another
     * JSON type fails its cast with ClassCastException.
     */
    public TradeBean(JSONObject resp) {
        if (resp == null)
            throw new NullPointerException("Trade details cannot be null");

        JSONObject seq = (JSONObject) resp.get("SequenceNumber");
        this.sequenceNumber = new SequenceNumber((Long)seq.get("Era"), (Long)seq.get("Number"));

        JSONObject content = (JSONObject) (resp.get("Content"));
        this.marketName = (String)content.get("MarketName");
        this.marketId = (Long)content.get("MarketId");
        // Quantity, CurrentPrice, OpenPnl, MarginRequirement and BookingPrice arrive as strings,
        // so "1.5" becomes 1.5, and a null or non-numeric string throws.
        this.quantity = new Double((String)content.get("Quantity"));
        this.currentPrice = new Double((String)content.get("CurrentPrice"));

        // This object is read only for its Key.
        JSONObject ii = (JSONObject) content.get("InstructionIdentifier");

        this.status = (Long)content.get("Status");
        this.key = (String)ii.get("Key");
        this.bookingTime = (String)content.get("BookingTime");
        this.openPnl = new Double((String)content.get("OpenPnl"));
        this.marginRequirement = new Double((String)content.get("MarginRequirement"));
        this.bookingPrice = new Double((String)content.get("BookingPrice"));
        this.currencyId = (Long)content.get("CurrencyId");
    }

    /**
     * Each value is the text from labelProvider.label at the position itemIndex.indexOf returns
     * for that FieldTrades field.
     */
    public TradeBean(LabelProvider labelProvider, ItemIndex itemIndex) {

        // Both sequence labels must be non-null before either is parsed as Long; otherwise the
        // constructor goes on with no sequence number instead of failing.
        if (labelProvider.label(itemIndex.indexOf(FieldTrades.SequenceNumber_Era))!=null
            && labelProvider.label(itemIndex.indexOf(FieldTrades.SequenceNumber_Number))!=null) {
            this.sequenceNumber = new SequenceNumber(
                    new Long(labelProvider.label(
                          itemIndex.indexOf(FieldTrades.SequenceNumber_Era).intValue())),
                    new Long(labelProvider.label(
                          itemIndex.indexOf(FieldTrades.SequenceNumber_Number).intValue()))
            );
        }

        this.command = labelProvider.label(itemIndex.indexOf(FieldTrades.Command));

        // Unlike the sequence fields, these numeric labels are parsed with no null check, so a
        // missing or malformed value stops construction with an exception.
        this.marketId = new Long(labelProvider.label(itemIndex.indexOf(FieldTrades.MarketKey).intValue()));
        this.quantity = new Double(labelProvider.label(itemIndex.indexOf(FieldTrades.Quantity).intValue()));
        this.currentPrice = new Double(labelProvider.label(itemIndex.indexOf(FieldTrades.CurrentPrice).intValue()));
        this.status = new Long(labelProvider.label(itemIndex.indexOf(FieldTrades.Status).intValue()));
        this.key = labelProvider.label(itemIndex.indexOf(FieldTrades.InstructionIdentifier_Key));
        this.marginRequirement = new Double(labelProvider.label(itemIndex.indexOf(FieldTrades.MarginRequirement).intValue()));
        this.bookingTime = labelProvider.label(itemIndex.indexOf(FieldTrades.BookingTime));
        this.bookingPrice = new Double(labelProvider.label(itemIndex.indexOf(FieldTrades.BookingPrice).intValue()));
        this.currencyId = new Long(labelProvider.label(itemIndex.indexOf(FieldTrades.CurrencyId).intValue()));

        this.updateType = labelProvider.label(itemIndex.indexOf(FieldTrades.UpdateType));
          
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false, so this field never throws.
        this.hasLinkedOrders = Boolean.parseBoolean(
          labelProvider.label(itemIndex.indexOf(FieldTrades.HasLinkedOrders))
        );
    }

    public String getCommand() {
        return command;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public Double getMarginRequirement() {
        return marginRequirement;
    }

    public Long getMarketId() {
        return marketId;
    }

    public Double getBookingPrice() {
        return bookingPrice;
    }

    public Double getCurrentPrice() {
        return currentPrice;
    }

    public Double getQuantity() {
        return quantity;
    }

    public SequenceNumber getSequenceNumber() {
        return sequenceNumber;
    }

    public Long getStatus() {
        return status;
    }

    public String getKey() {
        return key;
    }

    public String getUpdateType() {
        return updateType;
    }

    public boolean getHasLinkedOrders() {
        return hasLinkedOrders;
    }

    /**
     * Prints all fields, but some under other names: bookingPrice as openprice, key as tracker and
     * bookingTime as datestring; sequenceNumber uses its own toString.
     */
    @Override
    public String toString() {
        return "TradeBean{" +
                "name='" + marketName + '\'' +
                ", marketid="+ marketId +
                ", quantity=" + quantity +
                ", price=" + currentPrice +
                ", openpl=" + openPnl +
                ", margin=" + marginRequirement +
                ", openprice=" + bookingPrice +
                ", tracker='" + key + '\'' +
                ", datestring='" + bookingTime + '\'' +
                ", status="+ status +
                ", currId=" + currencyId +
                ", updateType='" + updateType +
                '\'' + ", cmd='" + command + '\'' +
                ", hasLinkedOrders=" + hasLinkedOrders +
                ", sequenceNumber=" + sequenceNumber +
                '}';
    }
}
