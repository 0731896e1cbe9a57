/*
 * Binds CeltickListItemData news items into reusable row views for a list adapter that can also
 * carry ad slots. Both constructors call initLayout, which reads the image size from screen
 * density and the padding and image alignment from the app's marker style, storing pixel values
 * that bindContentView uses when it builds rows. The show, compact and with- flags change how
 * later rows are built. Only showDescription is read on every bind; the others affect only newly
 * inflated rows. Each bind fills the title, summary, time, a Picasso image loaded through an image
 * proxy, and a source line built from a symbol looked up in the session's symbol books.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.newsceltick.AbstractCeltickFragment;
import com.veldefen.ui.newsceltick.CelltickSourceLoader;
import com.veldefen.ui.newsceltick.CeltickListItemData;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NewsCeltickAdapter extends AdRecyclerAdapter {

    public int rightPadding;
    public int leftPadding;
    public int topPadding;
    public int bottomPadding;
    public int imageAlignRule;
    public int imageWidth,imageHeight;
    public String imageBaseUrl = "";
    public Map keywordMap = new HashMap();
    public boolean compactMode,  showSubtitle = true, showTime = true, compactImage = true, showImage = true,showDescription=true;
    public BaseTradingSession configSource;
    public String category;

    // Returns the text between '@' and '{', or null if either is missing.
    public static String extractSymbolName(String value) {
        int a = value.indexOf('@');
        int b = value.indexOf('{');
        String symbol = null;
        // Presence of both characters is checked, but not their order: "q@EURUSD{1}" gives indexes
        // 1 and 8 and returns "EURUSD", while for "a{b@" substring(4, 1) throws
        // StringIndexOutOfBoundsException.
        if (a != -1 && b != -1) {
            symbol = value.substring(a + 1, b);

        }
        return symbol;
    }

    public NewsCeltickAdapter(final Context context,final boolean compactMode, final String imageBaseUrl, String category) {
    	super(context);    	
        initLayout(compactMode, imageBaseUrl, category);

    }

    /**
     * Matches "left" or "right" ignoring case; any other value keeps the current imageAlignRule,
     * which on the first call from initLayout is still the field default 0.
     */
    public final int getAlignRuleFromConfig() {
        String alignIndicator = AppNavigation.getAppState().getMarkerStyle().getAlignment();
        if (alignIndicator.equalsIgnoreCase("left")) {
            imageAlignRule = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if (alignIndicator.equalsIgnoreCase("right")) {
            imageAlignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
        }
        return imageAlignRule;
    }

    public final int getBottomPadding() {
        // In compact mode top and bottom padding are fixed at 1 before initLayout scales them by
        // density.
        return compactMode ? 1 : AppNavigation.getAppState().getMarkerStyle().getPaddingRight();
    }

    public final int getLeftPadding() {
        return AppNavigation.getAppState().getMarkerStyle().getPaddingBottom();
    }

    public final int getRightPadding() {
        return AppNavigation.getAppState().getMarkerStyle().getPaddingLeft();
    }

    public final int getTopPadding() {
        return compactMode ? 1 : AppNavigation.getAppState().getMarkerStyle().getPaddingTop();
    }
    
	public final void initLayout(final boolean compactMode, final String imageBaseUrl, String category) {
	    this.compactMode = compactMode;
        this.imageBaseUrl = imageBaseUrl;
        // density is cast to int before multiplying, so a density of 2.75 gives 120 * 2 = 240 px,
        // while the paddings below multiply first and truncate after: a padding of 10 gives 27.
        imageWidth = 120 * (int)AbstractBaseApplication.density;
        if (AbstractBaseApplication.isTablet) {
            imageWidth = 200 * (int)AbstractBaseApplication.density;
        }

        imageHeight = 90 * (int)AbstractBaseApplication.density;
        imageAlignRule = getAlignRuleFromConfig();
        // The padding getters read compactMode, which is why it is assigned at the top of this
        // method.
        topPadding = (int) (getTopPadding() * AbstractBaseApplication.density);
        bottomPadding = (int) (getBottomPadding() * AbstractBaseApplication.density);
        leftPadding = (int) (getLeftPadding() * AbstractBaseApplication.density);
        rightPadding = (int) (getRightPadding() * AbstractBaseApplication.density);
	    this.category = category;
    }


    /**
     * Only this constructor sets configSource, so adapters built with the other one never report
     * ad slots.
     */
    public NewsCeltickAdapter(final Context context, final String imageBaseUrl, String category, WidgetProvider provider, BaseTradingSession configSource) {
        super(context, provider);
        this.configSource = configSource;
        initLayout(false, imageBaseUrl, category);
    }

    @Override public boolean hasAdSlots() {
        return configSource!=null?configSource.getFilterSet().isAdsEnabled():false;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public NewsCeltickAdapter withCompactImage(boolean compactImage) {
        this.compactImage = compactImage;
        return this;
    }

    public NewsCeltickAdapter withShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
        return this;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public NewsCeltickAdapter withShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    public void setKeywordMap(Map keywordMap) {
        this.keywordMap = keywordMap;
    }

    @Override
    public View bindContentView(int position, View convertView, ViewGroup parent) {
        // The item must be a CeltickListItemData, or the cast throws ClassCastException.
        final CeltickListItemData data = (CeltickListItemData) getItem(position);

        ViewHolder holder;
        // A new row is inflated and configured once, and its ViewHolder is stored as the view's
        // tag. Recycled views skip all of this, so showImage, compactImage, showTime, showSubtitle
        // and the paddings reach only rows inflated after they change.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(Layouts.newsListItem, parent, false);
            convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            holder = new ViewHolder();
            if (showImage) {
                holder.image = (ImageView) convertView.findViewById(Ids.newsImage);
                holder.image.setVisibility(View.VISIBLE);
                holder.imageFrame = convertView.findViewById(Ids.newsImageFrame);
                holder.imageFrame.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                layoutParams.addRule(imageAlignRule);
                holder.image.setClipToOutline(true);
                // A non-compact image shrinks both the frame and the image to 60 by 50, scaled by
                // the truncated density.
                if (!compactImage) {
                    ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
                    params.width = 60 * (int)AbstractBaseApplication.density;
                    params.height = 50 * (int)AbstractBaseApplication.density;
                    layoutParams.width = 60 * (int)AbstractBaseApplication.density;
                    layoutParams.height = 50 * (int)AbstractBaseApplication.density;
                }

                RelativeLayout.LayoutParams contLp = (RelativeLayout.LayoutParams) convertView.findViewById(Ids.newsContent).getLayoutParams();
                // Content is placed after the image when the image is on the left, or before it
                // and pinned to the start when it is on the right; any other rule leaves the
                // content layout as inflated.
                if (imageAlignRule == RelativeLayout.ALIGN_PARENT_LEFT) {
                    contLp.setMarginStart(leftPadding);
                    contLp.addRule(RelativeLayout.END_OF,holder.image.getId());
                } else if (imageAlignRule == RelativeLayout.ALIGN_PARENT_RIGHT) {
                    contLp.setMarginEnd(rightPadding);
                    contLp.addRule(RelativeLayout.START_OF,Ids.newsImage);
                    contLp.addRule(RelativeLayout.ALIGN_PARENT_START);
                }
            }
            holder.description = (TextView) convertView.findViewById(Ids.newsSummary);
            holder.title = (TextView) convertView.findViewById(Ids.newsTitle);
            holder.time = (TextView) convertView.findViewById(Ids.newsTime);
            ViewStyles.applyDefaultTheme(holder.time);
            if(!showTime) holder.time.setVisibility(View.GONE);
            holder.source = (TextView) convertView.findViewById(Ids.newsSource);
            ViewStyles.applyDefaultTheme(holder.source);
            if(!showSubtitle) {
                holder.source.setVisibility(View.GONE);
                ViewStyles.applyDefaultTheme(holder.title);
            } else
                ViewStyles.applyDefaultStyle(holder.title);
            holder.time.setTextColor(((BaseApplication)context.getApplicationContext()).getChartStyle().getSecondaryTextColor());
            holder.source.setTextColor(((BaseApplication)context.getApplicationContext()).getChartStyle().getSecondaryTextColor());
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The summary is rendered as HTML. When it is hidden the text is also cleared, so a
        // recycled row shows no stale summary.
        if(data.getSummary()!=null && !data.getSummary().isEmpty() && showDescription) {
            ViewStyles.applyDefaultTheme(holder.description);
            holder.description.setTextSize(13);
            holder.description.setText(Html.fromHtml(data.getSummary()));
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setText("");
            holder.description.setVisibility(View.GONE);
        }
        holder.title.setText(data.getDescriptionText());
        // holder.image is set only when showImage was true at inflation, so image-less rows skip
        // all loading.
        if (holder.image != null) {
            try {

                final String url = data.getImageUrl();
                // The label is split on '|'; the second part is tested when there is one,
                // otherwise the whole label, so "a|b" tests "b". The analysis tag gets a fixed
                // icon that depends on the dark theme.
                String[] p = data.getLabel().split("\\|");
                int ind = p.length > 1 ? 1 : 0;
                if (AbstractCeltickFragment.ANALYSES_TAG.equals(p[ind])) {
                    if(AppNavigation.getAppState().isDark()) {
                        holder.image.setImageResource(Drawables.analysisIconDark);
                    } else
                        holder.image.setImageResource(Drawables.analysisIcon);
                } else if (url != null) {

                    // The item url is encoded, width and height are appended, the result is
                    // appended to the proxy url, and that whole string is encoded again before
                    // going after imageBaseUrl, so the original url ends up encoded twice.
                    StringBuilder fullurl = new StringBuilder();
                    fullurl.append(URLEncoder.encode(url, "UTF-8"));
                    fullurl.append("&width=").append(imageWidth);
                    fullurl.append("&height=").append(imageHeight);
                    String imlProxy = ImageLoader.imageProxyUrl+fullurl.toString();
						Picasso.get().load(imageBaseUrl + URLEncoder.encode(imlProxy))
						.placeholder(Drawables.newsPlaceholder)
							.into(holder.image);
                } else {
                    holder.image.setImageResource(Drawables.newsPlaceholder);
                }
            } catch (UnsupportedEncodingException e) {
				// On an encoding failure, any pending Picasso load into this view is cancelled and
				// the image cleared, so a recycled row does not keep an older picture.
				Picasso.get().cancelRequest(holder.image);
				holder.image.setImageDrawable(null);
                e.printStackTrace();
            }

        }
        holder.time.setText(data.formatRelativeTime());
        String key = extractSymbolName(data.getValue());
        String symbolString;
       // For keyword searches every symbol book is searched and the first match wins; otherwise
       // only the book named by category is consulted.
       if ("NEWS_SEARCH_KEYWORD".equals(category)) {
           symbolString = null;
           Map<String,TradeReport> tradeReports = ((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession().getSymbolBooks();

           for(String key_tr : tradeReports.keySet()) {
               symbolString = (String) tradeReports.get(key_tr).getSymbols().get(key);
               if(symbolString!=null) break;
           }
       } else {
           TradeReport tradeReports = ((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession().getSymbolBook(category);
           symbolString = (String) tradeReports.getSymbols().get(key);
       }

        // The source line shows the mapped symbol if one was found, else the item's display source
        // when no key was extracted, else the raw key, each after "| "; an unmapped key "EURUSD"
        // gives "| EURUSD".
        if (symbolString != null) {
            symbolString = "| " + symbolString;
        } else if (key == null || key.isEmpty()) {
            key = data.getDisplaySource();

                    symbolString = "| " + key;
        } else {
            symbolString = "| " + key;

        }

        // This lookup always uses the category's symbol book, even for keyword searches, and a
        // non-null result is appended in brackets, giving "| EURUSD [x]" for a result "x".
        String sub = CelltickSourceLoader.resolveValue(((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession().getSymbolBook(category),data.getSource(),data.getTypes(),data.getCategories());
        if(sub!=null) {
            symbolString = symbolString + " [" + sub + "]";
        }
        holder.source.setText(symbolString);

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding avoids findViewById; image and imageFrame stay null
     * when the row was inflated with showImage off.
     */
    public static class ViewHolder {
        public TextView time;
        public TextView title;
        public TextView description;
        public TextView source;
        public ImageView image;
        public View imageFrame;

    }
}
