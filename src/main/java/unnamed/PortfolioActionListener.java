/*
 * Collects the portfolios that are not archived from the session's PortfolioManager and adds the
 * quote to one of them. One candidate is used at once; with more, a single-choice dialog is shown,
 * and selectedIndex carries the tapped row to the OK handler, which calls addTo. addTo appends the
 * holding, notifies the manager and confirms with a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a quote to one of the user's portfolios as a holding without transactions. With several
 * portfolios the user picks one; a portfolio that already holds the quote is left as it is.
 */
public class PortfolioActionListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final Quote2 quote;
    /** The search result the quote was built from; null when it came from a workspace row. */
    public final InstrumentSearchResult result;
    /**
     * Row picked in the dialog; only meaningful while the dialog built by onClick is open.
     */
    public int selectedIndex;

    public PortfolioActionListener(BaseActivity activity, Quote2 quote, InstrumentSearchResult result) {
        this.activity = activity;
        this.quote = quote;
        this.result = result;
    }

    public final void addTo(PortfolioManager manager, Portfolio portfolio) {
        for (Holding holding : (List<Holding>) portfolio.getHoldings()) {
            // A duplicate ends here with no toast and no manager update.
            if (holding.isSameQuote(quote)) {
                return;
            }
        }
        Holding holding = new Holding(quote);
        portfolio.addHolding(holding);
        // The manager is told only after the holding is in the portfolio.
        manager.onItemUpdated(holding, portfolio);
        // The toast prefers the search result's display name and falls back to the quote's basic
        // name.
        String name = result != null ? result.displayName : quote.getBasicQuote().getName();
        Toast.makeText(activity, name + " added to " + portfolio.getDisplayName() + ".", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        final PortfolioManager manager = activity.getUserSession().getTradeEvents();
        final List portfolios = new ArrayList();
        for (Portfolio portfolio : (List<Portfolio>) manager.getItems()) {
            if (!portfolio.isArchived()) {
                portfolios.add(portfolio);
            }
        }
        // No candidates (none, or all archived) means the click does nothing.
        if (portfolios.isEmpty()) {
            return;
        }
        if (portfolios.size() == 1) {
            addTo(manager, (Portfolio) portfolios.get(0));
            return;
        }
        CharSequence[] names = new CharSequence[portfolios.size()];
        for (int i = 0; i < portfolios.size(); i++) {
            names[i] = ((Portfolio) portfolios.get(i)).getDisplayName();
        }
        // Reset on each open so it matches the row preselected below (index 0), not a choice left
        // from an earlier dialog.
        selectedIndex = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, ThemedAlertDialog.getThemeResId()));
        builder.setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping a row only records it; nothing is added until OK. Tapping row 2 of
                // three, then OK, adds to portfolios.get(2).
                selectedIndex = which;
            }
        });
        // Cancel just dismisses the dialog; selectedIndex is left unused.
        builder.setNegativeButton(activity.getString(StringRes.cancel), null);
        builder.setPositiveButton(activity.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The names array was built from this same list in the same order, so row indices
                // match list indices.
                addTo(manager, (Portfolio) portfolios.get(selectedIndex));
            }
        });
        builder.create().show();
    }
}
