package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the Trading related APIs.
 */
public class TradingStatisticsClient {

    /**
     * String array of end points.
     */
    public String[] endpoints;

    /**
     * Creates a new instance of TradingApiClient.
     *
     * @param endpoints the end points.
     */
    public TradingStatisticsClient(final String[] endpoints) {
        // The array is stored as given. Every call builds its ApiCall from the current contents.
        this.endpoints = endpoints;
    }

    /**
     * Adds a trading intent.
     *
     * @param request        the trading intent request.
     * @param actionListener the action listener.
     * @return a new response, or null on failure.
     */
    public LiveApplyResponse addTradingIntent(final TradingIntentRequest request, final ItemActionListener actionListener) {
        LiveApplyResponse response = null;
        try {
            final ServerRequest clientApi = new ServerRequest(endpoints, "/add_trading_intent");
            final String result = clientApi.post(request.toPayload());
            // Any non-null body counts as success. Its content is not read here.
            if (result != null) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                // The response is always empty. Nothing from the result is copied into it.
                response = new LiveApplyResponse();
            }
        }
        catch (final JSONException e) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }

            e.printStackTrace();
        }
        catch (final IOException ex) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }

            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Checks trading account.
     *
     * @param request        the check trading account request.
     * @param actionListener the action listener.
     * @return instance of CheckTradingAccountResponse, or null on failure.
     */
    public CheckTradingAccountResponse checkTradingAccount(final CheckTradingAccountRequest request, final ItemActionListener actionListener) {
        CheckTradingAccountResponse response = null;
        try {
            final ServerRequest clientApi = new ServerRequest(endpoints, "/check_trading_account");
            final String result = clientApi.post(request.toPayload());
            if (result != null) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                // A parse failure here is caught by the JSONException handler below, so the
                // response stays null.
                response = CheckTradingAccountResponse.fromJson(new JSONObject(result));
            }
        }
        catch (final JSONException e) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }

            e.printStackTrace();
        }
        catch (final IOException ex) {
            if (actionListener != null) {
                actionListener.onConfirm();
            }

            ex.printStackTrace();
        }

        return response;
    }

}
