package unnamed;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of one image load: a value per Option, or the Option's own default where none is set. The
 * options that are set take part in the cache key through updateDigest.
 */
public final class LoadOptions implements DigestableKey {
    public final Map<Option, Object> values = new LinkedHashMap<>();

    public Object get(Option option) {
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        for (Map.Entry<Option, Object> entry : values.entrySet()) {
            entry.getKey().update(entry.getValue(), digest);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LoadOptions && values.equals(((LoadOptions) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }
}
