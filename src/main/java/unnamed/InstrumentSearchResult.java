package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result of an instrument search, read from the JSON the search service returns. A result is
 * an instrument, or a header/footer row, a group that opens a further search page, or a
 * placeholder.
 */
public class InstrumentSearchResult {

    public final String symbol;

    public final String market;

    public final String name;

    public final String displayName;

    public final String typeName;

    public final String providerId;

    public final String category;

    public final String extras;

    public final String searchText;

    public final String infoOne;

    public final String infoTwo;

    public final String fullKey;

    public final int delay;

    public final int precision;

    public final boolean hidden;

    public final boolean header;

    public final boolean footer;

    public final boolean group;

    public final boolean placeholder;

    /** The symbol data of the response the result came with; set by the search handler. */
    public SearchDirectory owner;

    /**
     * Missing keys give empty text, or null for the optional ones. When the response was
     * delayed and the result names no delay, the delay is -1 (end of day is 0: real time).
     */
    public InstrumentSearchResult(JSONObject json, boolean delayed) throws JSONException {
        this.symbol = json.getString("symbol");
        this.market = json.optString("market", "");
        this.name = json.optString("name", "");
        this.displayName = json.optString("displayName", this.name);
        this.typeName = json.optString("type", "");
        this.providerId = json.optString("providerId", null);
        this.category = json.optString("category", null);
        this.extras = json.optString("extras", null);
        this.searchText = json.optString("searchText", null);
        this.infoOne = json.optString("info1", null);
        this.infoTwo = json.optString("info2", null);
        this.delay = json.optInt("delay", delayed ? -1 : 0);
        this.precision = json.optInt("precision", 2);
        this.hidden = json.optBoolean("hidden", false);
        this.header = json.optBoolean("header", false);
        this.footer = json.optBoolean("footer", false);
        this.group = json.optBoolean("group", false);
        this.placeholder = json.optBoolean("placeholder", false);
        this.fullKey = WorkspaceInstrument.buildKey(symbol, market);
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
