package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

/**
 * holds values for 3 supports and resistance levels
 * and last traded price
 */
public class ChartLevels {
    /**
     * Levels keep the strings as received, so callers must parse them before comparing
     * numerically.
     */
    public final String res3;
    public final String res2;
    public final String res1;
    public final String last;
    public final String pivot;
    public final String sup1;
    public final String sup2;
    public final String sup3;

    /**
     * Each level is read with an explicit null fallback, so an absent level stays null instead of
     * becoming an empty string. Any level may be null independently of the others, and callers
     * should check each getter before use.
     */
    public ChartLevels(JSONObject json) {
        res3 = json.optString(Field.RES3.getKey(),null);
        res2 = json.optString(Field.RES2.getKey(), null);
        res1 = json.optString(Field.RES1.getKey(), null);
        last = json.optString(Field.LAST.getKey(), null);
        pivot = json.optString(Field.PIVOT.getKey(), null);
        sup1 = json.optString(Field.SUP1.getKey(), null);
        sup2 = json.optString(Field.SUP2.getKey(), null);
        sup3 = json.optString(Field.SUP3.getKey(), null);
    }

    /**
     * @return last traded price
     */
    public String getLast() {
        return last;
    }

    /**
     * @return chart pivot point
     */
    public String getPivot() {
        return pivot;
    }

    /**
     * @return first resistance level
     */
    public String getRes1() {
        return res1;
    }

    /**
     * @return second resistance level
     */
    public String getRes2() {
        return res2;
    }

    /**
     * @return third resistance level
     */
    public String getRes3() {
        return res3;
    }

    /**
     * @return first support level
     */
    public String getSup1() {
        return sup1;
    }

    /**
     * @return second support level
     */
    public String getSup2() {
        return sup2;
    }

    /**
     * @return third support level
     */
    public String getSup3() {
        return sup3;
    }

    @Override
    public String toString() {
        // The label text is ChartLevelDetails, not the class name, which matters when searching
        // logs.
        return "ChartLevelDetails{" +
                "res3='" + res3 + '\'' +
                ", res2='" + res2 + '\'' +
                ", res1='" + res1 + '\'' +
                ", last='" + last + '\'' +
                ", pivot='" + pivot + '\'' +
                ", sup1='" + sup1 + '\'' +
                ", sup2='" + sup2 + '\'' +
                ", sup3='" + sup3 + '\'' +
                '}';
    }
}
