/*
 * Passes each analytics call on to a list of delegate trackers, held by one shared instance.
 * Property writes, removals, registrations and attribute updates are repeated on every delegate in
 * list order. get collects each delegate's lifecycle object into one composite whose start and
 * stop run them all. setDelegates must run before the other calls, because only putAttributes
 * tolerates a null delegate list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerGroup implements AnalyticsTracker {
    public static ListenerGroup instance = new ListenerGroup();
    public List delegates;

    /**
     * Starts or stops every collected lifecycle in list order. It skips null entries, which appear
     * when a delegate's get returns null.
     */
    public class CompositeLifecycle implements ServiceLifecycle {
        public List items;

        public CompositeLifecycle(List list) {
            this.items = list;
        }

        @Override // unnamed.ServiceLifecycle
        public void start() {
            for (ServiceLifecycle serviceLifecycle : (List<ServiceLifecycle>) this.items) {
                if (serviceLifecycle != null) {
                    serviceLifecycle.start();
                }
            }
        }

        @Override // unnamed.ServiceLifecycle
        public void stop() {
            for (ServiceLifecycle serviceLifecycle : (List<ServiceLifecycle>) this.items) {
                if (serviceLifecycle != null) {
                    serviceLifecycle.stop();
                }
            }
        }
    }

    public static ListenerGroup getInstance() {
        return instance;
    }

    @Override // unnamed.AnalyticsTracker
    public ServiceLifecycle get(String str) {
        // A new composite is built on each call, holding the delegates' answers at that moment.
        List arrayList = new ArrayList();
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            arrayList.add(tracker.get(str));
        }
        return new CompositeLifecycle(arrayList);
    }

    @Override // unnamed.AnalyticsTracker
    public void put(String str, String str2) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            tracker.put(str, str2);
        }
    }

    @Override // unnamed.AnalyticsTracker
    public void remove(String str) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            tracker.remove(str);
        }
    }

    @Override // unnamed.AnalyticsTracker
    public void putAll(Map map) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            tracker.putAll(map);
        }
    }

    @Override // unnamed.AnalyticsTracker
    public void register(Object obj) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            tracker.register(obj);
        }
    }

    @Override // unnamed.AnalyticsTracker
    public void putAttributes(String str, HashMap hashMap) {
        List delegates = this.delegates;
        if (delegates == null) {
            return;
        }
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) delegates) {
            tracker.putAttributes(str, hashMap);
        }
    }

    /**
     * For each delegate, removes the key named by str, then writes the fixed properties. The push
     * flag is written as a decimal string, e.g. 1 becomes '1'. premium_account is written only
     * when str6 is non-null.
     */
    public void updateUserProfile(String str, String str2, String str3, String str4, int i, String str5, String str6) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            tracker.remove(str);
            tracker.put("Country", str2);
            tracker.put("registered", str3);
            tracker.put("app_language", str4);
            tracker.put("push_enabled", Integer.toString(i));
            tracker.put("defaultTradingAccount", str5);
            if (str6 != null) {
                tracker.put("premium_account", str6);
            }
        }
    }

    /**
     * Hands the user's consent to every delegate as one property per storage type, e.g.
     * consent_ad_storage=denied.
     */
    public void setConsent(Map consent) {
        for (AnalyticsTracker tracker : (List<AnalyticsTracker>) this.delegates) {
            // Keys and values are converted with toString and lowercased, so neither may be null.
            for (Map.Entry entry : (java.util.Set<Map.Entry>) consent.entrySet()) {
                tracker.put("consent_" + entry.getKey().toString().toLowerCase(), entry.getValue().toString().toLowerCase());
            }
        }
    }

    /**
     * Replaces a null list with an empty one, so later fan-out calls do nothing instead of
     * failing.
     */
    public void setDelegates(List list) {
        this.delegates = list;
        if (this.delegates == null) {
            this.delegates = new ArrayList();
        }
    }
}
