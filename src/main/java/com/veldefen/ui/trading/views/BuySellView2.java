/*
 * Two-button buy/sell price strip built on BuySellAbstractView, filling and driving the fields and
 * helpers that class holds. initViews, run by every constructor, creates the two price buttons,
 * the spread view and their wrappers, lays them out by fixed ids and installs click handlers.
 * updateState then pushes each quote into them: buyButton shows the bid, sellButton the ask and
 * valueView the spread. A button tap picks an order side unless sideListener handles it, and
 * replays the last quote through updateState so the tint follows the chosen side.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;

import unnamed.AppNavigation;
import unnamed.ArgbColorUtils;
import unnamed.EntitlementChecker;
import unnamed.ItemLookup;
import unnamed.Quote2;
import unnamed.SideQuotes;
import unnamed.StringRes;
import unnamed.ViewStyles;

public class BuySellView2 extends BuySellAbstractView {

    /**
     * Each constructor builds the children through initViews after the superclass constructor
     * returns.
     */
    public BuySellView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public BuySellView2(Context context, AttributeSet attrs, int defStyle,
                        int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        initViews();
    }

    public BuySellView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Stores the quote before any check, even when it is null, so the click handlers replay
     * whatever was passed last. Returns early on a null quote or a null source.
     */
    @Override
    public void updateState(Quote2 quote, boolean priceMerged, boolean force, boolean supportRealtimeDataUpdate) {

        currentOrder = quote;

        if(quote == null) return;

        ItemLookup lhs = quote.getSource();

        if(lhs == null) return;


        // A non-null entitlement marks the view unavailable unless it is the Boolean.TRUE
        // instance; a null one falls back to EntitlementChecker.getTradingAllowed. setUnavailable
        // does not return, so the tint and text updates below still run afterwards.
        Boolean isPaid = ((AbstractBaseApplication) getContext().getApplicationContext()).getCurrentSession().getMarketData().getWorkspaceEntitlement(quote.getBasicQuote());

        if (isPaid != null ? Boolean.TRUE != isPaid : !EntitlementChecker.getTradingAllowed()) {
            this.setUnavailable();
        }

        String bidText = lhs.labelOf((short) 10);
        String askText = lhs.labelOf((short) 11);
        String spreadText = lhs.labelOf((short) 200);
        String sellTick = lhs.labelOf((short) 400);

        // With no sell tick given, one is derived by comparing the new bid with the text buyButton
        // still shows from the previous update. The result is the sign of Double.compare as text;
        // for example, bid 1.25 against a shown 1.20 gives a positive value. Non-numeric text such
        // as the placeholder or N/A throws NumberFormatException and leaves the tick as N/A.
        if ("N/A".equals(sellTick)) {

            try {

                double sellTickDouble = Double.valueOf(bidText);
                double currentSellDouble = Double.valueOf(buyButton.getText().toString());

                sellTick = String.valueOf(Double.compare(sellTickDouble, currentSellDouble));

            } catch (NumberFormatException e) {}
        }

        String buyTick = lhs.labelOf((short) 401);

        // Same fallback for the buy tick, comparing the new ask with the text sellButton currently
        // shows.
        if ("N/A".equals(buyTick)) {

            try {

                double buyTickDouble = Double.valueOf(askText);
                double currentBuyDouble = Double.valueOf(sellButton.getText().toString());

                buyTick = String.valueOf(Double.compare(buyTickDouble, currentBuyDouble));

            } catch (NumberFormatException e) {}
        }

        // When animated, only one button is passed to updateState's tint helper. With side SELL,
        // sellButton gets the neutral background and buyButton is tinted with the sell tick;
        // otherwise the reverse. Highlighting also requires supportRealtimeDataUpdate.
        if (animated) {

            if (side == OrderSide.SELL) {

                sellButton.setBackgroundDrawable(defaultDrawable);
                updateTint(buyButton, sellTick, sellHighlighted && supportRealtimeDataUpdate);
            } else {

                buyButton.setBackgroundDrawable(defaultDrawable);
                updateTint(sellButton, buyTick, buyHighlighted && supportRealtimeDataUpdate);
            }

        } else {

            updateTint(buyButton, sellTick, sellHighlighted && supportRealtimeDataUpdate);
            updateTint(sellButton, buyTick, buyHighlighted && supportRealtimeDataUpdate);
        }

        // Texts are written only after the tick comparisons above, which need the previous values.
        // Both use the quote's getAllDecimals as scale.
        setAmountText(buyButton, bidText, quote.getBasicQuote().getAllDecimals(), force);
        setAmountText(sellButton, askText, quote.getBasicQuote().getAllDecimals(), force);

        valueView.setText(spreadText);
    }

    /**
     * Clears existing children so a repeat call does not duplicate them.
     */
    public void initViews() {

        this.removeAllViews();

        Context currentContext = getContext();

        // The grey gradient is built twice: the two buttons share defaultDrawable, and the spread
        // view has altDrawable.
        ArrayList colorIds = new ArrayList();
        colorIds.add(ArgbColorUtils.parseHex("575757"));
        colorIds.add(ArgbColorUtils.parseHex("888888"));

        defaultDrawable = createGradient(colorIds);
        altDrawable = createGradient(colorIds);

        buyButton = new BuySellTextView(currentContext);
        valueView = new TextView(currentContext);
        sellButton = new BuySellTextView(currentContext);

        // buyFrame wraps sellButton and sellFrame wraps buyButton. The ids, rules and labels below
        // follow this pairing.
        View buyFrame = new BuySellAbstractView.ViewWrapper(currentContext, sellButton);
        View sellFrame = new BuySellAbstractView.ViewWrapper(currentContext, buyButton);
        wrapperView = new BuySellAbstractView.ViewWrapper(currentContext, valueView);

        if (AbstractBaseApplication.getRegularTypeface() != null && AbstractBaseApplication.getBoldTypeface() != null) {

            buyButton.setTypeface(AbstractBaseApplication.getBoldTypeface());
            sellButton.setTypeface(AbstractBaseApplication.getBoldTypeface());
            valueView.setTypeface(AbstractBaseApplication.getBoldTypeface());
        }

        buyButton.setTextColor(AppNavigation.getAppState().getTextColor());
        sellButton.setTextColor(AppNavigation.getAppState().getTextColor());
        valueView.setTextColor(AppNavigation.getAppState().getTextColor());

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        setAmountText(buyButton, placeholderText, 0, false);
        setAmountText(sellButton, placeholderText, 0, false);

        valueView.setText(StringRes.pricePlaceholder);

        // Ids read by the rules below: 1 spread wrapper, 2 buyFrame, 3 sellFrame.
        buyButton.setId(5);
        sellButton.setId(6);
        buyFrame.setId(2);
        sellFrame.setId(3);
        wrapperView.setId(1);

        // At density 2.0, the buttons get a 90 px minimum height, a 200 px minimum width and 10 px
        // horizontal padding.
        int dimensionInt = (int) (45f * AbstractBaseApplication.density);
        int buyButtonWidth = (int) (100f * AbstractBaseApplication.density);
        int spreadWidth = (int) (50f * AbstractBaseApplication.density);
        int spreadHeight = (int) (25f * AbstractBaseApplication.density);
        int buttonWidth = (int) (5f * AbstractBaseApplication.density);

        // buyFrame goes right of sellFrame (id 3). Its -3 dp left margin plus sellFrame's -3 dp
        // right margin overlaps them by 6 dp. When darkMode is set, END_OF and a start margin are
        // added too.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (-3f * AbstractBaseApplication.density);

        if (darkMode) {

            layoutParams.setMarginStart((int) (-3f * AbstractBaseApplication.density));
            layoutParams.addRule(RelativeLayout.END_OF, 3);
        }

        layoutParams.addRule(RelativeLayout.RIGHT_OF, 3);

        buyFrame.setLayoutParams(layoutParams);
        sellButton.setMinHeight(dimensionInt);
        sellButton.setMinWidth(buyButtonWidth);
        sellButton.setGravity(Gravity.CENTER);
        sellButton.setBackgroundDrawable(defaultDrawable);
        sellButton.setPadding(buttonWidth, 0, buttonWidth, 0);

        // sellFrame has no position rule, so it takes the layout's top-left corner and anchors the
        // other views.
        RelativeLayout.LayoutParams sellFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sellFrameParams.rightMargin = (int) (-3f * AbstractBaseApplication.density);
        sellFrame.setLayoutParams(sellFrameParams);
        buyButton.setMinHeight(dimensionInt);
        buyButton.setMinWidth(buyButtonWidth);
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setBackgroundDrawable(defaultDrawable);
        buyButton.setPadding(buttonWidth, 0, buttonWidth, 0);

        // The spread wrapper is 50 by 25 dp, bottom-aligned with buyFrame and placed right of
        // sellFrame, then pulled back by half its width to straddle the seam. At density 2.0 that
        // is 100 px wide with a -50 px margin.
        RelativeLayout.LayoutParams valueLayoutParams = new RelativeLayout.LayoutParams(spreadWidth, spreadHeight);
        valueLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
        valueLayoutParams.addRule(RelativeLayout.RIGHT_OF, 3);

        if (darkMode) {

            valueLayoutParams.addRule(RelativeLayout.END_OF, 3);
        }

        valueLayoutParams.leftMargin = -spreadWidth / 2;

        valueView.setMinWidth(spreadWidth);
        wrapperView.setLayoutParams(valueLayoutParams);
        valueView.setGravity(Gravity.CENTER);
        valueView.setBackgroundDrawable(altDrawable);

        // 10 dp, used as the left or right and bottom margins of the two side labels.
        int textSizeCaption = (int) (10f * AbstractBaseApplication.density);

        // Shows StringRes.sellLabel at the bottom-left inside sellFrame, which holds buyButton.
        TextView buyTextView = new TextView(currentContext);
        buyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        buyTextView.setText(StringRes.sellLabel);
        ViewStyles.applyTextStyle(buyTextView);

        RelativeLayout.LayoutParams buyTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buyTextViewParams.leftMargin = textSizeCaption;
        buyTextViewParams.bottomMargin = textSizeCaption;
        buyTextViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, sellFrame.getId());
        buyTextViewParams.addRule(RelativeLayout.ALIGN_LEFT, sellFrame.getId());

        if (darkMode) {

            buyTextViewParams.addRule(RelativeLayout.ALIGN_START, sellFrame.getId());
        }

        buyTextView.setLayoutParams(buyTextViewParams);

        // Shows StringRes.buyLabel at the bottom-right inside buyFrame, which holds sellButton.
        TextView textView = new TextView(currentContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText(StringRes.buyLabel);

        ViewStyles.applyTextStyle(textView);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.rightMargin = textSizeCaption;
        layoutParams2.bottomMargin = textSizeCaption;
        layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, buyFrame.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_RIGHT, buyFrame.getId());

        if (darkMode) {

            layoutParams2.addRule(RelativeLayout.ALIGN_END, buyFrame.getId());
        }

        textView.setLayoutParams(layoutParams2);

        // Labels are added after the frames, so they draw on top of the buttons.
        this.addView(buyFrame);
        this.addView(sellFrame);
        this.addView(wrapperView);
        this.addView(buyTextView);
        this.addView(textView);

        // Offers SELL to sideListener first. Only when there is no listener, or it returns false,
        // is side set and the last quote replayed with force true, with realtime support taken
        // from whether the source is a SideQuotes.
        buyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sideListener == null || !sideListener.onSideSelected(OrderSide.SELL)) {

                    side = OrderSide.SELL;

                    if (currentOrder != null) {
                        updateState(currentOrder, true, true, currentOrder.getSource() instanceof SideQuotes);
                    }
                }
            }
        });

        // Mirrors the handler above: sellButton selects BUY.
        sellButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sideListener == null || !sideListener.onSideSelected(OrderSide.BUY)) {

                    side = OrderSide.BUY;

                    if (currentOrder != null) {
                        updateState(currentOrder, true, true, currentOrder.getSource() instanceof SideQuotes);
                    }
                }
            }
        });

        // Runs last, once all views and drawables exist.
        resetBackground();
    }

    /**
     * Resets both buttons to the neutral background and shows N/A in all three views. On the next
     * update, that N/A text fails to parse in the tick fallback, so a missing tick stays N/A.
     */
    public void setUnavailable(){

        sellButton.setBackgroundDrawable(defaultDrawable);
        buyButton.setBackgroundDrawable(defaultDrawable);

        sellButton.setText("N/A");
        buyButton.setText("N/A");

        valueView.setText("N/A");

    }
}
