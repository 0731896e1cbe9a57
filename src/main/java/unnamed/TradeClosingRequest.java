package unnamed;

import org.json.simple.JSONObject;

/**
 * A model class for TradeClosingRequest.
 */
public class TradeClosingRequest {

    public final String priceKey;

    public final String bookingBid;

    public final String bookingOffer;

    /**
     * The quantities are boxed, so either may be null.
     */
    public final Double executionQuantity;

    public final Double openQuantity;

    /**
     * Creates a new trade closing request instance.
     *
     * @param priceKey          the price key.
     * @param bookingBid        the bid.
     * @param bookingOffer      the offer.
     * @param executionQuantity the execution quantity.
     * @param openQuantity      the open quantity.
     */
    public TradeClosingRequest(final String priceKey,
                               final String bookingBid,
                               final String bookingOffer,
                               final Double executionQuantity,
                               final Double openQuantity) {
        this.priceKey = priceKey;
        this.bookingBid = bookingBid;
        this.bookingOffer = bookingOffer;
        this.executionQuantity = executionQuantity;
        this.openQuantity = openQuantity;
    }

    /**
     * Converts this model into a JSONObject.
     *
     * @return a json object instance having the fields of this model's fields.
     */
    public JSONObject toJsonObject() {
        // This is the json-simple object. Null fields are still put under their keys, and the keys
        // use the server's capitalised names.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("PriceKey", priceKey);
        jsonObject.put("BookingBid", bookingBid);
        jsonObject.put("BookingOffer", bookingOffer);
        jsonObject.put("ExecutionQuantity", executionQuantity);
        jsonObject.put("OpenQuantity", openQuantity);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "TradeClosingRequestDto{" +
                "priceKey='" + priceKey + '\'' +
                ", bookingBid=" + bookingBid +
                ", bookingOffer=" + bookingOffer +
                ", executionQuantity=" + executionQuantity +
                ", openQuantity=" + openQuantity +
                '}';
    }
}
