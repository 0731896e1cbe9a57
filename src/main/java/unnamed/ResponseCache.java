/*
 * Caches responses by symbol, exchange and request code, and tracks which request codes have
 * completed. symbolIndex maps a symbol, or an alias sharing the same inner map, to CacheEntry
 * objects keyed by request code. requestCache holds instrument lists under "symbol|exchange|code"
 * keys, and findFiltered and computeFiltered search these lists and memoize the matching MarketKey
 * lists by a ric/mic/ticker/isin key. rawResponses holds soft-referenced strings by "id|tfCode".
 * Each map has its own lock, and filteredCache is guarded by the instance monitor.
 */
package unnamed;

import com.veldefen.nfta.client.requests.NftaRequest;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class ResponseCache {

    public final Map symbolIndex = new HashMap();// CacheEntry maps by symbol and request code
    public final Map rawResponses = new HashMap();// SoftReference<String> by id pair
    public final Map requestCache = new HashMap();
    public List completedRequests;// request codes already received
    public final Map filteredCache = new HashMap();// by full key RicMicTickerIsin

    public ResponseCache() {
        completedRequests = new ArrayList(NftaRequest.getRequestTypes().length);
    }

    /**
     * Example: ("AAPL", "XNAS", 3) gives "AAPL|XNAS|3". findFiltered splits this back on '|', so
     * symbol and exchange must be non-empty and free of '|'.
     */
    public final String buildKey(String sym, String ex, int nftRequest) {
        return sym+"|"+ex+"|"+nftRequest;
    }

    /**
     * Null parts become the text "null", so a search with an absent isin still gets a stable key.
     */
    public final String buildFullKey(String ric, String mic, String ticker, String isin) {
        return ric+"|"+mic+"|"+ticker+"|"+isin;
    }

    /**
     * After this call, the alias shares the original's inner map, so entries added under either
     * name can be seen through both. An alias that is already present is left pointing at its old
     * map.
     */
    public void aliasKey(String original, String alias) {
        synchronized (symbolIndex) {
            Map internal = (Map)symbolIndex.get(original);

            if (internal == null) {
                internal = new HashMap();
                symbolIndex.put(original, internal);
            }

            if (!symbolIndex.containsKey(alias)) {
                symbolIndex.put(alias, internal);
            }
        }
    }

    public final CacheEntry getOrCreateEntry(String sym, int nftRequest){
        CacheEntry entry;
        synchronized (symbolIndex) {
            Map internal = (Map)symbolIndex.get(sym);

            if (internal == null) {
                internal = new HashMap();
                symbolIndex.put(sym, internal);
                entry = new CacheEntry(sym, nftRequest);
                // The request code is autoboxed to Integer, so lookups must also use an int or
                // Integer, not a String.
                internal.put(nftRequest, entry);
            } else {
                entry = (CacheEntry) internal.get(nftRequest);

                if (entry == null) {
                    entry = new CacheEntry(sym, nftRequest);
                    internal.put(nftRequest, entry);
                }
            }
        }
        return entry;
    }

    /**
     * Matches on an equal ric, or on mic and ticker both equal, or on an equal isin; a null on
     * either side turns that test off. For example, with ric null, mic "XNAS", ticker "AAPL" and
     * matching instrument values, the result is true.
     */
    public final boolean matchesFilter(InstrumentDetails instrumentDetails, String ric, String mic, String ticker, String isin) {
        String itRic = instrumentDetails.getRic();
        String itMic = instrumentDetails.getMic();
        String itDisplayName = instrumentDetails.getTicker();
        String itIsin = instrumentDetails.getIsin();
        return (ric != null && itRic != null && ric.equals(itRic)) ||
                (mic != null && itMic != null && ticker != null && itDisplayName != null && mic.equals(itMic) && ticker.equals(itDisplayName)) ||
                (isin != null && itIsin != null && isin.equals(itIsin));
    }

    /**
     * Locks this and then requestCache. The result is computed once per full key and then returned
     * as the same list from the cache, so later addResponse calls do not refresh it; only
     * computeFiltered or clear change it.
     */
    public synchronized List findFiltered(String ric, String mic, String ticker, String isin) {
        List result = (List)filteredCache.get(buildFullKey(ric, mic, ticker, isin));
        if (result == null) {
            result = new ArrayList();
            synchronized (requestCache) {
                Iterator entryIt = this.requestCache.entrySet().iterator();

                while(entryIt.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry)entryIt.next();
                    String key = (String)mapEntry.getKey();
                    StringTokenizer tokenizer = new StringTokenizer(key, "|");
                    String symbol = tokenizer.nextToken();
                    String exchange = tokenizer.nextToken();
                    int requestCode = Integer.parseInt(tokenizer.nextToken());
                    Iterator nftRequest = ((List)mapEntry.getValue()).iterator();

                    while(nftRequest.hasNext()) {
                        InstrumentDetails ssid = (InstrumentDetails)nftRequest.next();
                        if (matchesFilter(ssid, ric, mic, ticker, isin)) {
                            MarketKey idx = new MarketKey(symbol, exchange);
                            // MarketKey equality ignores ids, so this finds an earlier entry for
                            // the same symbol and exchange. The entry is taken out so that its ids
                            // build up and it moves to the end of the list.
                            int entry = result.indexOf(idx);
                            if (entry >= 0) {
                                idx = (MarketKey)result.remove(entry);
                            }

                            idx.addId(requestCode);
                            result.add(idx);
                        }
                    }
                }
                this.filteredCache.put(this.buildFullKey(ric, mic, ticker, isin), result);
                return result;
            }
        }else{
            return result;
        }
    }

    public List getCachedList(int nftRequest, String symbol, String exchange){
        String key = buildKey(symbol, exchange, nftRequest);
        synchronized (requestCache) {
            return (List)requestCache.get(key);
        }
    }

    public final List getOrCreateList(int nftRequest, List newList, String symbol, String exchange) {
        String key = buildKey(symbol, exchange, nftRequest);
        synchronized (requestCache) {
            List list = (List)requestCache.get(key);
            if (list == null) {
                list = new ArrayList();
                requestCache.put(key, list);
            }
            return list;
        }
    }

    /**
     * A null list changes nothing, not even the completed set. The list is fetched and then
     * appended under separate lock acquisitions.
     */
    public void addResponse(int nftRequest, List newList, String symbol, String exchange, boolean completed) {
        if (newList != null) {
            List cached = getOrCreateList(nftRequest, newList, symbol, exchange);
            synchronized (requestCache) {
                cached.addAll(newList);
            }
            // record each request code only once
            synchronized (completedRequests) {
                if (completed && !completedRequests.contains(nftRequest)) {
                    completedRequests.add(nftRequest);
                }
            }
        }
    }

    /**
     * Unlike addResponse, this always marks the request code as completed.
     */
    public void replaceList(int nftRequest, List newList, String symbol, String exchange) {
        if (newList != null) {
            List list = getOrCreateList(nftRequest, newList, symbol, exchange);
            synchronized (requestCache) {
                list.clear();
                list.addAll(newList);
            }
            synchronized (completedRequests) {
                if (!completedRequests.contains(nftRequest)) {
                    completedRequests.add(nftRequest);
                }
            }
        }
    }

    /**
     * Merges into any list already cached for this filter key, in place, and adds nftRequest to
     * the MarketKey for sym and exc whenever one of the given instruments matches.
     */
    public synchronized List computeFiltered(List instruments, String ric, String mic, String ticker, String isin, String sym, String exc, int nftRequest) {
        List result = (List)filteredCache.get(buildFullKey(ric, mic, ticker, isin));
        if (result == null) {
            result = new ArrayList();
        }

        for (Object instrument1 : instruments) {
            InstrumentDetails instrument = (InstrumentDetails) instrument1;
            if (matchesFilter(instrument, ric, mic, ticker, isin)) {

                MarketKey idx = new MarketKey(sym, exc);
                int entry = result.indexOf(idx);

                if (entry >= 0) {
                    idx = (MarketKey)result.remove(entry);
                }

                idx.addId(nftRequest);
                result.add(idx);
            }
        }

        filteredCache.put(buildFullKey(ric, mic, ticker, isin), result);
        return result;
    }

    public boolean containsEntry(String sym, int nftRequest){
        CacheEntry entry = findEntry(sym, nftRequest);
        return entry != null;
    }

    /**
     * Each item's raw cached text is evicted before the new collection is stored, so getRawString
     * cannot return text from a replaced item.
     */
    public void replaceItems(String sym, int nftRequest, Collection newEntries){
        Iterator it = newEntries.iterator();

        while(it.hasNext()) {
            AnalysisDetail item = (AnalysisDetail)it.next();
            removeRaw(item.getNewsId());
        }
        getOrCreateEntry(sym, nftRequest).setItems(newEntries);
    }

    public void replaceEntries(String sym, int nftRequest, List newEntries) {
        Iterator it = newEntries.iterator();

        while(it.hasNext()) {
            AnalysisHeadline item = (AnalysisHeadline)it.next();
            removeRaw(item.getHeadline());
        }
        getOrCreateEntry(sym, nftRequest).setPending(newEntries);
    }

    /**
     * This reads symbolIndex under its lock.
     */
    public CacheEntry findEntry(String sym, int nftRequest) {
        synchronized (symbolIndex) {
            Map internal = (Map)symbolIndex.get(sym);
            if (internal != null) {
                return (CacheEntry)internal.get(nftRequest);
            }
            return null;
        }
    }

    public List getItems(String sym, int nftRequest){
        CacheEntry entry = findEntry(sym, nftRequest);
        if (entry != null) {
            return entry.getItems();
        }
        return null;
    }

    public List getPending(String sym, int nftRequest) {
        CacheEntry entry = findEntry(sym, nftRequest);
        if (entry != null) {
            return entry.getPending();
        }

        return null;
    }

    public AnalysisDetail getItem(String symbol, int articleId, int nftRequest){
        CacheEntry entry = findEntry(symbol, nftRequest);
        if (entry != null) {
            return entry.getItem(articleId);
        }
        return null;
    }

    /**
     * True once the number of distinct completed codes equals the number of request types.
     */
    public boolean isComplete() {
        return completedRequests.size() == NftaRequest.getRequestTypes().length;
    }

    /**
     * Example: (42, 7) gives "42|7".
     */
    public static String keyOf(int artId, int tfCode) {
        return artId+"|"+tfCode;
    }

    /**
     * Soft references can be cleared by the garbage collector under memory pressure, so
     * getRawString may return null even after putRaw.
     */
    public void putRaw(String sh, int newsId, int tfCode) {
        Map responses = this.rawResponses;
        String key = keyOf(newsId, tfCode);
        SoftReference reference = new SoftReference(sh);
        responses.put(key, reference);
    }

    public String getRawString(int artId, int tfCode){
        SoftReference ref = (SoftReference)rawResponses.get(keyOf(artId, tfCode));
        return ref == null?null:(String)ref.get();
    }

    public void removeRaw(AnalysisIdentifier id){
        rawResponses.remove(keyOf(id.getArticleId(), id.getTfCode()));
    }

    /**
     * Each map is cleared under the same lock its readers use; filteredCache takes the instance
     * monitor because findFiltered and computeFiltered are synchronized methods.
     */
    public void clear(){
        synchronized (symbolIndex) {
            symbolIndex.clear();
        }
        rawResponses.clear();

        synchronized (requestCache) {
            requestCache.clear();
        }
        synchronized (this) {
            filteredCache.clear();
        }
        synchronized (completedRequests) {
            completedRequests.clear();
        }
    }

    /**
     * A symbol and exchange pair carrying the distinct request codes that matched a filter.
     */
    public static class MarketKey {
        public String symbol;
        public String exchange;
        public List ids;

        public MarketKey(String symbol, String exchange) {
            this.symbol = symbol;
            this.exchange = exchange;
            ids = new ArrayList();
        }

        public void addId(int id) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }

        public List getIds() {
            return ids;
        }

        /**
         * Equality uses only symbol and exchange; ids are ignored, which is what lets indexOf find
         * an entry whatever its ids.
         */
        @Override
        public boolean equals(Object obj) {
            if ((obj != null) && (obj instanceof MarketKey)) {
                MarketKey other = (MarketKey) obj;
                return (symbol.equals(other.symbol)) && (exchange.equals(other.exchange));
            }
            return false;
        }
    }
}
