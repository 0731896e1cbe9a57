/*
 * Shows a two-sided trading price panel: a sell button and a buy button on either side of a small
 * warning icon, a centre value between them, and optional low and high range labels beneath.
 * initViews builds every child and its RelativeLayout rules in code, and it runs only after
 * notAvailable is set. Prices arrive through updateQuote, which keeps one order-book entry per
 * side and derives the spread, or through updateState, which reads labelled values from a quote
 * snapshot after an entitlement check. Both paths compare a new price with the text already on a
 * button to pick a tint direction. Both also record the last shown prices, which updateQuote
 * reuses for the side it is not given.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ChartStyle;
import unnamed.ArgbColorUtils;
import unnamed.DimenRes;
import unnamed.DrawableUtils;
import unnamed.EntitlementChecker;
import unnamed.ItemLookup;
import unnamed.OrderBookBuilder;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.TradingUtils;
import unnamed.ViewStyles;

public class BuySellSlippageView
    extends BuySellAbstractView
{
    public TextView highCaption;
    public ImageView warningIcon;
    /**
     * Last price strings shown on each button. updateQuote starts from them so that an update for
     * one side keeps the other side's price, and it uses notAvailable while they are still null.
     */
    public String lastSellPrice;
    public String lastBuyPrice;
    /**
     * Built from the same two grey colors as valueBackground. A button is reset to it whenever it
     * is not the tinted side or the prices are cleared.
     */
    public Drawable defaultBackground;
    public Drawable valueBackground;
    /**
     * Side tradability copied from the instrument in updateQuote. Both flags start false, so the
     * button click handlers ignore taps until an instrument has been supplied.
     */
    public boolean askTradable;
    public boolean bidTradable;
    public ChartStyle chartStyle;
    /**
     * Latest order-book entry for each side, stored by updateQuote and replayed by the click
     * handlers when the user switches side.
     */
    public OrderBookBuilder.OrderBookEntry buyEntry;
    public OrderBookBuilder.OrderBookEntry sellEntry;
    public InstrumentInformation instrument;
    public boolean quoteEnabled;
    public TextView highLabel;
    public TextView lowLabel;
    public TextView lowCaption;
    /**
     * Starts true, but initViews never adds the range views; they appear only after
     * setRangeVisible(true).
     */
    public boolean rangeVisible = true;
    /**
     * Read once when the view is built; initViews picks its right-to-left layout rules from it.
     */
    public boolean rtl = ViewStyles.isRtl();
    /**
     * Placeholder text read from resources. A price equal to it is written as plain text rather
     * than through setAmountText, and it also marks a derived string as having no value.
     */
    public String notAvailable;

    public BuySellSlippageView(Context context)
    {
        super(context);
        // Set before initViews, which uses it for the initial button and label texts.
        this.notAvailable = getContext().getResources().getString(StringRes.placeholder_value);
        initViews();
    }

    public BuySellSlippageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.notAvailable = getContext().getResources().getString(StringRes.placeholder_value);
        initViews();
    }

    public BuySellSlippageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.notAvailable = getContext().getResources().getString(StringRes.placeholder_value);
        initViews();
    }

    /**
     * Static accessors through which the anonymous listeners in initViews read the view's state.
     */
    public static boolean getQuoteEnabled(BuySellSlippageView view)
    {
        return view.quoteEnabled;
    }

    public static TextView getHighLabel(BuySellSlippageView view)
    {
        return view.highLabel;
    }

    public static InstrumentInformation getInstrument(BuySellSlippageView view)
    {
        return view.instrument;
    }

    public static boolean getBuyTradable(BuySellSlippageView view)
    {
        return view.askTradable;
    }

    public static boolean getSellTradable(BuySellSlippageView view)
    {
        return view.bidTradable;
    }

    public static TextView getLowLabel(BuySellSlippageView view)
    {
        return view.lowLabel;
    }

    public static OrderBookBuilder.OrderBookEntry getBuyQuote(BuySellSlippageView view)
    {
        return view.buyEntry;
    }

    public static OrderBookBuilder.OrderBookEntry getSellQuote(BuySellSlippageView view)
    {
        return view.sellEntry;
    }

    /**
     * Width in pixels of the whole current text, truncated from the paint's float measurement.
     */
    private int measureTextWidth(TextView textView)
    {
        CharSequence localCharSequence = textView.getText();
        return (int)textView.getPaint().measureText(localCharSequence, 0, localCharSequence.length());
    }

    // Measures the price texts that wrap onto more than one line; the result is not used.
    private void measureMultilinePrices()
    {
        if (this.buyButton.getLineCount() > 1)
            measureTextWidth(this.buyButton);
        if (this.sellButton.getLineCount() > 1)
            measureTextWidth(this.sellButton);
    }

    /**
     * Resets both buttons to the neutral background and shows N/A on the prices, the range labels
     * and the centre value. The warning icon, the stored entries and the last prices are left as
     * they are.
     */
    public void clearPrices()
    {
        this.buyButton.setBackgroundDrawable(this.defaultBackground);
        this.sellButton.setBackgroundDrawable(this.defaultBackground);
        this.buyButton.setText("N/A");
        this.sellButton.setText("N/A");
        this.lowLabel.setText("N/A");
        this.highLabel.setText("N/A");
        this.valueView.setText("N/A");
    }

    public void initViews()
    {
        // Clears any earlier children, so a repeat call rebuilds the layout instead of adding a
        // second copy.
        removeAllViews();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Sizes are dp values scaled by screen density. At density 2.0 the 210dp minimum width
        // becomes 420px and the 5dp padding becomes 10px.
        int i8 = (int)(210.0F * AbstractBaseApplication.density);
        int i9 = (int)(AbstractBaseApplication.density * 5.0F);
        setMinimumWidth(i8);
        setPadding(0, i9, 0, i9);
        Context localContext = getContext();
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(Integer.valueOf(ArgbColorUtils.parseColor("6E6E6E")));
        localArrayList.add(Integer.valueOf(ArgbColorUtils.parseColor("888888")));
        // Two createGradient calls, so the buttons and the centre value each get a background
        // object of their own.
        this.defaultBackground = createGradient(localArrayList);
        this.valueBackground = createGradient(localArrayList);
        this.buyButton = new BuySellTextView(localContext);
        this.valueView = new TextView(localContext);
        this.sellButton = new BuySellTextView(localContext);
        this.warningIcon = new ImageView(localContext);
        Drawable localDrawable = DrawableUtils.createTintedDrawable(ResourceIds2.slippage_warning, Color.parseColor("#ff7f00"));
        this.warningIcon.setImageDrawable(localDrawable);
        // Fixed ids let the RelativeLayout rules below refer to the icon and the three wrappers.
        // 57790 is the buy container, 57791 the sell container and 57789 the value wrapper.
        this.warningIcon.setId(57788);
        this.warningIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.warningIcon.setPadding(i9, i9, i9, i9);
        this.warningIcon.setVisibility(View.INVISIBLE);
        this.warningIcon.setClickable(true);
        // Tapping the icon opens a dialog. Its message takes the high label's current text as the
        // first argument and the low label's as the second, whatever those labels show at that
        // moment.
        this.warningIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String str1 = BuySellSlippageView.getLowLabel(BuySellSlippageView.this).getText().toString();
                String str2 = BuySellSlippageView.getHighLabel(BuySellSlippageView.this).getText().toString();
                Resources localResources = BuySellSlippageView.this.getContext().getResources();
                AppUtils.showDialogWithBundle(BuySellSlippageView.this.getContext(), localResources.getString(StringRes.slippage_dialog_title), localResources.getString(StringRes.slippage_dialog_message, new Object[] { str2, str1 }));
            }
        });
        this.buyButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.sellButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View buyContainer = new ViewWrapper(localContext, this.buyButton);
        View sellContainer = new ViewWrapper(localContext, this.sellButton);
        this.wrapperView = new ViewWrapper(localContext, this.valueView);
        // Bold is applied only when both the regular and bold typefaces are loaded; otherwise the
        // default typeface stays.
        if ((AbstractBaseApplication.getRegularTypeface() != null) && (AbstractBaseApplication.getBoldTypeface() != null))
        {
            this.buyButton.setTypeface(AbstractBaseApplication.getBoldTypeface());
            this.sellButton.setTypeface(AbstractBaseApplication.getBoldTypeface());
            this.valueView.setTypeface(AbstractBaseApplication.getBoldTypeface());
        }
        this.chartStyle = ((AbstractBaseApplication)localContext.getApplicationContext()).getChartStyle();
        this.buyButton.setTextColor(this.chartStyle.getSizeConfigA());
        this.sellButton.setTextColor(this.chartStyle.getSizeConfigA());
        this.valueView.setTextColor(this.chartStyle.getSizeConfigA());
        this.buyButton.setLines(1);
        this.sellButton.setLines(1);
        this.valueView.setLines(1);
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        setAmountText(this.buyButton, this.notAvailable, 0, false);
        setAmountText(this.sellButton, this.notAvailable, 0, false);
        this.valueView.setText(StringRes.placeholder_value);
        buyContainer.setId(57790);
        sellContainer.setId(57791);
        this.wrapperView.setId(57789);
        // i is the buttons' minimum height (45dp). j and k are the containers' height and width
        // (64dp by 140dp), and i1 is the buttons' minimum width. i2 and i3 are the value box size
        // (47dp by 25dp), and i4 is the label text size in pixels from resources.
        int i = (int)(45.0F * AbstractBaseApplication.density);
        int j = (int)(64.0F * AbstractBaseApplication.density);
        int k = (int)(AbstractBaseApplication.density * 140.0F);
        int i1 = (int)(140.0F * AbstractBaseApplication.density);
        int i2 = (int)(47.0F * AbstractBaseApplication.density);
        int i3 = (int)(25.0F * AbstractBaseApplication.density);
        int i4 = (int)AbstractBaseApplication.resources.getDimension(DimenRes.label_text_size);
        RelativeLayout.LayoutParams localLayoutParams13 = new RelativeLayout.LayoutParams((int)(24.0F * AbstractBaseApplication.density), -2);

        // The icon is 24dp wide, top-aligned with the sell container, placed above the value
        // wrapper and centred horizontally, so icon and value stack in the middle column.
        localLayoutParams13.addRule(6, 57791);
        localLayoutParams13.addRule(2, this.wrapperView.getId());
        localLayoutParams13.addRule(14);
        this.warningIcon.setLayoutParams(localLayoutParams13);
        RelativeLayout.LayoutParams localLayoutParams14 = new RelativeLayout.LayoutParams(k, j);
        // The buy container sits to the right of the icon. In right-to-left layouts it is also
        // placed at the icon's end.
        if (this.rtl)
            localLayoutParams14.addRule(17, this.warningIcon.getId());
        localLayoutParams14.addRule(1, this.warningIcon.getId());
        buyContainer.setLayoutParams(localLayoutParams14);
        this.sellButton.setMinHeight(i);
        this.sellButton.setMinWidth(i1);
        this.sellButton.setGravity(Gravity.CENTER);
        this.sellButton.setBackgroundDrawable(this.defaultBackground);
        this.sellButton.setPadding(i9, 0, i9, 0);
        RelativeLayout.LayoutParams localLayoutParams15 = new RelativeLayout.LayoutParams(k, j);
        // The sell container sits to the left of the icon, mirroring the buy container.
        localLayoutParams15.addRule(0, this.warningIcon.getId());
        sellContainer.setLayoutParams(localLayoutParams15);
        this.buyButton.setMinHeight(i);
        this.buyButton.setMinWidth(i1);
        this.buyButton.setGravity(Gravity.CENTER);
        this.buyButton.setBackgroundDrawable(this.defaultBackground);
        this.buyButton.setPadding(i9, 0, i9, 0);
        RelativeLayout.LayoutParams localLayoutParams16 = new RelativeLayout.LayoutParams(i2, i3);

        // The value box is bottom-aligned with the buy container and centred horizontally, which
        // puts it under the icon at the foot of the middle column.
        localLayoutParams16.addRule(8, 57790);
        localLayoutParams16.addRule(14);
        this.valueView.setMinWidth(i2);
        this.wrapperView.setLayoutParams(localLayoutParams16);
        this.valueView.setGravity(Gravity.CENTER);
        this.valueView.setBackgroundDrawable(this.valueBackground);
        int i5 = (int)(10.0F * AbstractBaseApplication.density);
        TextView localTextView1 = new TextView(localContext);
        localTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        localTextView1.setText(StringRes.sell_label);
        ViewStyles.applyDefaultStyle(localTextView1);
        RelativeLayout.LayoutParams localLayoutParams17 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams17.leftMargin = i5;
        localLayoutParams17.bottomMargin = i5;

        // The sell caption is aligned with the sell container's bottom and left edges and inset
        // 10dp by the margins, so it sits inside the container's lower-left corner. Right-to-left
        // layouts add start alignment.
        localLayoutParams17.addRule(8, sellContainer.getId());
        localLayoutParams17.addRule(5, sellContainer.getId());
        if (this.rtl)
            localLayoutParams17.addRule(18, sellContainer.getId());
        localTextView1.setLayoutParams(localLayoutParams17);
        TextView localTextView2 = new TextView(localContext);
        localTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        localTextView2.setText(StringRes.buy_label);
        ViewStyles.applyDefaultStyle(localTextView2);
        RelativeLayout.LayoutParams localLayoutParams18 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams18.rightMargin = i5;
        localLayoutParams18.bottomMargin = i5;

        // The buy caption mirrors it, inside the buy container's lower-right corner.
        localLayoutParams18.addRule(8, buyContainer.getId());
        localLayoutParams18.addRule(7, buyContainer.getId());
        if (this.rtl)
            localLayoutParams18.addRule(19, buyContainer.getId());
        localTextView2.setLayoutParams(localLayoutParams18);
        this.lowCaption = new TextView(localContext);
        ViewStyles.applyDefaultTheme(this.lowCaption);
        this.lowCaption.setText(StringRes.low_caption);
        this.lowCaption.setTextColor(this.chartStyle.getSizeConfigF());
        this.lowCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, i4);
        RelativeLayout.LayoutParams localLayoutParams19 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Each range caption and label sits below the sell container, pulled up 5dp by a negative
        // top margin. The low pair aligns with the sell container's left and right edges, and the
        // high pair with the buy container's edges.
        localLayoutParams19.addRule(5, sellContainer.getId());
        localLayoutParams19.addRule(3, sellContainer.getId());
        localLayoutParams19.topMargin = ((int)(-5.0F * AbstractBaseApplication.density));
        localLayoutParams19.leftMargin = ((int)(AbstractBaseApplication.density * 10.0F));
        if (this.rtl)
        {
            localLayoutParams19.addRule(18, sellContainer.getId());
            localLayoutParams19.setMarginStart((int)(AbstractBaseApplication.density * 10.0F));
        }
        this.lowCaption.setLayoutParams(localLayoutParams19);
        this.lowLabel = new TextView(localContext);
        ViewStyles.applyDefaultTheme(this.lowLabel);
        this.lowLabel.setText(this.notAvailable);
        this.lowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, i4);
        RelativeLayout.LayoutParams localLayoutParams20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        localLayoutParams20.addRule(7, sellContainer.getId());
        localLayoutParams20.addRule(3, sellContainer.getId());
        localLayoutParams20.topMargin = ((int)(-5.0F * AbstractBaseApplication.density));
        localLayoutParams20.rightMargin = ((int)(AbstractBaseApplication.density * 10.0F));
        if (this.rtl)
        {
            localLayoutParams20.addRule(19, sellContainer.getId());
            localLayoutParams20.setMarginEnd((int)(AbstractBaseApplication.density * 10.0F));
        }
        this.lowLabel.setLayoutParams(localLayoutParams20);
        this.highCaption = new TextView(localContext);
        ViewStyles.applyDefaultTheme(this.highCaption);
        this.highCaption.setText(StringRes.high_caption);
        this.highCaption.setTextColor(this.chartStyle.getSizeConfigF());
        this.highCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, i4);
        RelativeLayout.LayoutParams localLayoutParams21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        localLayoutParams21.addRule(5, buyContainer.getId());
        localLayoutParams21.addRule(3, sellContainer.getId());
        localLayoutParams21.topMargin = ((int)(-5.0F * AbstractBaseApplication.density));
        localLayoutParams21.leftMargin = ((int)(AbstractBaseApplication.density * 10.0F));
        if (this.rtl)
        {
            localLayoutParams21.addRule(18, buyContainer.getId());
            localLayoutParams21.setMarginStart((int)(AbstractBaseApplication.density * 10.0F));
        }
        this.highCaption.setLayoutParams(localLayoutParams21);
        this.highLabel = new TextView(localContext);
        ViewStyles.applyDefaultTheme(this.highLabel);
        this.highLabel.setText(this.notAvailable);
        this.highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, i4);
        RelativeLayout.LayoutParams localLayoutParams22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        localLayoutParams22.addRule(7, buyContainer.getId());
        localLayoutParams22.addRule(3, sellContainer.getId());
        localLayoutParams22.topMargin = ((int)(-5.0F * AbstractBaseApplication.density));
        localLayoutParams22.rightMargin = ((int)(AbstractBaseApplication.density * 10.0F));
        if (this.rtl)
        {
            localLayoutParams22.addRule(19, buyContainer.getId());
            localLayoutParams22.setMarginEnd((int)(AbstractBaseApplication.density * 10.0F));
        }
        this.highLabel.setLayoutParams(localLayoutParams22);
        // Only the containers, icon, value wrapper and side captions are added here;
        // setRangeVisible adds the range views.
        addView(buyContainer);
        addView(this.warningIcon);
        addView(sellContainer);
        addView(this.wrapperView);
        addView(localTextView2);
        addView(localTextView1);
        // A sell tap does nothing unless the bid side is tradable. A side listener that returns
        // true keeps the selection unchanged. Otherwise the view switches to SELL and replays the
        // stored sell entry, which updateQuote ignores while that entry is still null.
        this.sellButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!BuySellSlippageView.getSellTradable(BuySellSlippageView.this))
                    return;
                if ((BuySellSlippageView.this.sideListener == null) || (!BuySellSlippageView.this.sideListener.onSideSelected(OrderSide.SELL)))
                {
                    BuySellSlippageView.this.side = OrderSide.SELL;
                    updateQuote(BuySellSlippageView.getSellQuote(BuySellSlippageView.this), BuySellSlippageView.this.side, BuySellSlippageView.getInstrument(BuySellSlippageView.this), BuySellSlippageView.getQuoteEnabled(BuySellSlippageView.this));
                }
            }
        });
        // Same flow for buy, gated by the ask side and replaying the stored buy entry.
        this.buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!BuySellSlippageView.getBuyTradable(BuySellSlippageView.this))
                    return;
                if ((BuySellSlippageView.this.sideListener == null) || (!BuySellSlippageView.this.sideListener.onSideSelected(OrderSide.BUY)))
                {
                    BuySellSlippageView.this.side = OrderSide.BUY;
                    updateQuote(BuySellSlippageView.getBuyQuote(BuySellSlippageView.this), BuySellSlippageView.this.side, BuySellSlippageView.getInstrument(BuySellSlippageView.this), BuySellSlippageView.getQuoteEnabled(BuySellSlippageView.this));
                }
            }
        });
        resetBackground();
    }

    @Override
    public void setClickable(boolean clickable)
    {
        // Passes the value on only when it differs from the current state.
        if (super.isClickable() != clickable)
            super.setClickable(clickable);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The buttons and the value view are switched along with the panel, so a disabled panel
        // also disables them.
        super.setEnabled(enabled);
        this.buyButton.setEnabled(enabled);
        this.sellButton.setEnabled(enabled);
        this.valueView.setEnabled(enabled);
    }

    public void setRangeVisible(boolean visible)
    {
        this.rangeVisible = visible;
        // All four range views are removed first, so a repeat call never adds a view that already
        // has a parent, which ViewGroup.addView rejects with an exception.
        removeView(this.lowLabel);
        removeView(this.highLabel);
        removeView(this.lowCaption);
        removeView(this.highCaption);
        if (this.rangeVisible)
        {
            addView(this.lowLabel);
            addView(this.highLabel);
            addView(this.lowCaption);
            addView(this.highCaption);
        }
    }

    public void updateQuote(OrderBookBuilder.OrderBookEntry entry, OrderSide orderSide, InstrumentInformation instrumentInfo, boolean enabled)
    {
        // A null entry changes nothing, not even quoteEnabled.
        if (entry == null)
            return;
        this.quoteEnabled = enabled;
        // When quotes are disabled the prices are cleared and this entry is not stored; earlier
        // entries and the instrument are kept.
        if (!enabled)
        {
            clearPrices();
            return;
        }
        if (orderSide == OrderSide.BUY)
            this.buyEntry = entry;
        else
            this.sellEntry = entry;
        this.instrument = instrumentInfo;
        Double localDouble1 = null;
        Double localDouble2 = null;
        int i = 0;
        // Without an instrument the pip decimals stay 0 and the tradability flags keep their
        // previous values.
        if (instrumentInfo != null)
        {
            i = instrumentInfo.getPipDecimals();
            this.bidTradable = instrumentInfo.isBidTradable();
            this.askTradable = instrumentInfo.isAskTradable();
        }
        // Starts from the last shown prices and replaces only the side this entry belongs to. The
        // spread and both direction strings stay notAvailable unless they are computed below.
        String str1 = this.lastSellPrice;
        if (str1 == null)
            str1 = this.notAvailable;
        String str2 = this.lastBuyPrice;
        if (str2 == null)
            str2 = this.notAvailable;
        String str3 = this.notAvailable;
        String str4 = str3;
        String str5 = str3;
        if (orderSide == OrderSide.SELL)
            str1 = String.valueOf(entry.getPrice());
        if (orderSide == OrderSide.BUY)
            str2 = String.valueOf(entry.getPrice());
        try
        {
            // Prices shown and kept are formatted with grouping ("2,340.13"), read back without it.
            localDouble1 = Double.valueOf(str1.replace(",", ""));
            // Direction of the move against the text now on the sell button. Double.compare gives
            // -1, 0 or 1, so 1.2345 over a shown 1.2340 gives "1". If the old text is the
            // placeholder and fails to parse, localDouble1 is still set but str4 stays
            // notAvailable.
            str4 = String.valueOf(Double.compare(localDouble1.doubleValue(), Double.valueOf(this.sellButton.getText().toString().replace(",", "")).doubleValue()));
        }
        catch (NumberFormatException localNumberFormatException1)
        {
        }
        try
        {
            localDouble2 = Double.valueOf(str2.replace(",", ""));
            str5 = String.valueOf(Double.compare(localDouble2.doubleValue(), Double.valueOf(this.buyButton.getText().toString().replace(",", "")).doubleValue()));
        }
        catch (NumberFormatException localNumberFormatException2)
        {
        }
        if ((localDouble2 != null) && (localDouble1 != null) && (instrumentInfo != null))
        {
            // Reached only when both prices parse and an instrument is given, since the instrument
            // is dereferenced here.
            Format localFormat = TradingUtils.getDecimalFormat(instrumentInfo.getAllDecimals());
            String str6 = localFormat.format(localDouble1);
            String str7 = localFormat.format(localDouble2);
            str1 = str6;
            NumberFormat localNumberFormat = TradingUtils.getDecimalFormat(1);
            str2 = str7;
            // Spread in units of the second-to-last decimal. With 5 decimals, sell 1.10025 and buy
            // 1.10012 differ by 0.00013, and multiplying by 10^4 gives 1.3 before formatting.
            // Math.abs keeps it positive whichever side is higher.
            str3 = localNumberFormat.format(Math.abs(localDouble1.doubleValue() - localDouble2.doubleValue()) * Math.pow(10.0D, instrumentInfo.getAllDecimals() - 1));
        }
        // The placeholder is written as plain text. Real prices go through setAmountText with the
        // pip decimals and animation turned on.
        if (this.notAvailable.equals(str2))
            this.buyButton.setText(str2);
        else
            setAmountText(this.buyButton, str2, i, true);
        if (this.notAvailable.equals(str1))
            this.sellButton.setText(str1);
        else
            setAmountText(this.sellButton, str1, i, true);
        // Tinting follows the selected side field, not this entry's side. The selected button is
        // tinted from its direction string and the other button is reset to the neutral
        // background.
        if (this.side == OrderSide.SELL)
        {
            this.buyButton.setBackgroundDrawable(this.defaultBackground);
            updateTint(this.sellButton, str4, this.bidTradable);
        }
        else
        {
            this.sellButton.setBackgroundDrawable(this.defaultBackground);
            updateTint(this.buyButton, str5, this.askTradable);
        }
        // Low, high and the warning icon describe only the selected side, so an entry for the
        // other side leaves them alone. The icon shows while the entry is not complete.
        if (orderSide == this.side)
        {
            NumberFormat localNumberFormat = TradingUtils.getDecimalFormat(2);
            String str8 = localNumberFormat.format(entry.getLow());
            String str9 = localNumberFormat.format(entry.getHigh());
            this.lowLabel.setText(str8);
            this.highLabel.setText(str9);
            if (!entry.isComplete())
            {
                this.warningIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                this.warningIcon.setVisibility(View.INVISIBLE);
            }
        }
        // The last prices stored here are the formatted strings when formatting ran, and the raw
        // or placeholder strings otherwise.
        this.valueView.setText(str3);
        this.lastSellPrice = str1;
        this.lastBuyPrice = str2;
    }

    @Override
    public void updateState(Quote2 quoteSnapshot, boolean highlight, boolean animate, boolean trading)
    {
        if (quoteSnapshot == null)
            return;
        // A provider entitlement decides when present, and only Boolean.TRUE counts as allowed.
        // With none, the global trading permission decides. A refusal clears the prices either
        // way.
        Boolean tradable = this.quoteProvider.getWorkspaceEntitlement(quoteSnapshot.getBasicQuote());
        if (tradable != null ? Boolean.TRUE != tradable : !EntitlementChecker.getTradingAllowed())
        {
            clearPrices();
            return;
        }
        String str1 = this.notAvailable;
        // Without a source every value falls back to the placeholder, both buttons lose their
        // tint, and highlighting is turned off for this call.
        ItemLookup localItemLookup = quoteSnapshot.getSource();
        boolean update = highlight;
        String str8;
        String str9;
        String str10;
        String str11;
        String str12;
        String str13;
        String str14;
        if (localItemLookup != null)
        {
            // The labels looked up here are used as follows: str8 is the sell price, str9 the buy
            // price, str10 the centre value, str11 and str12 the sell and buy directions, and
            // str13 and str14 the low and high.
            str8 = localItemLookup.labelOf((short) 10);
            str9 = localItemLookup.labelOf((short) 11);
            str10 = localItemLookup.labelOf((short) 200);
            str11 = localItemLookup.labelOf((short) 400);
            str12 = localItemLookup.labelOf((short) 401);
            str13 = localItemLookup.labelOf((short) 14);
            str14 = localItemLookup.labelOf((short) 15);
        }
        else
        {
            this.buyButton.setBackgroundDrawable(this.defaultBackground);
            this.sellButton.setBackgroundDrawable(this.defaultBackground);
            str8 = str1;
            str9 = str1;
            str10 = str1;
            str11 = str1;
            str12 = str1;
            str13 = str1;
            str14 = str1;
            update = false;
        }
        // When the source gives no sell direction, it is derived the way updateQuote does it, by
        // comparing the new sell price with the sell button's current text. A parse failure leaves
        // the placeholder.
        if (this.notAvailable.equals(str11))
            try
            {
                str11 = String.valueOf(Double.compare(Double.valueOf(str8.replace(",", "")).doubleValue(), Double.valueOf(this.sellButton.getText().toString().replace(",", "")).doubleValue()));
            }
            catch (NumberFormatException localNumberFormatException1)
            {
            }
        if (this.notAvailable.equals(str12))
            try
            {
                str12 = String.valueOf(Double.compare(Double.valueOf(str9.replace(",", "")).doubleValue(), Double.valueOf(this.buyButton.getText().toString().replace(",", "")).doubleValue()));
            }
            catch (NumberFormatException localNumberFormatException2)
            {
            }
        // Tints are refreshed only when highlighting is asked for. A side counts as tradable here
        // only while trading is also true.
        if (update)
        {
            updateTint(this.sellButton, str11, (this.bidTradable) && (trading));
            updateTint(this.buyButton, str12, (this.askTradable) && (trading));
        }
        int textColor;
        // Text switches to the secondary style color while trading is off.
        if (trading)
            textColor = this.chartStyle.getSizeConfigA();
        else
            textColor = this.chartStyle.getSizeConfigF();
        this.buyButton.setTextColor(textColor);
        this.sellButton.setTextColor(textColor);
        this.lowLabel.setTextColor(textColor);
        this.highLabel.setTextColor(textColor);
        this.valueView.setTextColor(textColor);
        // Here the prices use the quote's full decimal count, where updateQuote uses pip decimals,
        // and animation follows the caller's flag.
        if (this.notAvailable.equals(str9))
            this.buyButton.setText(str9);
        else
            setAmountText(this.buyButton, str9, quoteSnapshot.getBasicQuote().getAllDecimals(), animate);
        if (this.notAvailable.equals(str8))
            this.sellButton.setText(str8);
        else
            setAmountText(this.sellButton, str8, quoteSnapshot.getBasicQuote().getAllDecimals(), animate);
        measureMultilinePrices();
        this.lowLabel.setText(str13);
        this.highLabel.setText(str14);
        this.valueView.setText(str10);
        // Recorded so that a later updateQuote keeps these prices for the side it is not given.
        this.lastSellPrice = str8;
        this.lastBuyPrice = str9;
    }
}
