/*
 * Shows one instrument's quote: a warning line, a buy/sell view and a two-column grid of labeled
 * values, built once on the first getView call. updateQuote copies numbered fields from a
 * QuoteSnapshot into those views while the view is active, and setActive(false) resets them to
 * N/A. setInterestRates fills the two interest rows, which exist only when showInterest was set.
 * The single numberFormat is shared by every formatted value, so its fraction digits are set right
 * before each format call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.views.BuySellAbstractView;
import com.veldefen.ui.trading.views.BuySellView3;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class InstrumentQuoteView extends OrderViewBase {
    /**
     * Read only in buildView, so it must be set, as the constructor does, before the first
     * getView.
     */
    public boolean showInterest;
    public boolean active;
    public TextView valueView;
    public TextView bidView;
    public TextView askView;
    public TextView lowView;
    public TextView highView;
    public TextView interestBuyView;
    public TextView interestSellView;
    public AppCompatTextView warningView;
    public List<Row> rows = new ArrayList<>();
    public BuySellView3 buySellView;
    public View rootView;
    public BuySellAbstractView.OrderSideListener buySellListener;
    public NumberFormat numberFormat;
    public InstrumentQuoteView(Context context, boolean showInterest) {
        super(context);
        this.numberFormat = NumberFormat.getInstance();
        this.showInterest = showInterest;
    }
    private View buildView(Context context) {
        RelativeLayout r = new RelativeLayout(context);
        RelativeLayout.LayoutParams layout;
        warningView = new AppCompatTextView(context);
        ViewStyles.applyDefaultTheme(warningView);
        // Ids 1 and 2 are anchors for the BELOW (rule 3) placements that stack the buy/sell view
        // under the warning and the rows under the buy/sell view; rule 14 centers horizontally.
        warningView.setId(1);
        layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(14);
        r.addView(warningView, layout);
        LayoutInflater inflater = LayoutInflater.from(context);
        buySellView = (BuySellView3)inflater.inflate(ResourceIds4.buySellLayout, r, false);
        buySellView.setAnimated(false);
        buySellView.setId(2);
        // Uses whatever listener was set before building; setBuySellListener covers listeners set
        // afterwards.
        buySellView.setSideListener(buySellListener);
        buySellView.setButtonWidth(-1);
        buySellView.setCentered(false);
        // Side padding of 5 density-independent pixels, truncated to whole pixels; at density 2.0
        // this is 10 pixels.
        buySellView.setPadding((int)(5.0f * AbstractBaseApplication.density), 0, (int)(5.0f * AbstractBaseApplication.density), 0);
        layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(14);
        layout.addRule(3, warningView.getId());
        r.addView(buySellView, layout);
        // The interest views are created only here, so with showInterest false they stay null and
        // setInterestRates does nothing.
        if (showInterest) {
            interestSellView = new TextView(context);
            interestBuyView = new TextView(context);
            rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.interestSell), interestSellView));
            rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.interestBuy), interestBuyView));
        }
        bidView = new TextView(context);
        askView = new TextView(context);
        valueView = new TextView(context);
        highView = new TextView(context);
        lowView = new TextView(context);
        // Row order is interest sell and interest buy first when shown, then high, low, bid, ask
        // and value.
        rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.high), highView));
        rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.low), lowView));
        rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.bid), bidView));
        rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.ask), askView));
        rows.add(new Row(AbstractBaseApplication.appContext.getString(StringRes.value), valueView));
        LinearLayout ly = new LinearLayout(context);
        ly.setId(55555);
        ly.setOrientation(LinearLayout.VERTICAL);
        layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(3, buySellView.getId());
        ly.setLayoutParams(layout);
        r.addView(ly);
        // The base-class layout settings are set before addRows lays out the rows into ly.
        columnCount = 2;
        fillWidth = true;
        addRows(ly, rows, context);
        return r;
    }
    @Override
    public void updateQuote(QuoteSnapshot snapshot) {
        if (snapshot == null || snapshot.getFields() == null) {
            return;
        }
        // Updates are dropped until the view is built and while it is inactive.
        if (rootView == null || !active) {
            return;
        }
        int status = snapshot.getState().getStatus();
        // Status 8, or N/A in field 6, hides the warning; otherwise field 6 is shown through
        // PriceFormatter.styleHeader.
        if (status == 8 || "N/A".equals(snapshot.getFields().get((short)6))) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(PriceFormatter.styleHeader(snapshot.getFields().get((short)6)));
        }
        buySellView.setBuyHighlight(snapshot.getState().getBuyHighlight());
        buySellView.setSellHighlight(snapshot.getState().getSellHighlight());
        buySellView.setCentered(true);
        // The third argument is true only for status 8.
        buySellView.setQuote(snapshot, true, snapshot.getState().getStatus() == 8);
        bidView.setText(snapshot.getFields().get((short)2));
        askView.setText(snapshot.getFields().get((short)3));
        highView.setText(snapshot.getFields().get((short)14));
        lowView.setText(snapshot.getFields().get((short)15));
        String value = snapshot.getFields().get((short)800);
        // A value equal to AppUtils.appLabel is shown as it is; anything else is parsed and
        // reformatted.
        if (!AppUtils.appLabel.equals(value)) {
            try {
                // Double.valueOf throws NullPointerException for a missing field and
                // NumberFormatException for unparsable text; both show AppUtils.appLabel instead.
                double d = Double.valueOf(value);
                numberFormat.setMaximumFractionDigits(OrderBookBuilder.getFractionDigits(d));
                valueView.setText(numberFormat.format(d));
            } catch (NumberFormatException | NullPointerException e) {
                valueView.setText(AppUtils.appLabel);
            }
        } else {
            valueView.setText(snapshot.getFields().get((short)800));
        }
    }
    @Override
    public View getView() {
        if (rootView == null) {
            // Built once and cached; context comes from the base class.
            rootView = buildView(context);
        }
        return rootView;
    }
    /**
     * Deactivating writes to the views that buildView creates, so getView must have run first.
     * Activating only sets the flag and waits for the next updateQuote.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            buySellView.resetQuote();
            bidView.setText("N/A");
            askView.setText("N/A");
            highView.setText("N/A");
            lowView.setText("N/A");
            valueView.setText("N/A");
            if (interestSellView != null) interestSellView.setText("N/A");
            if (interestBuyView != null) interestBuyView.setText("N/A");
        }
    }
    public void setInterestRates(InstrumentInformation instrumentInformation) {
        // Nothing happens unless the interest rows were built; missing instrument information
        // shows AppUtils.appLabel in both rows.
        if (interestSellView == null || interestBuyView == null) return;
        if (instrumentInformation == null) {
            interestSellView.setText(AppUtils.appLabel);
            interestBuyView.setText(AppUtils.appLabel);
            return;
        }
        // Each rate gets its own digit count, so the digits are reset between the sell and buy
        // formatting.
        numberFormat.setMaximumFractionDigits(OrderBookBuilder.getSellInterestDigits(instrumentInformation));
        interestSellView.setText(numberFormat.format(instrumentInformation.getInterestSell()));
        numberFormat.setMaximumFractionDigits(OrderBookBuilder.getBuyInterestDigits(instrumentInformation));
        interestBuyView.setText(numberFormat.format(instrumentInformation.getInterestBuy()));
    }
    public void setBuySellListener(BuySellAbstractView.OrderSideListener listener) {
        buySellListener = listener;
        // Before the view is built the listener is only stored, and buildView applies it.
        if (buySellView != null) {
            buySellView.setSideListener(listener);
        }
    }
    
}
