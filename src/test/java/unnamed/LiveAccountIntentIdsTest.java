package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import com.veldefen.core.trading.TradingProvider;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live-account wizard (AccountBrokerWizardDialog.requestLiveAccountAsync) sends the trading intent with
 * Integer.valueOf of the chosen account type's broker id and id: both come from the provider's own document
 * ("tradingProperties") that the cloud's provider list carries; the broker page orders the account types through
 * the provider manager, which reads them as trading options.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAccountIntentIdsTest {

    @Test
    public void theAccountTypeOfACloudProviderCarriesTheIdsOfTheTradingIntent() throws Exception {
        TradingProvider local = new TradingProvider(TradingProvider.Source.DEFAULT, 1, "mt4local", "mt4", "mt4",
                "com.veldefen.fxdd.mt4.FxddMT4TraderTradingAPI", "MT4");
        local.setHelpUrl("default");
        List<Object> locals = new ArrayList<>();
        locals.add(local);

        String doc = "<provider brokerId=\"12\"><subtype id=\"34\" name=\"std\" displayName=\"Standard\""
                + " url=\"https://open.example/std\"/></provider>";
        JSONObject entry = new JSONObject().put("cloudId", "mt4local").put("tradingEnvironment", "1")
                .put("tradingProvider", "mt4").put("maximumAccounts", "3").put("displayName", "MT4")
                .put("dataProvider", "mt4").put("email", "").put("url", "").put("useSWSFeed", "true")
                .put("tradingProperties", Base64.encodeToString(doc.getBytes("UTF-8"), Base64.NO_WRAP));
        JSONObject json = new JSONObject().put("r", 0).put("v", new JSONArray().put(entry));

        TradingProvider remote = (TradingProvider) TradingProviderManager.parseRemoteProviders(json, locals).get(0);
        // the wizard's broker page lists the providers' account types in the manager's order
        List<Object> brokers = new ArrayList<>(remote.getSubtypes());
        new TradingProviderManager((AppEnvironment) RuntimeEnvironment.getApplication()).prioritize(brokers);
        AccountCallback standard = (AccountCallback) brokers.get(0);

        TradingIntentRequest intent = new TradingIntentRequest("token",
                Integer.valueOf(standard.getProvider().getBrokerId()), Integer.valueOf(standard.getId()), "device");
        JSONObject payload = new JSONObject(intent.toPayload());
        assertEquals(12, payload.getInt("brokerId"));
        assertEquals(34, payload.getInt("accountId"));
        assertEquals("Standard", standard.getBrokerName());
    }
}
