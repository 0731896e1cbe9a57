/*
 * Reads the pivot, three resistance levels, three support levels and the last value out of a JSON
 * object by the response field keys, and keeps each one as a string.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class PivotLevels {
	public final String pivot;
	public final String resistance1;
	public final String resistance2;
	public final String resistance3;
	public final String support1;
	public final String support2;
	public final String support3;
	public final String last;

	public PivotLevels(JSONObject json) {
		// optString with a null fallback leaves a field null when its key is missing from the
		// JSON.
		pivot = json.optString(Field.PIVOT.getKey(), null);
		resistance3 = json.optString(Field.RES3.getKey(), null);
		resistance2 = json.optString(Field.RES2.getKey(), null);
		resistance1 = json.optString(Field.RES1.getKey(), null);
		last = json.optString(Field.LAST.getKey(), null);
		support1 = json.optString(Field.SUP1.getKey(), null);
		support2 = json.optString(Field.SUP2.getKey(), null);
		support3 = json.optString(Field.SUP3.getKey(), null);
	}
}
