/*
 * Static pass-throughs for configuration reads. getPlatformCode and readString go to NativeBridge,
 * and the remaining reads go to ConfigReader with their arguments unchanged, so defaults, bounds
 * and fallbacks are applied there.
 */
package unnamed;

public abstract class ConfigFacade {

    public static final int getPlatformCode() {
        return NativeBridge.getPlatformCode();
    }
    
    public static final int readInt(String key, int defaultValue, int min, int max) {
        return ConfigReader.readInt(key, defaultValue, min, max);
    }
    
    public static final long readLong(String key, long defaultValue, long min, long max) {
        return ConfigReader.readLong(key, defaultValue, min, max);
    }
    
    /**
     * Unlike readStringOr, takes no default and reads through NativeBridge rather than
     * ConfigReader.
     */
    public static final String readString(String key) {
        return NativeBridge.readString(key);
    }
    
    public static final String readStringOr(String key, String defaultValue) {
        return ConfigReader.readStringOr(key, defaultValue);
    }
    
    public static final boolean readBoolean(String key, boolean defaultValue) {
        return ConfigReader.readBoolean(key, defaultValue);
    }
    
    /**
     * fallback and context are forwarded untouched; this class does not interpret them.
     */
    public static int readIntWithDefault(String key, int defaultValue, int min, int max, int fallback, Object context) {
        return ConfigReader.readIntWithDefault(key, defaultValue, min, max, fallback, context);
    }
    
    public static long readLongWithDefault(String key, long defaultValue, long min, long max, int fallback, Object context) {
        return ConfigReader.readLongWithDefault(key, defaultValue, min, max, fallback, context);
    }
}
