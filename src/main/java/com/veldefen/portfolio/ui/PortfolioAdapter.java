/*
 * Binds portfolio holdings to list rows. Each row shows a name, a subtitle, a quantity, a
 * converted value, a price, a change figure colored by its sign with an arrow, and a trendIcon
 * whose drawable depends on whether the user account counts the row's symbol. bindContentView
 * inflates a row once and caches its views in a RowHolder stored in the view's tag. bindHolder
 * then fills the parts that depend on position and calls bindRow for the quote-dependent text.
 * refreshRow and refreshIcon rebind only the quote text or only the icon of a row already shown.
 * The change mode, currency code and listener are set from outside and take effect at the next
 * bind.
 */
package com.veldefen.portfolio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import unnamed.AdRecyclerAdapter;
import unnamed.ChartStyle;
import unnamed.DimenRes;
import unnamed.Holding;
import unnamed.Item;
import unnamed.ItemLookup;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ShortMapping;
import unnamed.DrawableUtils;
import unnamed.DeviceUtils;
import unnamed.RateCache;
import unnamed.UserAccount;
import unnamed.ViewIds;

public class PortfolioAdapter extends AdRecyclerAdapter {
    /**
     * Supplies the rate, looked up per row in bindRow, that converts a holding's value into
     * currencyCode.
     */
    public RateCache calculator;
    /**
     * Target currency for row values; the fragment replaces it after a refresh and sets it to null
     * when its portfolio can no longer be found.
     */
    public String currencyCode;
    public final ShortMapping localizer;
    public final ChartStyle theme2;
    /**
     * Receives trendIcon clicks; while it is null, clicks do nothing.
     */
    public AlertListener listener;
    /**
     * Shown on trendIcon when the account's count for the row's symbol is above zero; decreaseIcon
     * is shown otherwise.
     */
    public final Drawable increaseIcon;
    public final UserAccount store;
    /**
     * Read once from resources with getDimension and applied to the four numeric text views of
     * each newly inflated row.
     */
    public final float textSize;
    /**
     * Appended to the change text when changeMode is true; looked up under the mapped code 15.
     */
    public final Item positiveSuffix;
    /**
     * Appended when changeMode is false; looked up under the mapped code 14.
     */
    public final Item negativeSuffix;
    public final Drawable decreaseIcon;
    /**
     * Set at the right end of the price text for a change that does not start with a minus, tinted
     * with the theme's current up color; negativeArrow uses the down color.
     */
    public final Drawable positiveArrow;
    public final Drawable negativeArrow;
    /**
     * Chooses the change figure each row shows: the source label 15 when true and label 14 when
     * false. The suffix follows the same choice.
     */
    public boolean changeMode;

    /**
     * Resolves every themed drawable and both suffix items once, so binding a row only reuses
     * them. The application context must be a BaseApplication or the casts throw
     * ClassCastException.
     */
    public PortfolioAdapter(Context context, RateCache rateCache, String currency) {
        super(context);
        this.calculator = rateCache;
        this.currencyCode = currency;
        this.theme2 = settings.getPresenter();
        this.store = ((BaseApplication)context.getApplicationContext()).getUserConfig();
        this.textSize = context.getResources().getDimension(DimenRes.f);
        BaseApplication application = (BaseApplication)this.getContext().getApplicationContext();
        this.localizer = application.getSubscriptionManager();
        // The codes pass through mapCode first, so the session looks up the localizer's mapped
        // values rather than 15 and 14 themselves.
        this.positiveSuffix = application.getCurrentSession().getAppConfig().getItem(this.mapCode((short)15));
        this.negativeSuffix = application.getCurrentSession().getAppConfig().getItem(this.mapCode((short)14));
        this.decreaseIcon = DrawableUtils.createTintedDrawable(ResourceIds2.drawableLowerE, this.theme2.getSizeConfigA());
        this.increaseIcon = DrawableUtils.createTintedDrawable(ResourceIds2.drawableLowerD, this.theme2.getSizeConfigA());
        this.positiveArrow = DrawableUtils.createTintedDrawable(ResourceIds2.drawableN, this.theme2.getCurrentUpColor());
        this.negativeArrow = DrawableUtils.createTintedDrawable(ResourceIds2.drawableJ, this.theme2.getCurrentDownColor());
    }

    /**
     * Translates a code through the subscription manager taken from the application; used for the
     * two suffix lookups in the constructor.
     */
    public final short mapCode(short code) {
        return this.localizer.mapForward(code);
    }

    public void setListener(AlertListener alertListener) {
        this.listener = alertListener;
    }

    public void setCurrencyCode(String code) {
        this.currencyCode = code;
    }

    public void setChangeMode(boolean mode) {
        this.changeMode = mode;
    }

    /**
     * Rebinds only the trendIcon drawable of a shown row and returns early when getItemView yields
     * no view. Unlike refreshRow, it casts the tag without checking its type, so the view must
     * carry the RowHolder set in bindContentView.
     */
    public void refreshIcon(int position, RecyclerView.ViewHolder holder) {
        View itemView = this.getItemView(holder);
        if(itemView == null) {
            return;
        }

        RowHolder rowHolder = (RowHolder)itemView.getTag();
        Holding holding = (Holding)this.getItem(position);
        Quote2 quote = holding.getQuote();
        // A positive count selects increaseIcon; zero or a negative count selects decreaseIcon,
        // the same rule bindHolder applies.
        if(this.store.getSymbolCount(quote.getBasicQuote().getSymbol()) > 0) {
            rowHolder.trendIcon.setImageDrawable(this.increaseIcon);
        } else {
            rowHolder.trendIcon.setImageDrawable(this.decreaseIcon);
        }
    }

    /**
     * Fills subtitle, value, price and change from the quote's source. Any exception is caught and
     * printed, so a row can be left partly updated instead of failing the whole list. Without a
     * source, every field shows N/A, except value, which is empty for watch-only holdings.
     */
    public final void bindRow(RowHolder rowHolder, Holding holding) {
        try {
            Quote2 quote = holding.getQuote();
            ItemLookup source = quote.getSource();
            if(source != null) {
                // The subtitle uses the quote's own attribute 23, then the source's label 23, then
                // N/A.
                String label = (String)quote.getBasicQuote().getAttributes().get((short)23);
                if(label == null) {
                    label = source.labelOf((short)23);
                }

                if(label == null) {
                    label = "N/A";
                }

                rowHolder.subtitle.setText(label);
                // The rate is looked up between the source's label 1533 and currencyCode, and
                // valueIn applies it to the holding.
                double rate = this.calculator.getRate(source.labelOf((short)1533), this.currencyCode);
                label = "";
                TextView textView;
                // Watch-only holdings show an empty value instead of a formatted amount.
                if(!holding.isWatchOnly()) {
                    textView = rowHolder.value;
                    textView.setText(this.numberFormat.format(holding.valueIn(rate)));
                } else {
                    rowHolder.value.setText(label);
                }

                rowHolder.price.setText(source.labelOf((short)6));
                String change;
                // The same flag picks the suffix further down, so the figure and its suffix always
                // come from the same mode.
                if(this.changeMode) {
                    change = source.labelOf((short)15);
                } else {
                    change = source.labelOf((short)14);
                }

                // With no figure, the row restyles the change text to defaults and removes any
                // arrow left from a recycled row, then returns before the suffix is appended.
                if(change == null) {
                    DeviceUtils.applyDefaultTheme(rowHolder.change);
                    rowHolder.price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rowHolder.change.setText("N/A");
                    return;
                }

                // The sign is read from the text alone. A leading minus gives the down color and
                // negativeArrow, and anything else, including 0, gives the up color. Example:
                // -1.25 is drawn in the down color.
                if(change.startsWith("-")) {
                    textView = rowHolder.change;
                    textView.setTextColor(this.theme2.getCurrentDownColor());
                    rowHolder.price.setCompoundDrawablesWithIntrinsicBounds(null, null, this.negativeArrow, null);
                } else {
                    textView = rowHolder.change;
                    textView.setTextColor(this.theme2.getCurrentUpColor());
                    rowHolder.price.setCompoundDrawablesWithIntrinsicBounds(null, null, this.positiveArrow, null);
                }

                TextView changeView = rowHolder.change;
                StringBuilder builder = new StringBuilder();
                builder.append(change);
                Item suffix;
                if(this.changeMode) {
                    suffix = this.positiveSuffix;
                } else {
                    suffix = this.negativeSuffix;
                }

                // Example: a figure of -1.25 followed by the chosen suffix item's label forms the
                // shown text.
                builder.append(suffix.getLabel());
                changeView.setText(builder.toString());
            } else {
                TextView textView;
                rowHolder.subtitle.setText("N/A");
                if(!holding.isWatchOnly()) {
                    textView = rowHolder.value;
                    textView.setText("N/A");
                } else {
                    textView = rowHolder.value;
                    textView.setText("");
                }

                textView = rowHolder.price;
                textView.setText("N/A");
                textView = rowHolder.change;
                textView.setText("N/A");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the parts that depend on position, hands the quote text to bindRow, and finally shows
     * or hides the numeric columns according to the adapter flags.
     */
    public final void bindHolder(int position, RowHolder rowHolder) {
        Holding holding = (Holding)this.getItem(position);
        // The holding is kept on alertIcon so code holding the view can reach it.
        rowHolder.alertIcon.setTag(holding);
        Quote2 quote = holding.getQuote();
        rowHolder.name.setText(quote.getBasicQuote().getName());
        if(this.store.getSymbolCount(quote.getBasicQuote().getSymbol()) > 0) {
            rowHolder.trendIcon.setImageDrawable(this.increaseIcon);
        } else {
            rowHolder.trendIcon.setImageDrawable(this.decreaseIcon);
        }

        // The click listener made in bindContentView reads this tag, so a recycled view always
        // reports the position it was last bound to.
        rowHolder.trendIcon.setTag(Integer.valueOf(position));
        TextView quantityView;
        if(holding.isWatchOnly()) {
            quantityView = rowHolder.quantity;
            quantityView.setText("");
        } else {
            quantityView = rowHolder.quantity;
            quantityView.setText(String.valueOf(holding.getTotalQuantity()));
        }

        this.bindRow(rowHolder, holding);
        // Bit 1 or bit 2 hides the columns (8 is View.GONE); otherwise they show (0 is
        // View.VISIBLE). Example: the fragment's edit action sets flags to 3, so all five go, and
        // flags 0 brings them back.
        int visibility = this.flags;
        if((visibility & 1) != 0 || (visibility & 2) != 0) {
            visibility = 8;
        } else {
            visibility = 0;
        }

        rowHolder.quantity.setVisibility(visibility);
        rowHolder.trendIcon.setVisibility(visibility);
        rowHolder.value.setVisibility(visibility);
        rowHolder.price.setVisibility(visibility);
        rowHolder.change.setVisibility(visibility);
    }

    /**
     * Rebinds only the quote text of a shown row when a streamed quote arrives. It skips views
     * whose tag is not a RowHolder.
     */
    public void refreshRow(int position, RecyclerView.ViewHolder holder) {
        View itemView = this.getItemView(holder);
        if(itemView == null) {
            return;
        }

        if(itemView.getTag() instanceof RowHolder) {
            RowHolder rowHolder = (RowHolder)itemView.getTag();
            Holding holding = (Holding)this.getItem(position);
            this.bindRow(rowHolder, holding);
        }

    }

    @Override
    public boolean hasAdSlots() {
        return false;
    }

    @Override
    public View bindContentView(int position, View convertView, ViewGroup parent) {
        RowHolder rowHolder;
        if(convertView == null) {
            convertView = View.inflate(this.getContext(), ResourceIds4.resourceUpperB1, null);
            rowHolder = createHolder(convertView);
            // reset runs before the explicit sizes below, so those sizes are applied last.
            rowHolder.reset();
            convertView.setTag(rowHolder);
            rowHolder.value.setTextSize(this.textSize);
            rowHolder.price.setTextSize(this.textSize);
            rowHolder.change.setTextSize(this.textSize);
            rowHolder.quantity.setTextSize(this.textSize);
            // Puts 2 dp between the price text and its arrow, scaled by the app's density.
            rowHolder.price.setCompoundDrawablePadding((int)(2.0F * AbstractBaseApplication.density));
            rowHolder.trendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasAlerts repeats the symbol-count test that chose the icon.
                    if(PortfolioAdapter.this.listener != null) {
                        Integer index = (Integer)view.getTag();
                        Holding holding = (Holding)PortfolioAdapter.this.getItem(index.intValue());
                        PortfolioAdapter.this.listener.onAlertRequested(holding, PortfolioAdapter.this.store.getSymbolCount(holding.getQuote().getBasicQuote().getSymbol()) > 0);
                    }

                }
            });
            int rippleColor = this.theme2.getUpColorDefault();
            rowHolder.trendIcon.setBackground(DrawableUtils.createRippleDrawable(rippleColor, this.theme2.getIndicatorStyle().getFaintTextOrDefault()));
            rowHolder.alertIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawableLowerX, this.theme2.getIndicatorStyle().getIconColor()));
            // Every row's alertIcon starts hidden.
            rowHolder.alertIcon.setVisibility(View.GONE);
        } else {
            rowHolder = (RowHolder)convertView.getTag();
        }

        this.bindHolder(position, rowHolder);
        return convertView;
    }

    /**
     * Looks up the eight child views by id. The fragment also uses it for its header, so any
     * layout passed in needs these ids or the matching fields stay null.
     */
    public static RowHolder createHolder(View view) {
        RowHolder rowHolder = new RowHolder();
        rowHolder.trendIcon = (ImageView)view.findViewById(ViewIds.d2);
        rowHolder.name = (TextView)view.findViewById(ViewIds.d9);
        rowHolder.subtitle = (TextView)view.findViewById(ViewIds.I8);
        rowHolder.value = (TextView)view.findViewById(ViewIds.Vf);
        rowHolder.quantity = (TextView)view.findViewById(ViewIds.eb);
        rowHolder.price = (TextView)view.findViewById(ViewIds.La);
        rowHolder.change = (TextView)view.findViewById(ViewIds.R2);
        rowHolder.alertIcon = (ImageView)view.findViewById(ViewIds.Yb);
        return rowHolder;
    }

    public static UserAccount getStore(PortfolioAdapter adapter) {
        return adapter.store;
    }

    public static AlertListener getListener(PortfolioAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Caches a row's child views so binding avoids repeated lookups; one instance lives in each
     * row view's tag.
     */
    public static class RowHolder {
        public TextView change;
        public TextView name;
        public TextView price;
        public TextView quantity;
        public TextView subtitle;
        public ImageView trendIcon;
        public TextView value;
        public ImageView alertIcon;

        /**
         * Restyles the six text views only; trendIcon and alertIcon are left as they are.
         */
        public void reset() {
            DeviceUtils.applyDefaultTheme(this.name);
            DeviceUtils.applyDefaultTheme(this.subtitle);
            DeviceUtils.applyDefaultTheme(this.value);
            DeviceUtils.applyDefaultTheme(this.quantity);
            DeviceUtils.applyDefaultTheme(this.price);
            DeviceUtils.applyDefaultTheme(this.change);
        }
    }


    /**
     * Notified on a trendIcon click; hasAlerts is true when the account's count for the holding's
     * symbol is above zero.
     */
    public interface AlertListener {
        void onAlertRequested(Holding holding, boolean hasAlerts);
    }
}
