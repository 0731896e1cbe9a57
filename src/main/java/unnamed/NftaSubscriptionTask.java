/*
 * Runs in the background to send data requests. For each push source from the session's router,
 * and each of its filter definitions that has period keys, it stores the source's data provider
 * and those keys in fields. It then requests one data set for every key whose entry is missing
 * from the session's section map. Responses reach a callback that parses each item's name as JSON
 * into InstrumentDetails and stores the list on the session under the first item's title. The
 * fields are shared, so subscribeNftaRequests relies on collectFilters setting them first.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceFilterDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NftaSubscriptionTask extends AsyncTask {
    public final BaseTradingSession userSession;
    public String dataProvider;
    public String[] nftaRequests;

    public NftaSubscriptionTask(BaseTradingSession userSession) {
        super();
        NullChecks.checkNotNull(userSession, "userSession");
        this.userSession = userSession;
    }

    public static final BaseTradingSession getUserSession(NftaSubscriptionTask task) {
        return task.userSession;
    }

    /**
     * Always returns null; params are only checked for null. Each definition with keys overwrites
     * dataProvider and nftaRequests and runs a full subscription pass before the next definition
     * is read.
     */
    public String collectFilters(String... params) {
        NullChecks.checkNotNull(params, "p0");
        List<PushSource> pushSources = userSession.getNftaRouter().getSources();
        if (pushSources != null) {
            for (PushSource source : pushSources) {
                List<PushSourceFilterDefinition> definitions = source.getFilterDefinitions();
                if (definitions != null) {
                    int size = definitions.size();
                    for (int i = 0; i < size; i++) {
                        PushSourceFilterDefinition definition = definitions.get(i);
                        List<String> allowedValues = definition.getPeriodKeys();
                        if (allowedValues != null) {
                            // An empty key list still produces a pass that sends no requests but
                            // still flushes.
                            String[] array = new String[allowedValues.size()];
                            int length = allowedValues.size();
                            for (int j = 0; j < length; j++) {
                                array[j] = allowedValues.get(j);
                            }
                            String dataProvider = source.getDataProvider();
                            NullChecks.checkExpressionValueNotNull(dataProvider, "getDataProvider(...)");
                            this.dataProvider = dataProvider;
                            nftaRequests = array;
                            subscribeNftaRequests();
                        }
                    }
                }
            }
        }
        return null;
    }

    public final void subscribeNftaRequests() {
        NewsSearchCallback nftaInfoResponseCallback = new NewsSearchCallback() {
            @Override
            public void onUnavailable(int i, byte b) {
                Log.d(NftaSubscriptionTask.class.getName(), "swsUnavailableRequest: reasonCode = " + b);
            }

            @Override
            public void onResponse(ItemArrayMessage newsSearchResponse) {
                NullChecks.checkNotNull(newsSearchResponse, "newsSearchResponse");
                WrappedRecord[] items = newsSearchResponse.getItems();
                List<InstrumentDetails> list = new ArrayList();
                // Items whose name is not valid JSON have their stack trace printed and are left
                // out, so the list can be shorter than items.
                for (WrappedRecord item : items) {
                    String data = item.getName();
                    try {
                        JSONObject object = new JSONObject(data);
                        list.add(new InstrumentDetails(object));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty response stores nothing on the session.
                if (items.length > 0) {
                    getUserSession(NftaSubscriptionTask.this).putSymbolList(items[0].getTitle(), list);
                }
            }
        };
        String[] strings = nftaRequests;
        if (strings == null) {
            NullChecks.throwUninitialized("nftaRequests");
            strings = null;
        }
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            String[] requests = nftaRequests;
            String ns;
            if (requests == null) {
                NullChecks.throwUninitialized("nftaRequests");
                requests = null;
            }
            ns = requests[i];
            String dp = dataProvider;
            if (dp == null) {
                NullChecks.throwUninitialized("dataProvider");
                dp = null;
            }
            // The key is the period key, a backslash and pipe, then the provider; for example, D1
            // and P give D1\|P, used both for the section-map lookup and as the request.
            String request = ns + "\\|" + dp;
            List siteNews = (List) userSession.getSectionMap().get(request);
            if (siteNews == null) {
                // Passes 1000 and a range from a fixed calendar time to the current time; the one
                // callback serves every request in this pass.
                StudyEngine.getInstance().startRequestWithHandler(request, "", 1000, new GregorianCalendar(1970, Calendar.JANUARY, 2, 0, 0, 0).getTimeInMillis(), System.currentTimeMillis(), (byte) 0, nftaInfoResponseCallback);
            }
        }
        // Flush runs once, after all keys in this pass are queued.
        StudyEngine.getInstance().flush();
    }

    @Override
    public Object doInBackground(Object[] params) {
        return collectFilters(Arrays.copyOf(params, params.length, String[].class));
    }
}
