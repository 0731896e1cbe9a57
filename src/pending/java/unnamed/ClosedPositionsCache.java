/*
 * Serves closed-position requests for a time window from a list of cached time ranges, asking the
 * REST API only for the part not already held. loadClosedPositions picks one of several cases (no
 * cache, fully covered, overlapping one or two ranges, enclosing a range, disjoint), fetches
 * through fetchClosedPositions, merges results, and delivers them through notifyClosedPositions.
 * fetchClosedPositions converts the window to UTC and turns the response into position objects
 * with parseClosedPositions. The ranges list is shared state mutated by loadClosedPositions under
 * its lock, and cancel() stops all further deliveries.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.rest.data.LedgerProcessType;
import com.veldefen.trade.api.notification.RequestErrorReason;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * This class acts as an intermediator between client requests for closed positions and the server requests that serve them.
 * Fetched time ranges are cached, which saves requests to the server.
 *
 */

public class ClosedPositionsCache {

    /**
     * Volatile so a cancel() from another thread is seen by the next load or notify; nothing in
     * this class clears it again.
     */
    public volatile boolean cancelled;
    
    public final SwanTrading trading;
    /**
     * No order is kept among ranges, so each find method returns the first match in insertion
     * order; each range's list is kept newest first.
     */
    public final List<CachedRange> ranges;

    public ClosedPositionsCache(SwanTrading trading) {
        
        this.trading = trading;
        ranges = new ArrayList<CachedRange>();
    }

    /*
     * is sorted by last update time, descending.
     */
    public static void sort(List<PositionInfoWrapper> positions) {
        sortByLastUpdateTime(positions);
    }

    /**
     * @param positions is sorted then
     */
    public static void sortByLastUpdateTime(List<PositionInfoWrapper> positions) {
        Collections.sort(positions, new Comparator<PositionInfoWrapper>() {
        	
            @Override
            public int compare(PositionInfoWrapper p1, PositionInfoWrapper p2) {
                // The arguments are swapped relative to natural order, giving descending order:
                // newest last update time first.
                return p2.getLastUpdateTime().compareTo(p1.getLastUpdateTime());
            }
            
        });
    }

    public void cancel() {
        this.cancelled = true;
    }
    
    /**
     * Seeks for closed positions on a server. If fromTime to toTime timespan is less than a day, the start of the
     * requested timespan is moved a day earlier.
     * 
     * @param l the start of the timespan
     * @param l1 the end of the timespan
     */
    public final List<PositionInfoWrapper> fetchClosedPositions(long l, long l1, ClosedPositionsCallbackListener callback) {
        // Windows shorter than one day (86 400 000 ms) are widened backward by a day; for example
        // l = 100 000 000 and l1 = 150 000 000 span 50 000 000, so l becomes 13 600 000.
        if (l1 - l < 86400000L) {
            l = l - 86400000L;
        }

        Date from = new Date(l);
        Date till = new Date(l1);

        // Both bounds are shifted to UTC before being formatted as the API's date strings.
        from = SwanOrderUtils.localToUtc(from);
        till = SwanOrderUtils.localToUtc(till);

        Map<String, Object> text = trading.getRestApi()
                .fetchClosedPositionsMap(SwanOrderUtils.formatUtcDate(from), SwanOrderUtils.formatUtcDate(till));

        // A null map returns null without touching the callback; a map without "Content" reports
        // its "Message" as an error and also returns null, which callers pass on as a null result.
        if (text != null) {
            JSONObject responseJson = (JSONObject) text.get("Content");
            if (responseJson != null) {
                LedgerResponse response = new LedgerResponse(responseJson);
                return parseClosedPositions(response);
            } else {
                String errMsg = (String)text.get("Message");
                callback.errorReceived(RequestErrorReason.CLOSED_POSITIONS_REQUEST_FAILED, errMsg);
            }
        }

        return null;
    }

    public final void notifyClosedPositions(ClosedPositionsCallbackListener callback, List<PositionInfoWrapper> positions) {

        // After cancel() nothing more reaches the listener.
        if (cancelled) {
            return;
        }

        if (callback != null) {
            // A copy is handed out so the listener never holds a list the cache later changes;
            // null is passed through to signal a failed fetch.
            callback.closedPositionReceived(positions == null ? null : new ArrayList<PositionInfoWrapper>(positions));
        }

    }
    
    /**
     * Synchronized so range lookups and the following merges happen atomically with respect to
     * other loads.
     */
    public synchronized void loadClosedPositions(long from, long to, ClosedPositionsCallbackListener callback) {

        if (cancelled) {
            return;
        }

        // For range-limited endpoints, spans over 24 hours keep only the last day ending at to;
        // from = 0, to = 100 000 000 gives from = 13 600 000.
        if (trading.getEndpointsConfig().isRangeLimited() && to - from > 24 * 60 * 60 * 1000) {
            from = to - (24 * 60 * 60 * 1000);
        }

        // minor limitation for request time
        if (System.currentTimeMillis() - from < 10 * 1000) {
            // For example, a start 3 000 ms before now becomes 13 000 ms before now.
            from -= 10 * 1000;
        }

        List<PositionInfoWrapper> positions;

        if (ranges.isEmpty()) {
            // no cached data at all
            positions = fetchClosedPositions(from, to, callback);
            // A failed fetch is not cached, so the next call retries the whole window.
            if (positions != null) {
                ranges.add(new CachedRange(from, to, positions));
            }
            notifyClosedPositions(callback, positions);

        } else {
            // check (from, to) is within (f1, t1)
            CachedRange containingRange = findRangeCovering(from, to);

            if (containingRange != null) {
                // check if client asked for data, that is contained within cached data
                //return that data
                positions = filterByTime(from, to, containingRange.positions);
                notifyClosedPositions(callback, positions);

            } else {
                // check if from is within cached ranges
                CachedRange containingFrom = findRangeContainingStart(from);

                // check if to is within cached ranges
                CachedRange containingTo = findRangeContainingEnd(to);

                if (containingFrom != null && containingTo != null) {
                    // means, that no constistent interval (f1,t1) exists, but both "from" and "to" bounds lie inside different intervals
                    // so requesting missing interval
                    positions = fetchClosedPositions(containingFrom.toTime, containingTo.fromTime, callback);
                    if (positions == null) {
                        notifyClosedPositions(callback, positions);
                        return;
                    }

                    // Despite its name, this list becomes the merged content: both cached lists,
                    // then the gap positions whose track is not already present, sorted newest
                    // first.
                    List<PositionInfoWrapper> toRemove = new ArrayList<PositionInfoWrapper>();

                    toRemove.addAll(containingFrom.positions);
                    toRemove.addAll(containingTo.positions);

                    removeTracked(positions, toRemove);
                    toRemove.addAll(positions);
                    sortByLastUpdateTime(toRemove);

                    // merging intervals
                    CachedRange newRange = new CachedRange(containingFrom.fromTime, containingTo.toTime, toRemove);

                    // CachedRange keeps identity equality, so exactly these two objects are
                    // removed.
                    ranges.remove(containingFrom);
                    ranges.remove(containingTo);
                    ranges.add(newRange);

                    positions = filterByTime(from, to, newRange.positions);
                    notifyClosedPositions(callback, positions);

                } else if (containingFrom != null) {
                    // request positions that go after "containingFrom" range
                    positions = fetchClosedPositions(containingFrom.toTime, to, callback);
                    if (positions == null) {
                        notifyClosedPositions(callback, positions);
                        return;
                    }

                    sortByLastUpdateTime(positions);
                    removeTracked(positions, containingFrom.positions);

                    containingFrom.toTime = to;
                    // Fetched positions come from the later window and are sorted newest first, so
                    // they are put at the front; duplicates by track were removed first.
                    containingFrom.positions.addAll(0, positions);

                    positions = filterByTime(from, to, containingFrom.positions);

                    notifyClosedPositions(callback, positions);

                } else if (containingTo != null) {
                    // Only the part before the cached range's start is fetched.
                    positions = fetchClosedPositions(from, containingTo.fromTime, callback);
                    if (positions == null) {
                        notifyClosedPositions(callback, positions);
                        return;
                    }
                    
                    sortByLastUpdateTime(positions);
                    removeTracked(positions, containingTo.positions);

                    // The range is extended back to "from", and the fetched positions not already
                    // cached go at the end of its list.
                    containingTo.fromTime = from;
                    containingTo.positions.addAll(positions);
                    
                    positions = filterByTime(from, to, containingTo.positions);

                    notifyClosedPositions(callback, positions);

                } else {
                    // check if any of cached ranges lies inside (from, to) interval
                    CachedRange subsetRange = findRangeWithin(from, to);

                    // A cached range strictly inside the request is rebuilt in place from one full
                    // fetch; other ranges stay untouched.
                    if (subsetRange != null) {

                        positions = fetchClosedPositions(from, to, callback);
                        if (positions == null) {
                            notifyClosedPositions(callback, positions);
                            return;
                        }

                        sortByLastUpdateTime(positions);
                        // the cached range is replaced by the wider requested one
                        subsetRange.fromTime = from;
                        subsetRange.toTime = to;
                        subsetRange.positions.clear();
                        subsetRange.positions.addAll(positions);
                        // No filterByTime is needed since the range now equals the request; notify
                        // copies the list.
                        notifyClosedPositions(callback, subsetRange.positions);
                    } else {
                        // ranges do not intersect at all, seeking data
                        positions = fetchClosedPositions(from, to, callback);

                        // A disjoint window becomes its own new range, possibly overlapping none
                        // of the others.
                        if (positions != null) {
                            ranges.add(new CachedRange(from, to, positions));
                        }

                        notifyClosedPositions(callback, positions);
                    }
                }
            }
        }
    }

    public final CachedRange findRangeWithin(long from, long to) {
        for (CachedRange range : ranges) {
            // Strict bounds; a range sharing an edge with the request is caught earlier by the
            // start and end checks.
            if (from < range.fromTime && to > range.toTime) {
                return range;
            }
        }

        return null;
    }

    public final CachedRange findRangeCovering(long from, long to) {
        for (CachedRange range : ranges) {
            // Inclusive bounds, so a range equal to the request counts as covering it.
            if (range.fromTime <= from && range.toTime >= to) {
                return range;
            }
        }

        return null;
    }

    public final CachedRange findRangeContainingStart(long l) {
        for (CachedRange range : ranges) {
            // Same inclusive test as findRangeContainingEnd; both return the first range holding
            // the instant.
            if (l <= range.toTime && l >= range.fromTime) {
                return range;
            }
        }

        return null;
    }

    public final CachedRange findRangeContainingEnd(long l) {
        for (CachedRange range : ranges) {
            if (l >= range.fromTime && l <= range.toTime) {
                return range;
            }
        }

        return null;
    }

    /**
     * Extracts positions from {@link LedgerResponse}
     */
    public final List<PositionInfoWrapper> parseClosedPositions(LedgerResponse response) {

        List<PositionInfoWrapper> positions = new ArrayList<PositionInfoWrapper>();

        Map<String, LedgerEntry> entries = response.getLedgerEntries();
        Map<String, BookingRecord> bookingRecords = response.getBookingRecords();

        // Each trade match links an opening and a closing trade by key; ledger entries and booking
        // records are both looked up by those keys.
        for (TradeMatch match : response.getTradeMatches()) {
            LedgerEntry opening = entries.get(match.getOpeningTradeKey());
            LedgerEntry closing = entries.get(match.getClosingTradeKey());
            LedgerEntry trade = entries.get(match.getKey());

            BookingRecord open = bookingRecords.get(match.getOpeningTradeKey());
            BookingRecord close = bookingRecords.get(match.getClosingTradeKey());

            // Matches missing either booking record produce no position.
            if (open == null || close == null) {
                continue;
            }
            
            OrderSide side = null;
            if (open.getOriginalQuantity() != null) {
                // A negative original quantity means SELL, otherwise BUY; a null quantity leaves
                // side null, which the profit formula treats like SELL.
                side = open.getOriginalQuantity() < 0 ? OrderSide.SELL : OrderSide.BUY;
            }

            // Missing prices count as 0.
            double openPrice = open.getBookingPrice() != null ? open.getBookingPrice() : 0D;
            double closePrice = close.getBookingPrice() != null ? close.getBookingPrice() : 0D;
            Date openDate = open.getBookingTime() != null ? open.getBookingTime() : null;
            Date closeDate = close.getBookingTime();

            // loading instrument info
            String symbol = (String) trading.getSymbolByMarketId().get(close.getMarketKey());
            if (symbol == null) {
                continue;
            }
            
            final InstrumentInformation info = trading.getVeldeFenLink().getInstrumentInformation(symbol);
            if (info == null) {
                continue;
            }
            
            if (!info.isFullyLoaded()) {
                // The load is started, but the current info object is still used for this
                // position.
                trading.loadInstrument(close.getMarketKey(), symbol);
            }

            double commission = 0;

            // Commission amounts are negated and summed; entries of -1.5 and -2.0 give a
            // commission of 3.5.
            if (opening != null && opening.getProcessType() == LedgerProcessType.COMMISSION) {
                Double entryCommission = opening.getAmount();
                if (entryCommission != null) {
                    commission -= entryCommission;
                }
            }

            if (closing != null && closing.getProcessType() == LedgerProcessType.COMMISSION) {
                Double entryCommission = closing.getAmount();
                if (entryCommission != null) {
                    commission -= entryCommission;
                }
            }

            double swapAndWhatnot = 0;
            // The TRADE entry's amount is stored in the swap slot of the position.
            if (trade != null && trade.getProcessType() == LedgerProcessType.TRADE) {
                Double tradePL = trade.getAmount();
                swapAndWhatnot += tradePL != null ? tradePL : 0D;
            }

            // Price difference scaled by ten to the pip decimals, sign by side: BUY at 1.1000
            // closed at 1.1025 with factor 10000 gives 25, SELL gives -25.
            double pl = (side == OrderSide.BUY ? 1 : -1) * (closePrice - openPrice) * info.getTenPowerOfPipDecimals();

            PositionWrapper pos = new PositionInfoWrapper(info, close.getInstructionKey(), side,
                    Math.abs(match.getMatchQuantity().doubleValue()), openPrice, closePrice, openDate, swapAndWhatnot, commission, pl,
                    0D, null);
            // The close time becomes the last update time used by sorting and filterByTime.
            pos.setLastUpdateTime(closeDate);
            pos.setClosed(true);

            positions.add((PositionInfoWrapper) pos);
        }

        return positions;
    }

    public final void removeTracked(List<PositionInfoWrapper> source, List<PositionInfoWrapper> sample) {
        // Walking backward keeps unvisited indices valid after remove; each source element is
        // compared with every sample element, so cost grows with both sizes.
        for (int i = source.size() - 1; i >= 0; i--) {
            PositionInfoWrapper position = source.get(i);
            for (PositionInfoWrapper pos : sample) {
                if (position.getTrack().equals(pos.getTrack())) {
                    source.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * filters data between from and to from source.
     *
     */
    public final List<PositionInfoWrapper> filterByTime(long from, long to, List<PositionInfoWrapper> source) {
        List<PositionInfoWrapper> result = new ArrayList<PositionInfoWrapper>();

        Iterator<PositionInfoWrapper> iterator = source.iterator();
        while (iterator.hasNext()) {
            PositionInfoWrapper pos = iterator.next();
            long time = pos.getLastUpdateTime().getTime();
            // Inclusive on both ends; source order is kept, so a sorted input yields a sorted
            // result.
            if (time >= from && time <= to) {
                result.add(pos);
            }
        }

        return result;
    }

    /**
     * Mutable range whose bounds and list are edited in place by loadClosedPositions.
     */
    public static class CachedRange {
        public long fromTime;
        public long toTime;
        public List<PositionInfoWrapper> positions;

        public CachedRange(long from, long to, List<PositionInfoWrapper> positions) {
            this.fromTime = from;
            this.toTime = to;
            this.positions = positions;
            // The given list itself is stored and sorted in place, so the caller's list changes
            // order too.
            sort(positions);
        }

        @Override
        public String toString() {
            // Only the two bounds are printed, as dates; positions are left out.
            StringBuilder builder = new StringBuilder();
            builder.append("HistoricalData{");
            builder.append("fromDateRequest=");
            builder.append(new Date(fromTime));
            builder.append(", toDateRequest=");
            builder.append(new Date(toTime));
            builder.append('}');

            return builder.toString();
        }
    }
}
