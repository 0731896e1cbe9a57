/*
 * Response that turns an array of OrderDetails into an unmodifiable list of AnalysisHeadline
 * entries, which all share the given type string.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public abstract class AnalysisHeadlinesResponse extends Response{
    public final List<AnalysisHeadline> entries;

    public AnalysisHeadlinesResponse(Response.Type type, OrderDetails[] orderDetails, String type0) {
        super(type);
        List<AnalysisHeadline> mediumHeadlines = new ArrayList<>();
        for (OrderDetails details : orderDetails) {
            try {
                mediumHeadlines.add(new AnalysisHeadline(details.getName(), details.getSymbol(), type0, details.getCount()));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        entries = Collections.unmodifiableList(mediumHeadlines);
    }

    public List<AnalysisHeadline> getEntries() {
        return entries;
    }

}
