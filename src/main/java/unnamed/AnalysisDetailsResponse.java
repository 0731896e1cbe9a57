/*
 * Builds a response holding one AnalysisDetail per OrderDetails entry, each made from the entry's
 * name, symbol and count plus the given language.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public abstract class AnalysisDetailsResponse extends Response {
    public final List<AnalysisDetail> items;

    public AnalysisDetailsResponse(Type type, OrderDetails[] rooms, String lang) {
        super(type);
        List<AnalysisDetail> tmp = new ArrayList<>();
        for (OrderDetails r : rooms) {
            try {
                tmp.add(new AnalysisDetail(r.getName(), r.getSymbol(), r.getCount(), lang));
            } catch (JSONException e) {
                // An entry whose conversion throws JSONException is only logged and then dropped,
                // so items may hold fewer elements than rooms.
                e.printStackTrace();
            }
        }
        items = Collections.unmodifiableList(tmp);

    }

    public List<AnalysisDetail> getItems() {
        return items;
    }
}
