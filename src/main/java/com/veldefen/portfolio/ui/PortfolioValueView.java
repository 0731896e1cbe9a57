/*
 * Sums the holdings of the given portfolio into a total value and a cost, converts each into the
 * portfolio's currency with the current session's rate cache, and writes the result to the three
 * text views. update depends on the views that onFinishInflate looks up, and it keeps the
 * portfolio so that setChangeMode can render again with the new mode. A tap on the change text
 * flips the mode, renders again and then notifies the listener. A tap on the title only forwards
 * the click.
 */
package com.veldefen.portfolio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.text.NumberFormat;
import java.util.List;

import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.Holding;
import unnamed.ItemLookup;
import unnamed.Portfolio;
import unnamed.RateCache;
import unnamed.ViewIds;

/**
 * The value summary under a portfolio's holdings (layout portfolio_value_view): the holdings'
 * total value in the portfolio's currency and their gain over what they cost, as an amount in
 * change mode and as a percentage otherwise. Tapping the gain switches the mode and tells the
 * listener; tapping the title asks the listener for the portfolio overview.
 */
public class PortfolioValueView extends LinearLayout {

    public interface Listener {
        void onHeaderClick(View view);

        void onChangeModeChanged(boolean mode);
    }

    public Listener listener;
    public boolean changeMode;
    public Portfolio portfolio;
    public TextView titleView;
    public TextView valueView;
    public TextView changeView;
    /**
     * Always formats with exactly two fraction digits in the default locale, for example 1234.5 as
     * "1,234.50" in an English locale.
     */
    public final NumberFormat numberFormat = NumberFormat.getInstance();

    public PortfolioValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(ViewIds.portfolio_value_title);
        valueView = (TextView) findViewById(ViewIds.portfolio_value_total);
        changeView = (TextView) findViewById(ViewIds.portfolio_value_change);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHeaderClick(view);
                }
            }
        });
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is flipped and the view rendered again before the listener runs, so the
                // listener receives the new mode and sees up-to-date text.
                setChangeMode(!changeMode);
                if (listener != null) {
                    listener.onChangeModeChanged(changeMode);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Before the first update this only stores the flag, and the first update then renders in that
     * mode.
     */
    public void setChangeMode(boolean changeMode) {
        this.changeMode = changeMode;
        if (portfolio != null) {
            update(portfolio);
        }
    }

    /**
     * Sums the holdings that are not watch-only and have a quote source, each converted into the
     * portfolio's currency with the session's rates.
     */
    public void update(Portfolio portfolio) {
        this.portfolio = portfolio;
        AbstractBaseApplication app = (AbstractBaseApplication) getContext().getApplicationContext();
        BaseTradingSession session = app.getCurrentSession();
        // With no session, rates is null and every rate falls back to 1.0, so the amounts are
        // summed without conversion.
        RateCache rates = session != null ? session.getTradeEvents().getPortfolioService() : null;
        double value = 0.0;
        double cost = 0.0;
        List holdings = portfolio.getHoldings();
        if (holdings != null) {
            for (Object item : holdings) {
                Holding holding = (Holding) item;
                ItemLookup source = holding.getQuote() != null ? holding.getQuote().getSource() : null;
                if (holding.isWatchOnly() || source == null) {
                    continue;
                }
                try {
                    // Converts from the label that the quote source gives for code 1533 into the
                    // portfolio's currency.
                    double rate = rates != null ? rates.getRate(source.labelOf((short) 1533), portfolio.getCurrency()) : 1.0;
                    // The value is computed before either sum changes. If valueIn or valueAt
                    // throws NumberFormatException, the holding adds to neither value nor cost.
                    double holdingValue = holding.valueIn(rate);
                    cost += holding.valueAt(rate);
                    value += holdingValue;
                } catch (NumberFormatException e) {
                    // a holding without a numeric price adds nothing
                }
            }
        }
        double gain = value - cost;
        valueView.setText(numberFormat.format(value) + " " + portfolio.getCurrency());
        String change;
        if (changeMode) {
            change = numberFormat.format(gain);
        } else {
            // Example: value 110 and cost 100 give a gain of 10, shown as "10.00%". A zero cost
            // shows "0.00%" instead of dividing by zero.
            change = (cost != 0.0 ? numberFormat.format(gain * 100.0 / cost) : numberFormat.format(0.0)) + "%";
        }
        // Only a positive gain gets "+". A negative gain already carries the formatter's minus
        // sign, and zero shows no sign.
        if (gain > 0.0) {
            change = "+" + change;
        }
        changeView.setText(change);
        ChartStyle style = app.getChartStyle();
        if (style != null) {
            // A zero gain takes the up color; only a negative gain takes the down color.
            changeView.setTextColor(gain < 0.0 ? style.getCurrentDownColor() : style.getCurrentUpColor());
        }
    }
}
