/*
 * Turns one closed-trade record from a json-simple object into public fields, and toString prints
 * every field. fromJson is the only builder, and callers must handle its null result.
 */
package unnamed;

import org.json.simple.JSONObject;

public class ClosedTradeDto {

    public String tracker;

    public Double closedQuantity;

    public Double originalQuantity;

    public Double remainingQuantity;

    public Double pnl;

    public Double tradePrice;

    public String reference;

    /**
     * Numeric fields must arrive as JSON strings. A missing key makes Double.valueOf throw
     * NullPointerException, and a non-string value causes a ClassCastException. Any such failure,
     * or a missing InstructionIdentifier object, prints the stack trace and returns null instead
     * of a partial object.
     */
    public static ClosedTradeDto fromJson(JSONObject jobject) {
        ClosedTradeDto dto = null;
        try {
            dto = new ClosedTradeDto();
            // String.valueOf turns a missing SurrogateId into the text "null" rather than failing,
            // and it accepts a value of any type.
            dto.tracker = String.valueOf(((JSONObject)jobject.get("InstructionIdentifier")).get("SurrogateId"));
            dto.closedQuantity = Double.valueOf((String) jobject.get("ClosedQuantity"));
            dto.originalQuantity = Double.valueOf((String) jobject.get("OriginalQuantity"));
            dto.remainingQuantity = Double.valueOf((String) jobject.get("RemainingQuantity"));
            dto.pnl = Double.valueOf((String) jobject.get("Pnl"));
            dto.tradePrice = Double.valueOf((String) jobject.get("TradePrice"));
            // Reference is cast, not parsed, so it stays null when the key is absent.
            dto.reference = (String) jobject.get("Reference");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return dto;
    }

    public Double getClosedQuantity() {
        return closedQuantity;
    }

    public Double getRemainingQuantity() {
        return remainingQuantity;
    }

    public String getTracker() {
        return tracker;
    }

    @Override
    public String toString() {
        return "ClosedTradeDto{" +
                "tracker='" + tracker + '\'' +
                ", closedQuantity=" + closedQuantity +
                ", originalQuantity=" + originalQuantity +
                ", remainingQuantity=" + remainingQuantity +
                ", pnl=" + pnl +
                ", tradePrice=" + tradePrice +
                ", reference='" + reference + '\'' +
                '}';
    }
}
