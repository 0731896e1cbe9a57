/*
 * A Response that turns an OrderDetails array into a list of SignalDetail items, one per entry,
 * each carrying the shared description. An entry whose SignalDetail constructor throws
 * JSONException is printed and skipped, so the list can be shorter than the input.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class ListResponse extends Response {

    public List items;

    public ListResponse(Response.Type name, OrderDetails[] settings, String description) {
        super(name);
        this.items = new ArrayList(settings.length);
        for (OrderDetails setting : settings) {
            try {
                this.items.add(new SignalDetail(setting.getName(), setting.getSymbol(), setting.getCount(), description));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
