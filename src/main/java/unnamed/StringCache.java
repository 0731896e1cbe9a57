package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores serialized objects.
 */
public class StringCache implements SearchService {
    /**
     * Values are stored encoded by ByteCodec. stringMap is guarded by itself, and valueMap and
     * versionMap share the valueMap lock.
     */
    public final Sized lock = new IdGenerator();
    public byte[] bytes;
    public final Map cacheMap = new HashMap();

    public final Map stringMap = new HashMap();
    public final Map valueMap = new HashMap();
    public final Map versionMap = new HashMap();

    /**
     * Stores a string.
     *
     * @param key   Identifying cache key.
     * @param value String value.
     */
    public void putString(String key, String value) {
        // store encoded string
        byte[] buff = value.getBytes();
        // Uses the platform default charset, as does the decoding in getString.
        buff = ByteCodec.encode(buff, 0, buff.length);

        synchronized (stringMap) {
            stringMap.put(key, buff);
        }
    }

    /**
     * Stores an encoded string value.
     *
     * @param value Value to store.
     */
    public void setRawValue(String value) {
        byte[] buff = value.getBytes();
        buff = ByteCodec.encode(buff, 0, buff.length);
        this.bytes = buff;
    }


    /**
     * @see unnamed.SearchService#getSession()
     */
    @Override
    public Sized getSession() {
        return lock;
    }

    /**
     * Adds a condition.
     */
    public void addCondition(ConditionNode n) {
        // Not synchronized, unlike the other maps.
        cacheMap.put(n.getId(), n);
    }

    /**
     * @see unnamed.SearchService#findValue(java.lang.String, java.lang.String, java.lang.Integer)
     */
    @Override
    public String findValue(String id, String name, Integer version) {
        String res = null;

        synchronized (valueMap) {
            String k = null;

            // With no version given, the last registered version for this id is used.
            if (version == null) {
                final Integer i = (Integer) versionMap.get(id);

                if (i == null) {
                    return null;
                }

                k = ChartSaver.buildKey(id, name, i);
            } else {
                k = ChartSaver.buildKey(id, name, version);
            }

            byte[] cache = (byte[]) valueMap.get(k);

            if (cache != null) {
                res = new String(ByteCodec.decode(cache, 0, cache.length));
            }
        }

        return res;
    }

    /**
     * @see unnamed.SearchService#register(java.lang.String, java.lang.String, int, java.lang.String)
     */
    @Override
    public void register(String id, String name, int version, String value) {
        String k = ChartSaver.buildKey(id, name, version);

        // encode cache
        byte[] buff = value.getBytes();
        buff = ByteCodec.encode(buff, 0, buff.length);

        // store data
        synchronized (valueMap) {
            // Records the last registered version, not the highest. Registering 3 and then 1 makes
            // unversioned lookups use 1.
            versionMap.put(id, version);
            valueMap.put(k, buff);
        }
    }

    /**
     * Gets a string value.
     *
     * @param key Cache key to search for.
     */
    public String getString(String key) {
        // get cached string
        byte[] buff = null;

        synchronized (stringMap) {
            buff = (byte[]) stringMap.get(key);
        }

        // return null if not cached
        if (buff == null) {
            return null;
        }

        // return decoded string
        buff = ByteCodec.decode(buff, 0, buff.length);
        return new String(buff);
    }

    /**
     * Keeps the time scale chosen for an instrument for the session; the last one saved for a
     * currency becomes that currency's default.
     */
    public void saveTimeScale(String currency, String id, int timeScale) {
        putString("timescale_" + id, String.valueOf(timeScale));
        putString("timescale_default_" + currency, String.valueOf(timeScale));
    }

    /**
     * The last time scale saved for the currency, or null when none was.
     */
    public Integer getDefaultTimeScale(String currency) {
        String value = getString("timescale_default_" + currency);
        return value == null ? null : Integer.valueOf(value);
    }

    /**
     * Gets the string value.
     */
    @Override
    public String getKey() {
        return bytes != null ? new String(ByteCodec.decode(bytes, 0, bytes.length)) : null;
    }

    /**
     * Gets a condition by id.
     */
    public ConditionNode getCondition(int id) {
        // The int is boxed to Integer, so keys stored by addCondition must be the same boxed type
        // to match.
        return (ConditionNode) cacheMap.get(id);
    }

    /**
     * Gets a studyKey version.
     */
    public Integer getVersion(String studyKey) {
        synchronized (valueMap) {
            return (Integer) versionMap.get(studyKey);
        }
    }

    /**
     * Removes a stored value.
     */
    public void removeValue(String id, String name, Integer version) {
        synchronized (valueMap) {
            // remove value from map
            final String k = ChartSaver.buildKey(id, name, version);
            // versionMap is left unchanged, so later unversioned lookups can return null.
            valueMap.remove(k);
        }
    }
}
