package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The "Content" of a closed-positions (ledger) response: the ledger entries, the booking records
 * of the trades and the trade matches that pair an opening trade with its closing trade.
 * Ledger entries are keyed by their match key: an entry that names a trade ("TradeIdentifier") by
 * that trade's key, an entry of a trade match ("TradeMatchKey") by the match key. Booking records
 * are keyed by their instruction (trade) key. A missing array leaves its collection empty.
 */
public class LedgerResponse {

	public final Map<String, LedgerEntry> ledgerEntries = new HashMap<String, LedgerEntry>();
	public final Map<String, BookingRecord> bookingRecords = new HashMap<String, BookingRecord>();
	public final List<TradeMatch> tradeMatches = new ArrayList<TradeMatch>();

	public LedgerResponse(JSONObject content) {
		JSONArray entries = (JSONArray) content.get("LedgerEntries");
		if (entries != null) {
			for (Object o : entries) {
				JSONObject json = (JSONObject) o;
				LedgerEntry entry;
				if (json.get("TradeIdentifier") != null) {
					entry = new TradeIdentifierInfo(json);
				} else if (json.get("TradeMatchKey") != null) {
					entry = new TradeMatchNotification(json);
				} else {
					entry = new LedgerEntry(json);
				}
				ledgerEntries.put(entry.getMatchKey(), entry);
			}
		}
		JSONArray records = (JSONArray) content.get("BookingRecords");
		if (records != null) {
			for (Object o : records) {
				BookingRecord record = new BookingRecord((JSONObject) o);
				bookingRecords.put(record.getInstructionKey(), record);
			}
		}
		JSONArray matches = (JSONArray) content.get("TradeMatches");
		if (matches != null) {
			for (Object o : matches) {
				tradeMatches.add(new TradeMatch((JSONObject) o));
			}
		}
	}

	public Map<String, LedgerEntry> getLedgerEntries() {
		return ledgerEntries;
	}

	public Map<String, BookingRecord> getBookingRecords() {
		return bookingRecords;
	}

	public List<TradeMatch> getTradeMatches() {
		return tradeMatches;
	}
}
