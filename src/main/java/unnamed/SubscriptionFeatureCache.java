package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Kešo {@link InAppSubscriptionsManager} atbildes katrai lietotāja un funkcijas tipa atslēgai.
 * */
public final class SubscriptionFeatureCache {

    /*uzglabā katras atslēgas pēdējo atbildi*/
    public final Map responseCache;
    /*katras atslēgas bloķēšanas objekts, uz kura pavedieni gaida, kamēr notiek pieprasījuma izpilde*/
    public final Map locks;
    /*uzglabā, kurām atslēgu kombinācijām pagaidām notiek pieprasījuma izpilde*/
    public final Set inFlightKeys;
    public final InAppSubscriptionsManager subscriptionsManager;

    public SubscriptionFeatureCache(InAppSubscriptionsManager inAppSubscriptionsManager) {
        subscriptionsManager = inAppSubscriptionsManager;
        responseCache = new HashMap<String, FeatureResponse>();
        locks = new HashMap<String, Object>();
        inFlightKeys = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * The parts are joined with no separator. A null repId is appended as the text "null", which
     * is what getFeature passes.
     */
    public final String buildKey(String userId, String repId, String featureType) {
        return userId + repId + featureType;
    }

    /**
     * Empties all three collections, so the next getFeature for any key fetches again.
     */
    public final void clearCaches() {
        responseCache.clear();
        locks.clear();
        inFlightKeys.clear();
    }

    /**
     * Atgriež atslēgas bloķēšanas objektu; ja tāda vēl nav, to izveido.
     * */
    public final Object getLock(String key) {
        // Locking the map makes concurrent callers with the same key receive one shared lock
        // object instead of racing to create two.
        synchronized (locks) {
            Object lockObj = locks.get(key);
            if (lockObj == null) {
                lockObj = new Object();
                locks.put(key, lockObj);
                return lockObj;
            } else {
                return lockObj;
            }
        }
    }

    /**
     * Atgriež kešoto atbildi vai to pieprasa; pārējie pavedieni ar to pašu atslēgu gaida, līdz pieprasījums beidzas.
     * */
    public final RecordList getFeature(String userId, String featureType) throws IOException, JSONException {
        //iegūst atslēgu bloķēšanas objektu
        String key = buildKey(userId, null, featureType);
        Object lock = getLock(key);

        while (inFlightKeys.contains(key)) { //while, jo pēc pamošanās atslēga jāpārbauda vēlreiz
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only once no fetch for this key is in flight. A null here means nothing has been
        // cached yet.
        FeatureResponse response = (FeatureResponse) responseCache.get(key);

        if (response != null) {
            return response.getResponse();
        } else {
            //if there are not the cached response
            inFlightKeys.add(key);
            // Returned only when fetchFeature returns normally. If it throws, the exception
            // propagates after the finally block.
            RecordList temp = null;
            try {
                //iegūst atbildes objektu
                RecordList latestFeatureResponse = subscriptionsManager.fetchFeature(userId, featureType);
                temp = latestFeatureResponse;

                // The wrapper is stored even when fetchFeature returns null, so later calls return
                // that null without fetching again.
                responseCache.put(key, new FeatureResponse(latestFeatureResponse));

            } finally {
                // The key is removed before notifying, so woken threads leave the wait loop. This
                // also runs on failure, and waiters then find no cached entry and fetch
                // themselves.
                inFlightKeys.remove(key);
                synchronized (lock) { //uz atslēgas objektu var gaidīt vairāki pavedieni, tāpēc notifyAll(), ne notify()
                    lock.notifyAll(); //pamodina visus gaidošos pavedienus
                }
            }

            return temp;
        }
    }

    public static final class FeatureResponse{ //data class
        public RecordList response;

        public FeatureResponse(RecordList featureResponse) {
            this.response = featureResponse;
        }

        public final RecordList getResponse() {
            return this.response;
        }
    }

}
