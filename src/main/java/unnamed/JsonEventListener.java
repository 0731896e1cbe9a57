/*
 * Callback contract for a JSON-backed item feed: loaded, removed and changed items, readiness,
 * errors and status messages, plus serializing itself to a JSONObject, which can throw
 * EncodingException.
 */
package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;

import java.util.List;

import org.json.JSONObject;

public interface JsonEventListener extends BaseListener {
    public abstract void onItemsLoaded(List items);

    public abstract void onItemsRemoved(List keys);

    public abstract void setReady(boolean ready);

    public abstract void onError(String message);

    public abstract void onMessage(String context, String status,
                                   String code);

    public abstract void onItemsChanged(List keys);

    public abstract JSONObject toJson()
            throws EncodingException;
}
