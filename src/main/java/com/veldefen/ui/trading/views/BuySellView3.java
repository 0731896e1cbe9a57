/*
 * Drives a trading quote row with sell and buy buttons, a spread card, a two-line info panel, two
 * badges and an action icon. After inflation, initViews binds the child views, builds tinted arrow
 * drawables and the panel, and wires the button clicks. updateState is where new quotes are
 * applied. It resets everything to N/A when the quote, its source or the trading entitlement is
 * missing. Otherwise it reads bid, ask, spread and change labels from the source and pushes them
 * into the buttons, the spread card and the panel. The side, animation and highlight flags it
 * consults live in the superclass, and the button clicks change the side.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.BadgeTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.ArgbColorUtils;
import unnamed.DimenRes;
import unnamed.DrawableUtils;
import unnamed.EntitlementChecker;
import unnamed.ItemLookup;
import unnamed.OrderActionCallbacks;
import unnamed.PriceFormatter;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.SideQuotes;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/*
 * Shows buy and sell buttons, a spread and two badge views.
 * 
 * @see {@link BadgeTextView}
 */
public class BuySellView3 extends BuySellAbstractView {

    public BuySellButton sellButton2;

    public BuySellButton buyButton2;

    public BadgeTextView firstBadge;   public BadgeTextView secondBadge;

    /**
     * Set up in initViews with its bounds already applied, because setCompoundDrawables draws with
     * the drawable's own bounds; marks a falling price beside a subtitle.
     */
    public Drawable downArrow;

    public Drawable upArrow;

    public ImageView imageView;

    public SpreadButton spreadButton;

    /**
     * Last enabled flag passed to updateState; it is combined with sellHighlighted whenever the
     * buttons' state is set.
     */
    public boolean spreadEnabled;

    public boolean labelsVisible;

    public ViewGroup spreadContainer;

    /**
     * Panel created in initViews; its view sits inside spreadContainer, and both updateState and
     * resetQuote feed it.
     */
    public OrderActionCallbacks spreadPanel;

    public boolean spreadVisible;

    /**
     * Stores the flag and shows or collapses the title line of both buttons; GONE also frees the
     * title's space.
     */
    public void setLabelsVisible(boolean visible) {  labelsVisible = visible;
        buyButton2.titleView.setVisibility(visible ? VISIBLE : GONE);
        sellButton2.titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSpreadVisible(boolean visible) { spreadVisible = visible;
        spreadContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public BuySellView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuySellView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always applies the quote as enabled; highlightChanges reaches formatText as its selected
     * flag, so it picks between styled price spans and a plain label.
     */
    public void setQuote(final Quote2 quote, boolean selected, boolean highlightChanges) {
        updateState(quote, selected, highlightChanges, true);
    }

    /**
     * Puts every price field back to N/A, restores the default background on both buttons, drops
     * the change arrows and sets the panel to N/A. It is used for null quotes, missing sources and
     * missing entitlement.
     */
    public void resetQuote() {
        buyButton2.setBackgroundDrawable(defaultDrawable);
        sellButton2.setBackgroundDrawable(defaultDrawable);
        spreadButton.setPrice("N/A");
        buyButton2.setSubtitle("N/A");
        sellButton2.setSubtitle("N/A");
        buyButton2.getSubtitleView().setCompoundDrawables(null, null, null, null);
        sellButton2.getSubtitleView().setCompoundDrawables(null, null, null, null);
        spreadPanel.reset();
    }

    /**
     * The placeholder text is swapped for a localized placeholder label. A selected price is split
     * by precision into superscript or span form, depending on the centered field. Anything else
     * becomes a plain styled label.
     */
    @Override
    public SpannableString formatText(String text, int precision, boolean selected) {
        if (placeholderText.equals(text)) {
            return PriceFormatter.styleLabel(getResources().getString(StringRes.placeholderLabel));
        }
        if (selected) {
            return centered ? PriceFormatter.formatPriceSuperscript(text, precision) : PriceFormatter.formatPriceSpans(text, precision);
        }
        return PriceFormatter.styleLabel(text);
    }

    /**
     * Only stores the flag; formatText reads it on the next update, so nothing is redrawn here.
     */
    @Override
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public static BuySellButton getBuyButton(BuySellView3 buySellView) {
        return buySellView.buyButton2;
    }

    public static BuySellButton getSellButton(BuySellView3 buySellView) {
        return buySellView.sellButton2;
    }

    /**
     * Writes the width straight into both buttons' existing layout params; the change shows once
     * the buttons are laid out again.
     */
    public void setButtonWidth(int width) {
        sellButton2.getLayoutParams().width = width;
        buyButton2.getLayoutParams().width = width;
    }

    /**
     * Also shows or collapses the spread card along with the superclass wrapper.
     */
    @Override
    public void setWrapperVisible(boolean visible) {
        super.setWrapperVisible(visible);

        spreadButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The third argument is passed to formatText as its selected flag, and the fourth decides
     * whether the buttons may show the highlight.
     */
    @Override
    public void updateState(final Quote2 quote, boolean heighlight, boolean centered, boolean enabled) {

        spreadEnabled = enabled;

        // Stored before any early return, so a later click can replay even a quote that ended in a
        // reset.
        currentOrder = quote;
        if (quote == null) {
            resetQuote();
            return;
        }
        ItemLookup source = quote.getSource();
        if (source == null) {
            resetQuote();
            return;
        }
        // A non-null workspace entitlement decides on its own; only a null one defers to the
        // global trading flag. Either way, a refusal clears the view.
        Boolean tradable = ((AbstractBaseApplication) getContext().getApplicationContext()).getCurrentSession().getMarketData().getWorkspaceEntitlement(quote.getBasicQuote());
        if (!(tradable != null ? Boolean.TRUE == tradable 
                               : EntitlementChecker.getTradingAllowed())) {
            resetQuote();
            return;
        }
        // Runs before the labels below are parsed, so parse failures there never skip the panel
        // update.
        spreadPanel.update(quote);

        // Labels 10, 11 and 200 are read as the bid, ask and spread text.
        final String priceBid = source.labelOf((short) 10);
        final String priceAsk = source.labelOf((short) 11);
        String spreadAmount = source.labelOf((short) 200);

        String buyChange, sellChange;
        try {
            // Spreads from 0 up to but not including 0.1 become "<0.1". For example, "0.05" shows
            // as <0.1, while "0.1", "-0.2" and non-numeric text such as "N/A" pass through
            // unchanged.
            double spreadAmount2 = Double.parseDouble(spreadAmount);
            if (spreadAmount2 >= 0 && spreadAmount2 < .1) {
                spreadAmount = "<0.1";
            }
        }
        catch (NumberFormatException e) {
        }

        // When no sell change is given, the new bid is compared with the number still shown in the
        // sell subtitle. A bid of 1.25 against 1.20 gives "1" and an up arrow, 1.15 gives "-1" and
        // a down arrow, and an equal value gives "0" and an up arrow. If either side fails to
        // parse, such as the N/A left by resetQuote, the value stays N/A and no arrow is drawn.
        sellChange = source.labelOf((short) 400);
        if ("N/A".equals(sellChange)) {
            try {
                double now = Double.parseDouble(priceBid);
                // Reads the subtitle before it is overwritten further down, so this comparison
                // must stay ahead of setSubtitle.
                double nowDelta = Double.parseDouble(sellButton2.getSubtitleView().getText().toString());
                sellChange = String.valueOf(Double.compare(now, nowDelta));
            }
            catch (NumberFormatException e) {

            }
        }

        // Same fallback for the buy side, comparing the ask with the buy subtitle.
        buyChange = source.labelOf((short) 401);
        if ("N/A".equals(buyChange)) {
            try {
                double now = Double.parseDouble(priceAsk);
                double nowDelta = Double.parseDouble(buyButton2.getSubtitleView().getText().toString());
                buyChange = String.valueOf(Double.compare(now, nowDelta));
            }
            catch (NumberFormatException e) {

            }
        }

        // With animation on, only the selected side gets its state and the other returns to the
        // default background; otherwise both buttons get their state. The buy button is passed
        // true and the sell button false.
        if (animated) {
            if (side == OrderSide.SELL) {
                buyButton2.setBackgroundDrawable(defaultDrawable);
                sellButton2.setState(false, sellHighlighted && spreadEnabled);
            } else {
                sellButton2.setBackgroundDrawable(defaultDrawable);
                buyButton2.setState(true, sellHighlighted && spreadEnabled);
            }
        } else { 
            sellButton2.setState(false, sellHighlighted && spreadEnabled);
            buyButton2.setState(true, sellHighlighted && spreadEnabled);
        }

        final int precision = quote.getBasicQuote().getAllDecimals();
        if (downArrow.getIntrinsicWidth() > 0) {
            downArrow.getIntrinsicWidth();
        }
        sellButton2.getMeasuredWidth();
        // The subtitles take the formatted bid and ask; the centered argument acts as formatText's
        // selected flag here.
        sellButton2.setSubtitle(formatText(priceBid, precision, centered));
        buyButton2.setSubtitle(formatText(priceAsk, precision, centered));
        spreadButton.setPrice(spreadAmount);
        // Any change text other than N/A draws an arrow at the right of the subtitle, two
        // density-scaled pixels away. A leading minus picks the down arrow, and everything else
        // picks the up arrow.
        if ("N/A".equals(buyChange)) {
            buyButton2.getSubtitleView().setCompoundDrawables(null, null, null, null);
        } else {
            buyButton2.getSubtitleView().setCompoundDrawablePadding((int)(AbstractBaseApplication.density * 2f));
            Drawable d = buyChange.startsWith("-") ? downArrow : upArrow;
            buyButton2.getSubtitleView().setCompoundDrawables(null, null, d, null);
        }
        if ("N/A".equals(sellChange)) {
            sellButton2.getSubtitleView().setCompoundDrawables(null, null, null, null);
        } else {
            sellButton2.getSubtitleView().setCompoundDrawablePadding((int)(AbstractBaseApplication.density * 2f));
            Drawable d = sellChange.startsWith("-") ?  downArrow : upArrow;
            sellButton2.getSubtitleView().setCompoundDrawables(null, null, d, null);
        }
    }

    /**
     * Restores the default background on the button of the side not chosen: the sell button when
     * the side is BUY, and the buy button for SELL or any other value.
     */
    @Override
    public void resetBackground() {
        if (side == OrderSide.BUY) {
            sellButton2.setBackgroundDrawable(defaultDrawable);
        } else {
            buyButton2.setBackgroundDrawable(defaultDrawable);
        }
    }

    /**
     * Child lookup waits for inflation, so none of the view fields are usable before this runs.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Prefers the palette's text color and falls back to the buy subtitle's current color, so
     * buyButton2 must be bound first.
     */
    public final int getDefaultTextColor() {
        return AppNavigation.getAppState().getPalette() != null ? 
               AppNavigation.getAppState().getPalette().getTextColor() :
               buyButton2.getSubtitleView().getCurrentTextColor();
    }

    /**
     * Order matters: the buttons are bound before getDefaultTextColor reads one of them, and
     * defaultDrawable is built before resetBackground applies it at the end.
     */
    public void initViews() {

        sellButton2 = (BuySellButton)findViewById(ViewIds.sellButton);
        buyButton2 = (BuySellButton)findViewById(ViewIds.buyButton);
        spreadButton = (SpreadButton)findViewById(ViewIds.spreadButton);
        sellButton2.setTitle(getContext().getString(StringRes.sellLabel).toUpperCase());
        buyButton2.setTitle(getContext().getString(StringRes.buyLabel).toUpperCase());


        int defaultColor = getDefaultTextColor();
        downArrow = ContextCompat.getDrawable(getContext(),  ResourceIds2.arrowDown);
        downArrow = DrawableUtils.applyTint(downArrow, defaultColor);
        // Bounds are set by hand because setCompoundDrawables, used in updateState, draws each
        // drawable at its own bounds.
        downArrow.setBounds(0, 0, downArrow.getIntrinsicWidth(), downArrow.getIntrinsicHeight());
        upArrow = ContextCompat.getDrawable(getContext(), ResourceIds2.arrowUp);
        upArrow = DrawableUtils.applyTint(upArrow, defaultColor);
        upArrow.setBounds(0, 0, upArrow.getIntrinsicWidth(), upArrow.getIntrinsicHeight());

        firstBadge = (BadgeTextView)findViewById(ViewIds.firstBadge);
        secondBadge = (BadgeTextView)findViewById(ViewIds.secondBadge);
        // Falls back to the platform bold typeface when the application provides none.
        firstBadge.setTypeface(AbstractBaseApplication.getBoldTypeface() != null ? AbstractBaseApplication.getBoldTypeface() : Typeface.DEFAULT_BOLD);
        secondBadge.setTypeface(AbstractBaseApplication.getBoldTypeface() != null ? AbstractBaseApplication.getBoldTypeface() : Typeface.DEFAULT_BOLD);
        imageView = (ImageView)findViewById(ViewIds.actionImage);
        imageView.setClickable(true);

        Drawable d = AbstractBaseApplication.resources.getDrawable(ResourceIds2.actionIcon);
        d = DrawableUtils.applyTint(d, AppNavigation.getAppState().getColorScheme().getIconColor());
        imageView.setImageDrawable(d);
        // Both gradient stops get the same color, which gives the default button background.
        List<Integer> colors = new ArrayList<Integer>();   colors.add(ArgbColorUtils.parseColor("575757"));
        colors.add(ArgbColorUtils.parseColor("575757"));   defaultDrawable = BuySellButton.createSmallGradient(colors);

        // A side listener that returns true consumes the click. Otherwise the side is switched and
        // the stored quote is replayed, enabled only when its source is a SideQuotes.
        // setOnActionListener later replaces this listener.
        buyButton2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (sideListener != null) {
                        if (sideListener.onSideSelected(OrderSide.BUY))
                            return;
                    }

                    side = OrderSide.BUY;

                    if (currentOrder != null) {

                        updateState(currentOrder, true, true, currentOrder.getSource() instanceof SideQuotes);
                    }

                }

            });

        // Mirror of the buy handler, for the sell side.
        sellButton2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (sideListener != null) {
                        if (sideListener.onSideSelected(OrderSide.SELL))
                            return;
                    }

                    side = OrderSide.SELL;


                    if (currentOrder != null) {
                        updateState(currentOrder, true, true, currentOrder.getSource() instanceof SideQuotes);
                    }

                }

            });

        // The label fields exist only after createView has run, so update and reset must not be
        // called before it; initViews calls it right after construction.
        spreadPanel = new OrderActionCallbacks(getContext()) { 
        		public TextView firstLabel;
        		public TextView secondLabel;
						@Override
						public View createView() {
							AppNavigation.getAppState();
							Context context = BuySellView3.this.getContext();
							LinearLayout layout = new LinearLayout(context);
							layout.setOrientation(LinearLayout.VERTICAL);

							// The dimension is in pixels, hence the COMPLEX_UNIT_PX unit on both
							// labels.
							int textSize = (int) AbstractBaseApplication.resources.getDimension(DimenRes.panelTextSize);
			        
							{ // first label
		           firstLabel = new TextView(context);
	             ViewStyles.applyDefaultTheme(firstLabel);
	             firstLabel.setText(BuySellView3.this.placeholderText);
	             firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							}

							{// second label
			           secondLabel = new TextView(context);
			           ViewStyles.applyDefaultTheme(secondLabel);
			           secondLabel.setText(BuySellView3.this.placeholderText);
			           secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); 
							}

				      // Each row pairs a localized caption with its value label, and addRows lays
				      // the rows into the vertical layout.
				      List<Row> rows = new ArrayList<Row>();
				      rows.add(new Row(BuySellView3.this.getResources().getString(StringRes.panelFirstLabel), firstLabel));
				      rows.add(new Row(BuySellView3.this.getResources().getString(StringRes.panelSecondLabel), secondLabel));
							
							addRows(layout, rows, BuySellView3.this.getContext());
							
							return layout;
						}

						// Labels 14 and 15 go straight into the two rows; with no source, both
						// keep their current text.
						@Override
						public void update(Quote2 quote) {
							ItemLookup source = quote.getSource();

	            if (source == null) {
	                return;
	            }

	            final String firstValue = source.labelOf((short) 14);
	            final String secondValue = source.labelOf((short) 15);

	            firstLabel.setText(firstValue);
	            secondLabel.setText(secondValue);						
						}

						@Override
						public void reset() {
							firstLabel.setText("N/A");
	            secondLabel.setText("N/A");
						}        	
        };

        spreadContainer = (ViewGroup)findViewById(ViewIds.spreadContainer);
        spreadContainer.addView(spreadPanel.createView());

        resetBackground();
    }

    public boolean isSpreadEnabled() {
        return spreadEnabled;
    }

    /**
     * Adds half the spread frame's measured width to the buy button's measured width, e.g. 300 +
     * 80 / 2 = 340. Both widths are zero before the first measure.
     */
    public int getSpreadCenterX() {
        return buyButton2.getMeasuredWidth() + findViewById(ViewIds.spreadFrame).getMeasuredWidth() / 2;
    }

    public void setDividerVisibility(int visibility) {
        findViewById(ViewIds.divider).setVisibility(visibility);
    }

    public void setImageVisible(boolean visible) {
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the side-selection click handlers from initViews with ones that pass the button's
     * current subtitle text to the listener.
     */
    public void setOnActionListener(final BuySellView.OrderListener listener) {
        buyButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBuyClicked(BuySellView3.getBuyButton(BuySellView3.this).getSubtitleText());
                }
            });

        sellButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSellClicked(BuySellView3.getSellButton(BuySellView3.this).getSubtitleText());
                }
            });
    }

    /**
     * INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the image.
     */
    public void setFirstBadgeVisible(boolean visible) {
        firstBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSecondBadgeVisible(boolean visible) {
        secondBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setFirstBadgeText(CharSequence text) {
        firstBadge.setText(text);
    }

    public void setSecondBadgeText(CharSequence text) {
        secondBadge.setText(text);
    }
}
