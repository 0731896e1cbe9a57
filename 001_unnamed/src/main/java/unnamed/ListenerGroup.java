package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared singleton that forwards each preference call to every delegate in list order.
 */
public class ListenerGroup implements PreferenceStore2 {
    public static ListenerGroup instance = new ListenerGroup();
    /**
     * Null until setDelegates is called. Before that, every fan-out method except putAttributes
     * throws NullPointerException.
     */
    public List delegates;

    /**
     * Starts or stops each collected lifecycle in list order, skipping null entries from delegates
     * that had nothing for the key.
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

    @Override // unnamed.PreferenceStore2
    public ServiceLifecycle get(String str) {
        List arrayList = new ArrayList();
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            arrayList.add(preferenceStore2.get(str));
        }
        return new CompositeLifecycle(arrayList);
    }

    @Override // unnamed.PreferenceStore2
    public void put(String str, String str2) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            preferenceStore2.put(str, str2);
        }
    }

    @Override // unnamed.PreferenceStore2
    public void remove(String str) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            preferenceStore2.remove(str);
        }
    }

    @Override // unnamed.PreferenceStore2
    public void putAll(Map map) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            preferenceStore2.putAll(map);
        }
    }

    @Override // unnamed.PreferenceStore2
    public void register(Object obj) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            preferenceStore2.register(obj);
        }
    }

    @Override // unnamed.PreferenceStore2
    public void putAttributes(String str, HashMap hashMap) {
        // This is the only fan-out method that returns quietly on null delegates.
        List delegates = this.delegates;
        if (delegates == null) {
            return;
        }
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) delegates) {
            preferenceStore2.putAttributes(str, hashMap);
        }
    }

    /**
     * For each delegate, str is removed before the profile fields are written. push_enabled is
     * stored as a decimal string. premium_account is left untouched when str6 is null.
     */
    public void updateUserProfile(String str, String str2, String str3, String str4, int i, String str5, String str6) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            preferenceStore2.remove(str);
            preferenceStore2.put("Country", str2);
            preferenceStore2.put("registered", str3);
            preferenceStore2.put("app_language", str4);
            preferenceStore2.put("push_enabled", Integer.toString(i));
            preferenceStore2.put("defaultTradingAccount", str5);
            if (str6 != null) {
                preferenceStore2.put("premium_account", str6);
            }
        }
    }

    /**
     * Hands the user's consent to every delegate as one property per storage type, e.g.
     * consent_ad_storage=denied.
     */
    public void setConsent(Map consent) {
        for (PreferenceStore2 preferenceStore2 : (List<PreferenceStore2>) this.delegates) {
            for (Map.Entry entry : (java.util.Set<Map.Entry>) consent.entrySet()) {
                preferenceStore2.put("consent_" + entry.getKey().toString().toLowerCase(), entry.getValue().toString().toLowerCase());
            }
        }
    }

    /**
     * Keeps the given list itself. Null is replaced by an empty list, which makes every fan-out
     * call a no-op.
     */
    public void setDelegates(List list) {
        this.delegates = list;
        if (this.delegates == null) {
            this.delegates = new ArrayList();
        }
    }
}
