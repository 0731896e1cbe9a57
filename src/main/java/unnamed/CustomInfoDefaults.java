package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;

/**
 * Fills the MT4 back-end's custom info properties from the provider's custom info XML: the
 * endpoint keys are read as attributes of its "demo" element in demo mode and of its "live"
 * element otherwise. Absent attributes leave their key absent, so the back-end keeps its own value.
 */
public final class CustomInfoDefaults {

    private static final String[] STRING_KEYS = {"apiEndpointHost", "routerEndpointHost", "routerEndpointUser",
            "routerEndpointPassword", "accountConvertUrl"};

    private static final String[] INTEGER_KEYS = {"apiEndpointPort", "routerEndpointPort"};

    private static final String[] BOOLEAN_KEYS = {"useRouter", "useMarginLevel"};

    private CustomInfoDefaults() {
    }

    /** A port that is not a number is skipped. */
    public static void apply(VeldeFenTradingInfo.CustomInfo customInfo, boolean demoMode) {
        String section = demoMode ? "demo" : "live";
        for (String key : STRING_KEYS) {
            String value = customInfo.getAttributeValue(section, key);
            if (value != null) {
                customInfo.putProperty(key, value);
            }
        }
        for (String key : INTEGER_KEYS) {
            String value = customInfo.getAttributeValue(section, key);
            if (value != null) {
                try {
                    customInfo.putProperty(key, Integer.valueOf(value.trim()));
                } catch (NumberFormatException e) {
                    // not a port: the back-end keeps its own
                }
            }
        }
        for (String key : BOOLEAN_KEYS) {
            String value = customInfo.getAttributeValue(section, key);
            if (value != null) {
                customInfo.putProperty(key, Boolean.valueOf(value.trim()));
            }
        }
    }
}
