/*
 * On click, registers the given quotes with the current trading session and queues navigation to
 * an add-instrument screen for the chosen quote list. Which screen is used depends on whether the
 * event bus lists instruments for the account's provider. The activity is stored as the
 * application's pending navigation, not started here.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.tradeboard.AddNewTradeBoardInstrumentActivity;
import com.veldefen.ui.trading.tradeboard.AddNewTradeBoardInstrumentActivity2;

import java.util.List;

public class TradeBoardAddClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AccountRecord quoteList;
    public final List instruments;

    public TradeBoardAddClickListener(Activity activity, List instruments, AccountRecord quoteList) {
        this.activity = activity;
        this.instruments = instruments;
        this.quoteList = quoteList;
    }


    public final void addInstrumentsToTradeBoard(List quotes, AccountRecord caller) {

        AbstractBaseApplication baseAppInstance = (AbstractBaseApplication) activity.getApplication();
        BaseTradingSession tradingSession = baseAppInstance.getCurrentSession();

        // Every element of quotes must be a Quote2, or the cast throws.
        Quote2[] quotesArray = new Quote2[quotes.size()];
        for (int i = 0; i < quotes.size(); i++) {
            quotesArray[i] = (Quote2) quotes.get(i);
        }

        // The ids the session returns for these quotes are passed to the screen under the quote
        // ids extra.
        int[] ids = tradingSession.addHandles(quotesArray);

        VeldeFenTradingAccount account = caller.getTradingAccount();

        // These casts need the activity to be a BaseActivity and its application an
        // AbstractBaseApplication.
        OrderCache avm = ((BaseActivity) activity).getAppInstance().getEventBus();

        boolean newsAnalysesForTradingAccExists = false;

        // With no event bus, or a null or empty list for the provider, the plain screen is used;
        // the other screen also gets the provider id and trading username.
        if (avm != null) {
            List avmListForAccounts = avm.getInstruments(account.getProvider());
            if (avmListForAccounts != null && avmListForAccounts.size() > 0) {
                newsAnalysesForTradingAccExists = true;
            }
        }

        Intent intent;

        if (newsAnalysesForTradingAccExists) {
            intent = new Intent(activity, AddNewTradeBoardInstrumentActivity2.class);
            intent.putExtra("tradingProviderId", account.getProviderId());
            intent.putExtra("tradingProviderUsername", account.getTradingUsername());
        } else {
            intent = new Intent(activity, AddNewTradeBoardInstrumentActivity.class);
        }

        intent.putExtra("com.netania.quotes.ids", ids);

        intent.putExtra("quoteListCode", caller.getId());

        ActivityLauncher pendingNavigation = new ActivityLauncher(activity, intent, RequestCodes.ADD_TRADE_BOARD_INSTRUMENT, 0, false);

        baseAppInstance.setPendingNavigation(pendingNavigation);

    }

    @Override
    public void onClick(View v) {
        addInstrumentsToTradeBoard(instruments, quoteList);
    }

}
