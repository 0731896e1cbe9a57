/*
 * Carries one order's fields, filled by one of three factories. fromJson reads a nested
 * SequenceNumber object and a Content object. fromItemUpdate and fromTradeUpdate read positional
 * labels, using ItemIndex to map each field id to its position. The trade variant tolerates
 * missing numeric labels and marks the order with isTradeOrder and a parentId. It also stores
 * Level in level and BookingDate in dateString instead of price and bookingDate. Fields a factory
 * does not touch keep their declared defaults.
 */
package unnamed;

import com.almevia.swan.api.soldanor.fields.FieldOrder;

import org.json.simple.JSONObject;

/**
 * Wrapper object for Orders
 */
public class OrderBean {
	/**
	 * In this comma list only the fields with an initialiser get one: tracker, bookingDate, the
	 * two distances and orderType start empty, while dateString starts null.
	 */
	public Long marketId = 0L; public String marketName = ""; public Double quantity = 0.0; public Double price = 0.0; public String tracker = "",dateString,bookingDate = "",
	contingentLimitDistance = "", contingentStopDistance = "", orderType = "";
	/**
	 * Both level and trailingStep start null.
	 */
	public Double level, trailingStep = null;
	/**
	 * Only expiryDateTime starts empty; command and updateType start null.
	 */
	public String command, updateType, expiryDateTime = "";
	public boolean isTradeOrder;

	public Long status = 0l;

	public SequenceNumber sequenceNumber;
	public String parentId; // set for trade orders

	public OrderBean() {

	}


	@Override
	public String toString(){
		// The datestring entry prints bookingDate, while the dateString entry prints the separate
		// dateString field.
		return "OrderBean{" +
				"name='" + marketName + '\'' +
				", marketid=" + marketId +
				", quantity=" + quantity +
				", price=" + price +
				", tracker='" + tracker + '\'' +
				", datestring='" + bookingDate + '\'' +
				", limit='" + contingentLimitDistance + '\'' +
				", stop='" + contingentStopDistance + '\'' +
				", status=" + status +
				", orderType='" + orderType + '\'' +
				", trailing=" + trailingStep +
				", duration='" + expiryDateTime + '\'' +
				", cmd='" + command + '\'' +
				", updateType='" + updateType + '\'' +
				", level=" + level +
				", dateString='" + dateString + '\'' +
				", parentId='" + parentId + '\'' +
				", isTradeOrder=" + isTradeOrder +
				", sequenceNumber=" + sequenceNumber +
				'}';
	}

	/**
	 * Expects SequenceNumber with Era and Number as Long values and a Content object; Quantity and
	 * Level must be strings, since new Double throws on null. Command, updateType, level,
	 * dateString and parentId are left unset.
	 */
	public static OrderBean fromJson(JSONObject object){

		OrderBean bean = new OrderBean();

		JSONObject sequenceJson = (JSONObject) object.get("SequenceNumber");

		bean.sequenceNumber = new SequenceNumber((Long)sequenceJson.get("Era"),(Long)sequenceJson.get("Number"));
		JSONObject content = (JSONObject) object.get("Content");

		bean.marketName = (String) content.get("MarketName");
		bean.marketId = (Long)content.get("MarketId");

		bean.quantity = new Double((String)content.get("Quantity"));
		// The JSON Level value is stored in price, not level.
		bean.price = new Double((String)content.get("Level"));

		bean.tracker = (String) ((JSONObject)content.get("InstructionIdentifier")).get("Key");
		bean.status = (Long)content.get("Status");

		bean.bookingDate = (String)content.get("BookingDate");
		bean.contingentLimitDistance = (String)content.get("ContingentLimitDistance");
		bean.contingentStopDistance = (String)content.get("ContingentStopDistance");

		// String.valueOf accepts any type; a missing OrderType becomes the text "null".
		bean.orderType = String.valueOf(content.get("OrderType"));

		String tmp = (String) content.get("TrailingStep");
		// TrailingStep is optional; absent means null rather than zero.
		bean.trailingStep = tmp==null?null:Double.valueOf(tmp);

		bean.expiryDateTime = (String)content.get("ExpiryDateTime");

		return bean;
	}


	/**
	 * The sequence number is built only when its era label exists, and marketId stays 0 without a
	 * market key. Quantity, Level and Status are parsed without null checks, so those labels must
	 * be present or the Double and Long constructors throw.
	 */
	public static OrderBean fromItemUpdate(LabelProvider update, ItemIndex index) {
		OrderBean order = new OrderBean();
		if (update.label(index.indexOf(FieldOrder.SequenceNumber_Era)) != null)
			order.sequenceNumber = new SequenceNumber(new Long(update.label(index.indexOf(FieldOrder.SequenceNumber_Era).intValue())),
					new Long(update.label(index.indexOf(FieldOrder.SequenceNumber_Number).intValue())));

		order.marketName = update.label(index.indexOf(FieldOrder.MarketName));

        if (update.label(index.indexOf(FieldOrder.MarketKey)) != null)
	        order.marketId = new Long(update.label(index.indexOf(FieldOrder.MarketKey).intValue()));

        order.quantity = new Double(update.label(index.indexOf(FieldOrder.Quantity).intValue()));
		order.price = new Double(update.label(index.indexOf(FieldOrder.Level).intValue()));
		order.tracker = update.label(index.indexOf(FieldOrder.InstructionIdentifier_Key));
		order.status = new Long(update.label(index.indexOf(FieldOrder.Status).intValue()));
		order.bookingDate =  update.label(index.indexOf(FieldOrder.BookingDate));
		order.contingentLimitDistance = update.label(index.indexOf(FieldOrder.ContingentLimitDistance));
		order.contingentStopDistance = update.label(index.indexOf(FieldOrder.ContingentStopDistance));
		order.orderType = update.label(index.indexOf(FieldOrder.OrderType));
		String step = update.label(index.indexOf(FieldOrder.TrailingStep));
		order.trailingStep = step == null ? null : Double.valueOf(step);

		order.expiryDateTime = update.label(index.indexOf(FieldOrder.ExpiryDateTime));
		order.command = update.label(index.indexOf(FieldOrder.Command));
		order.updateType = update.label(index.indexOf(FieldOrder.UpdateType));
		// Marks the bean as coming from the order stream, so parentId stays null.
		order.isTradeOrder = false;

		return order;
	}

	/**
	 * Every numeric label is parsed only when present, leaving the declared default otherwise.
	 * Market name and the limit and stop distances are not read from this stream.
	 */
	public static OrderBean fromTradeUpdate(LabelProvider update, ItemIndex index) {
		OrderBean order = new OrderBean();

		if (update.label(index.indexOf(FieldOrder.SequenceNumber_Era)) != null)
			order.sequenceNumber = new SequenceNumber(new Long(update.label(index.indexOf(FieldOrder.SequenceNumber_Era).intValue())),
					new Long(update.label(index.indexOf(FieldOrder.SequenceNumber_Number).intValue())));

		
		order.tracker = update.label(index.indexOf(FieldOrder.InstructionIdentifier_Key));
		String marketId = update.label(index.indexOf(FieldOrder.MarketKey));

		if (marketId != null)
			order.marketId = Long.valueOf(marketId);

		order.orderType = update.label(index.indexOf(FieldOrder.OrderType));

		String quantity = update.label(index.indexOf(FieldOrder.Quantity));
		if (quantity != null)
			order.quantity = Double.valueOf(quantity);

		String status = update.label(index.indexOf(FieldOrder.Status));

		if (status != null)
			order.status = new Long(status);

		String price = update.label(index.indexOf(FieldOrder.Level));
		// Level goes into level here, whereas the other two factories fill price.
		if (price != null)
			order.level = Double.valueOf(price);

		// BookingDate is kept in dateString here, while the other factories fill bookingDate.
		order.dateString = update.label(index.indexOf(FieldOrder.BookingDate));

		order.parentId = update.label(index.indexOf(FieldOrder.LinkedTradeInstructionIdentifier_Key));


		String step = update.label(index.indexOf(FieldOrder.TrailingStep));
		order.trailingStep = step == null ? null : Double.valueOf(step);

		order.expiryDateTime = update.label(index.indexOf(FieldOrder.ExpiryDateTime));
		order.command = update.label(index.indexOf(FieldOrder.Command));
		order.updateType = update.label(index.indexOf(FieldOrder.UpdateType));
		order.isTradeOrder = true;


		return order;
	}

    public String getCommand() {
        return command;
    }

	/**
	 * Filled only by fromTradeUpdate; getBookingDate holds the same source field for the other two
	 * factories.
	 */
	public String getDateString() {
		return dateString;
	}

	public String getBookingDate() {
		return bookingDate;
	}

	public String getExpiryDateTime() {
		return expiryDateTime;
	}

	/**
	 * Null unless built by fromTradeUpdate; getPrice holds Level for the other factories.
	 */
	public Double getLevel() {
		return level;
	}

	public String getContingentLimitDistance() {
		return contingentLimitDistance;
	}

	public Long getMarketId() {
		return marketId;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getParentId() {
		return parentId;
	}

	public Double getPrice() {
		return price;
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

	public String getContingentStopDistance() {
		return contingentStopDistance;
	}

	public String getTracker() {
		return tracker;
	}

	public Double getTrailingStep() {
		return trailingStep;
	}

	public String getUpdateType() {
		return updateType;
	}

	public boolean isTradeOrder() {
		return isTradeOrder;
	}
}
