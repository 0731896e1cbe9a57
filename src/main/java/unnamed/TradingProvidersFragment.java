/*
 * Shows the provider manager's providers as text rows in a ListView and lets the user add one.
 * showAddProvider builds a form dialog whose OK handler creates a local TradingProvider and hands
 * it to addProvider on the executor. addProvider stores it through the manager, then posts back to
 * the main thread to redraw the rows or show a failure toast. The adapter is only created in
 * onCreateView, so refreshProviders must not run before that.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The trading providers known to the session (TradingProvidersAdministrationActivity): one row
 * per provider, its display name and environment. showAddProvider (debug builds only) adds a local
 * provider by its API class; the trading provider manager stores it with the other local
 * providers.
 */
public class TradingProvidersFragment extends AppFragment {
    /**
     * Built in onCreateView and returned as the fragment's whole view.
     */
    public ListView listView;
    /**
     * Null until onCreateView runs; refreshProviders replaces its rows wholesale.
     */
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Filled at once, so the rows are present on first display.
        refreshProviders();
        return listView;
    }

    /**
     * Looked up through the component on every call rather than cached, so each read and add goes
     * to whatever manager the component holds at that moment.
     */
    public final TradingProviderManager getProviderManager() {
        return getComponent().getTradingClientOf().getConnectionState();
    }

    /** Rows in the manager's order: "display name (environment)". */
    public final void refreshProviders() {
        // Rows are built first and then swapped in with clear and addAll, so an empty provider
        // list leaves an empty view rather than stale rows.
        List rows = new ArrayList();
        for (TradingProvider provider : (List<TradingProvider>) getProviderManager().getProviders()) {
            rows.add(provider.getDisplayName() + " (" + provider.getEnvironmentName() + ")");
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for the API class, the provider name, the display name and the environment; the name
     * also serves as the provider's id and code. The provider is saved on the executor and the
     * list is redrawn on the main thread.
     */
    public void showAddProvider() {
        final LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText className = new EditText(getActivity());
        className.setHint(StringRes.tradingProviderClassHint);
        final EditText providerName = new EditText(getActivity());
        providerName.setHint(StringRes.tradingProviderNameHint);
        final EditText displayName = new EditText(getActivity());
        displayName.setHint(StringRes.tradingProviderDisplayNameHint);
        final CheckBox live = new CheckBox(getActivity());
        live.setText(StringRes.tradingProviderLive);
        form.addView(className);
        form.addView(providerName);
        form.addView(displayName);
        form.addView(live);

        ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setTitle(getString(StringRes.tradingProviderAddTitle));
        dialog.setView(form);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String name = providerName.getText().toString().trim();
                // A checked box passes 1 and an unchecked one 0; fields are trimmed but not
                // validated, so blank entries reach the manager as they are.
                final TradingProvider provider = new TradingProvider(TradingProvider.Source.LOCAL, live.isChecked() ? 1 : 0,
                        name, name, name, className.getText().toString().trim(), displayName.getText().toString().trim());
                // Storing can fail with an IOException from the manager, so it runs on the
                // executor rather than in the click handler.
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        addProvider(provider);
                    }
                });
            }
        });
        // No listener, so cancelling adds nothing.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    public final void addProvider(TradingProvider provider) {
        boolean added;
        try {
            getProviderManager().addProvider(provider);
            added = true;
        } catch (IOException e) {
            // A failed store is logged here and reported to the user by a toast, not thrown.
            AndroidLogger.logError("Exception while adding the trading provider.", e);
            added = false;
        }
        // Final copy of the outcome, since the anonymous Runnable below can only capture
        // effectively final locals.
        final boolean done = added;
        // This method runs on the executor thread, so all view work is posted to the main handler.
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post can run after the fragment was detached, when getActivity() may be
                // null; the result is then dropped.
                if (!isAdded()) {
                    return;
                }
                if (done) {
                    refreshProviders();
                } else {
                    Toast.makeText(getActivity(), StringRes.tradingProviderAddFailed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
