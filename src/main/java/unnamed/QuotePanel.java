/*
 * Builds a vertical view with a refillable list of portfolio lines above one action button, and
 * keeps those lines in step with the current session. createView must run first, because bindRows
 * does nothing until the rows container exists. bindRows reads the portfolios afresh from the
 * application's current session on each call. updateQuote, setQuote and onResume all come back to
 * it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The portfolio page of a quote: one line for each of the user's portfolios that holds the quote
 * (quantity and value at the quote's last price) and a button whose action the host decides.
 */
public class QuotePanel {
    public final Context context;
    public final Callback callback;
    public Quote2 quote;
    public LinearLayout rows;
    /**
     * The US locale keeps the separators the same on every device, and the constructor caps the
     * fraction digits at 2, so 1234.5678 shows as "1,234.57".
     */
    public final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

    public interface Callback {
        void onAction();
    }

    public QuotePanel(Context context, Quote2 quote, Callback callback) {
        this.context = context;
        this.quote = quote;
        this.callback = callback;
        numberFormat.setMaximumFractionDigits(2);
    }

    public View createView(ViewGroup parent) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Kept in a field so bindRows can refill it later, while the button stays below it.
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        Button action = new Button(context);
        action.setText(StringRes.actionPortfolio);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAction();
            }
        });
        root.addView(action);
        bindRows();
        return root;
    }

    /**
     * Rebuilds the lines from the portfolios as they are now; nothing happens before createView.
     */
    public final void bindRows() {
        if (rows == null) {
            return;
        }
        // Clearing first keeps repeated calls from stacking duplicate lines.
        rows.removeAllViews();
        if (quote == null) {
            return;
        }
        // The cast throws unless the application context is an AbstractBaseApplication.
        BaseTradingSession session = ((AbstractBaseApplication) context.getApplicationContext()).getCurrentSession();
        int textColor = AppNavigation.getAppState().getTextColor();
        // Each matching holding gets its own line, so a portfolio with two matching holdings shows
        // two lines.
        for (Portfolio portfolio : (List<Portfolio>) session.getTradeEvents().getItems()) {
            for (Holding holding : (List<Holding>) portfolio.getHoldings()) {
                if (holding.isSameQuote(quote)) {
                    TextView line = new TextView(context);
                    line.setTextColor(textColor);
                    line.setText(context.getString(StringRes.portfolioHoldingFormat, portfolio.getDisplayName(),
                            numberFormat.format(holding.getTotalQuantity()),
                            numberFormat.format(holding.yieldFor(quote, 1.0))));
                    rows.addView(line);
                }
            }
        }
        // A count of zero means no holding matched, so a single placeholder line is shown instead.
        if (rows.getChildCount() == 0) {
            TextView empty = new TextView(context);
            empty.setTextColor(textColor);
            empty.setText(StringRes.portfolioPanelEmpty);
            rows.addView(empty);
        }
    }

    /**
     * A new price of the shown quote: the values are recomputed.
     */
    public void updateQuote(Quote2 updated) {
        // A null on either side, or a quote with a different full key, is ignored, so an update
        // for another instrument never replaces the shown quote.
        if (quote != null && updated != null
                && quote.getBasicQuote().getFullKey().equals(updated.getBasicQuote().getFullKey())) {
            quote = updated;
            bindRows();
        }
    }

    /**
     * Unlike updateQuote, there is no key check, and null just clears the lines.
     */
    public void setQuote(Quote2 quote) {
        this.quote = quote;
        bindRows();
    }

    public void onResume() {
        bindRows();
    }
}
