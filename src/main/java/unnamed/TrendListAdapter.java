/*
 * Binds list rows showing a title, time, provider label and trend icon. The five trend icons are
 * tinted once in the constructor with the app's up, down and text colours and shared by every row.
 * getView reuses recycled rows through a holder kept as the view's tag; each item is cast to
 * AccountCredentials, whose account id, server name, expiry time and token fill the row.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.Trend;

public class TrendListAdapter extends BaseListAdapter {

    /**
     * Caches the row's child views so recycled rows skip repeated findViewById calls.
     */
    public static class TrendViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView providerView;
        public ImageView trendView;
    }

    public LayoutInflater inflater;

    public Drawable bullishIcon;
    public Drawable strongBullishIcon;
    public Drawable bearishIcon;
    public Drawable strongBearishIcon;
    public Drawable neutralIcon;

    public TrendListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);

        // Bullish icons take the up colour, bearish the down colour and neutral the text colour;
        // they are read only here, so later colour changes do not reach this adapter.
        bullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendBullish), AppNavigation.getAppState().getCurrentUpColor());
        strongBullishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendStrongBullish), AppNavigation.getAppState().getCurrentUpColor());
        bearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendBearish), AppNavigation.getAppState().getCurrentDownColor());
        strongBearishIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendStrongBearish), AppNavigation.getAppState().getCurrentDownColor());
        neutralIcon = DrawableUtils.applyTint(AbstractBaseApplication.resources.getDrawable(ResourceIds2.trendNeutral), AppNavigation.getAppState().getPalette().getTextColor());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrendViewHolder holder;

        // createView stores the holder as the tag, so both branches read the holder the same way.
        if (convertView == null) {
            convertView = createView();
            holder = (TrendViewHolder) convertView.getTag();
        } else {
            holder = (TrendViewHolder) convertView.getTag();
        }

        AccountCredentials t = (AccountCredentials) getItem(position);
        holder.titleView.setText(t.getAccountId());
        String provider = providerLabel(t.getServerName());
        // The label is wrapped in parentheses only when it is not blank; otherwise it is cleared
        // so a recycled row loses the previous label.
        if (!StringUtils3.isBlank(provider)) {
            holder.providerView.setText("(" + provider + ")");
        } else {
            holder.providerView.setText("");
        }
        holder.timeView.setText(DateFormat.format("dd.MMM yyyy kk:mm:ss", t.getExpiryTime()));
        setTrendIcon(t.getToken(), holder.trendView);

        return convertView;
    }

    public View createView() {
        View root = inflater.inflate(ResourceIds4.trendListItem, null);
        TrendViewHolder holder = new TrendViewHolder();
        holder.titleView = (TextView) root.findViewById(ViewIds.trendTitle);
        holder.timeView = (TextView) root.findViewById(ViewIds.trendTime);
        holder.providerView = (TextView) root.findViewById(ViewIds.trendProvider);
        holder.trendView = (ImageView) root.findViewById(ViewIds.trendIcon);

        // Time and provider views may be absent from the layout, but the title is styled
        // unconditionally and must exist.
        if (holder.timeView != null) {
            ViewStyles.applyDefaultTheme(holder.timeView);
        }

        if (holder.providerView != null) {
            ViewStyles.applyDefaultTheme(holder.providerView);
        }

        ViewStyles.applyDefaultStyle(holder.titleView);

        root.setTag(holder);
        return root;
    }

    /**
     * Matches two server names case-insensitively to fixed labels; any other name, including null,
     * gives an empty string.
     */
    public final String providerLabel(String server) {
        if ("fxcm".equalsIgnoreCase(server)) return "Northwind Markets";
        if ("almevia".equalsIgnoreCase(server)) return "Contoso Trading";
        return "";
    }

    public final void setTrendIcon(String token, ImageView imageView) {
        Trend trend = Trend.fromString(token);

        // When the token yields no Trend, the image is cleared and the tag is left unchanged.
        if (trend == null) {
            imageView.setImageDrawable(null);
            return;
        }

        switch (trend) {
            case BULLISH:
                imageView.setImageDrawable(bullishIcon);
                break;
            case STRONG_BULLISH:
                imageView.setImageDrawable(strongBullishIcon);
                break;
            case BEARISH:
                imageView.setImageDrawable(bearishIcon);
                break;
            case STRONG_BEARISH:
                imageView.setImageDrawable(strongBearishIcon);
                break;
            case NEUTRAL:
                imageView.setImageDrawable(neutralIcon);
                break;
        }

        // The Trend is stored as the image view's tag.
        imageView.setTag(trend);
    }
}
