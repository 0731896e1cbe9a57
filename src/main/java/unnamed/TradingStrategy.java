package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

/**
 * One strategy of an analysis headline: its name ("long ..." / "short ..."), its entry value and
 * its target level, kept as the strings received. A missing strategy object leaves all three null.
 */
public class TradingStrategy {
    public final String name;
    public final String value;
    public final String level;

    public TradingStrategy(JSONObject json) {
        this.name = json == null ? null : json.optString(Field.NAME.getKey(), null);
        this.value = json == null ? null : json.optString(Field.VALUE.getKey(), null);
        this.level = json == null ? null : json.optString(Field.LEVEL.getKey(), null);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "TradingStrategy{name='" + name + "', value='" + value + "', level='" + level + "'}";
    }
}
