/*
 * List adapter that shows each candlestick pattern algorithm as a row, with its label in the app's
 * language. Rows reuse inflated views through a CandleViewHolder kept in the view's tag. The icon
 * and subtitle are styled at inflation but hidden on every bind, so only the label shows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;

import java.util.Locale;

@SuppressWarnings("rawtypes")
public class CandleStickAdapter extends BaseListAdapter {

    public CandleStickAdapter(Context context) {
        super(context);
    }

    /**
     * Refreshing here means emptying the list; this method loads no new items.
     */
    public void refresh() {
        this.clearItems();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row instead of assuming every row
        // is enabled.
        return false;
    }

    public static class CandleViewHolder {
        public TextView label;
        public TextView subtitle;
        public ImageView icon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CandleViewHolder holder;

        // A null view means there is no recycled row. The layout is then inflated, its child views
        // are looked up once, and they are cached in a holder set as the tag. A recycled view
        // reuses that holder.
        if (view == null) {
            view = View.inflate(getContext(), LayoutIds.candleStickItem, null);
            holder = new CandleViewHolder();
            holder.icon = (ImageView) view.findViewById(CandleViewIds.icon);
            Drawable candleIcon = DrawableUtils2.getTintedDrawable(ResourceIds2.iconCandlestickChart, AppGlobals.getConfig().getTheme().getAccentColor(), AppGlobals.resources);

            holder.icon.setImageDrawable(candleIcon);
            holder.label = (TextView) view.findViewById(CandleViewIds.label);
            holder.label.setTypeface(Typeface.DEFAULT);

            holder.subtitle = (TextView) view.findViewById(CandleViewIds.subtitle);
            holder.subtitle.setTypeface(Typeface.DEFAULT);
            holder.subtitle.setTextColor(AppGlobals.getConfig().getSecondaryTextColor());
            holder.subtitle.setTextSize(12.0F);
            styleText(holder.label, false);
            view.setTag(holder);
        } else {
            holder = (CandleViewHolder) view.getTag();
        }

        // Items must be CandleStickAlgo instances or the cast throws. The label is localised with
        // a Locale built from AppGlobals.language.
        StudyAlgorithm algo = (CandleStickAlgo) getItem(position);
        holder.label.setText(algo.getLabel(new Locale(AppGlobals.language)));

        // Both views are hidden on every bind, recycled rows included, whatever styling was
        // applied at inflation.
        holder.icon.setVisibility(View.GONE);
        holder.subtitle.setVisibility(View.GONE);

        this.highlightRow(position, view);

        return view;
    }
}
