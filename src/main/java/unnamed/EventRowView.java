/*
 * Builds one themed row for an event. The constructor runs initViews, which inflates the row
 * layout, caches its child views and applies theme colors and typefaces. bind then fills the
 * headline, a currency flag and up to three labelled values, and shows an arrow from comparing
 * getAsk with getBid. The label, value and color triples are passed to setMinorInformations, which
 * rebuilds the rows inside infoMinorLayout. Every setter uses the cached views, so initViews must
 * already have run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Row view showing an event, filled in through bind.
 *
 */
public class EventRowView extends ChartWidget {

    public Drawable upDrawable;// arrows tinted with the up and down colors
    public Drawable downDrawable;

    public ImageView flag = null;
    public ImageView arrow = null;
    public TextView headLine = null;
    public TextView body = null;
    public LinearLayout infoMinorLayout = null;
    /**
     * Read once, when the object is built. Field initializers run before the constructor body, so
     * initViews can use it. setMinorInformations reads ThemeManager.getAppState() again rather
     * than this field.
     */
    public ChartStyle theme = ThemeManager.getAppState();
    public EventRowView(Context context) {
        super(context);
        initViews();
    }

    public final void initViews()  {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and not attached; every lookup below searches inside this root.
        chartView = inflater.inflate(ResourceIds4.eventRow, null, false);
        chartView.setBackgroundColor(theme.getBackgroundColor());
        flag = chartView.findViewById(ViewIds.flag);
        arrow = chartView.findViewById(ViewIds.arrow);
        headLine = chartView.findViewById(ViewIds.headline);
        body = chartView.findViewById(ViewIds.body);
        infoMinorLayout = chartView.findViewById(ViewIds.infoMinorLayout);
        headLine.setTextColor(theme.getTextColor());
        body.setTextColor(theme.getTextColor());
        // Tinted once here with the theme's current colors; bind only swaps these two instances
        // into the arrow.
        upDrawable = DrawableUtils.createTintedDrawable(ThemeAttrs.arrowUp, theme.getCurrentUpColor());
        downDrawable = DrawableUtils.createTintedDrawable(ThemeAttrs.arrowDown, theme.getCurrentDownColor());
        if(AbstractBaseApplication.getRegularTypeface() != null)
            body.setTypeface(AbstractBaseApplication.getRegularTypeface());
        if(AbstractBaseApplication.getBoldTypeface() != null)
         headLine.setTypeface(AbstractBaseApplication.getBoldTypeface());
    }

    public void bind(Event event) {
        setHeadline(event.headline);
        // currency needs at least two characters, or substring throws. For example "USD" gives
        // "US", which setFlag lowercases to "us".
        setFlag(event.currency.substring(0, 2));
        // Each block below adds exactly one entry to each of the three lists, so index i describes
        // the same row in all of them. For example ask 1.5, bid 1.2 and last NaN give two rows:
        // actual 1.5 in the up color and forecast 1.2 uncolored, with an up arrow.
        List<String> infoKeys = new ArrayList<>();
        List<String> infoValues = new ArrayList<>();
        List<Integer> infoColors = new ArrayList<>();

        if(!Double.isNaN(event.getAsk())) {
            infoKeys.add(AbstractBaseApplication.resources.getString(StringIds.actualLabel) + " ");
            // String concatenation: 1.5 and "%" give "1.5%".
            infoValues.add(event.getAsk() + event.getSymbol());
            // The actual value gets the up color when it exceeds getBid and the down color when it
            // is below. It gets null when the two are equal or getBid is NaN, which keeps the
            // default text color.
            if(!Double.isNaN(event.getBid())) {
                if(event.getAsk() > event.getBid()) {
                    infoColors.add(theme.getCurrentUpColor());
                } else if(event.getAsk() < event.getBid()) {
                    infoColors.add(theme.getCurrentDownColor());
                } else {
                    infoColors.add(null);
                }
            }else {
                infoColors.add(null);
            }
        }

        if(!Double.isNaN(event.getLast())) {
            infoKeys.add(AbstractBaseApplication.resources.getString(StringIds.previousLabel)  + " ");
            infoValues.add(event.getLast() + event.getSymbol());
            infoColors.add(null);
        }

        if(!Double.isNaN(event.getBid())){
            infoKeys.add(AbstractBaseApplication.resources.getString(StringIds.forecastLabel) + " ");
            infoValues.add(event.getBid() + event.getSymbol());
            infoColors.add(null);
            // The arrow changes only when both values are numbers: up when the forecast is below
            // the actual value, down when it is above.
            if(!Double.isNaN(event.getBid()) && !Double.isNaN(event.getAsk())) {
                if(event.getBid() < event.getAsk())
                {
                    arrow.setImageDrawable(upDrawable);
                    arrow.setVisibility(View.VISIBLE);
                }
                else if(event.getBid() > event.getAsk())
                {
                    arrow.setImageDrawable(downDrawable);
                    arrow.setVisibility(View.VISIBLE);
                }else{

                    // Equal values clear the image and hide it with INVISIBLE, which keeps its
                    // space.
                    arrow.setImageResource(0);
                    arrow.setVisibility(View.INVISIBLE);
                }
            }
        }

        String[] keysArray = new String[infoKeys.size()];
        String[] valueArray = new String[infoValues.size()];
        Integer[] colorArray = new Integer[infoColors.size()];
        setMinorInformations(infoKeys.toArray(keysArray), infoValues.toArray(valueArray), infoColors.toArray(colorArray));
    }



    public void setFlag(String iso) {
        // getIdentifier returns 0 when the package has no drawable with that name.
        flag.setImageResource(
                AbstractBaseApplication.resources.getIdentifier(iso.toLowerCase(),
                "drawable", AbstractBaseApplication.appContext.getPackageName())
        );
    }

    public void setHeadline(String text) {
        headLine.setText(text);
    }


    public void setMinorInformations(String[] keys, String[] values, Integer[] valuesColor) {
        // Old rows are removed first, so a repeated bind replaces them instead of adding to them.
        // keys drives the loop, so values and valuesColor must be at least as long and aligned
        // with it.
        infoMinorLayout.removeAllViews();

        for(int i=0;i < keys.length;i++) {

            TextView infoKey = new TextView(context);
            if(AbstractBaseApplication.getRegularTypeface()!=null)
                infoKey.setTypeface(AbstractBaseApplication.getRegularTypeface());
            infoKey.setTextColor(ThemeManager.getAppState().getLabelColor());
            infoKey.setText(keys[i]);
            infoKey.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            TextView infoValue = new TextView(context);

            // Called before the explicit color, typeface and gravity, so those settings take
            // precedence over it.
            DeviceUtils.applyDefaultTheme(infoValue);
            // Width 0 with weight 1 makes key and value split the row's weightSum of 2 evenly.
            // This same params object is also set on the key. Height is 20 times density in
            // pixels, e.g. 40 at density 2.0.
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0,(int) (20 * AbstractBaseApplication.density), 1.0f);
            linearLayoutParam.weight = 1.0f;
            linearLayoutParam.width = 0;
            infoValue.setLayoutParams(linearLayoutParam);
            infoValue.setTextColor(ThemeManager.getAppState().getTextColor());

            if(AbstractBaseApplication.getBoldTypeface() != null) {
                infoValue.setTypeface(AbstractBaseApplication.getBoldTypeface());
            }else{
                infoValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            infoValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT );
            infoValue.setText(values[i]);
            if(valuesColor[i] != null)
                infoValue.setTextColor(valuesColor[i]);

            infoKey.setLayoutParams(linearLayoutParam);
            LinearLayout infoRow = new LinearLayout(context);
            infoRow.setWeightSum(2.0f);
            LinearLayout.LayoutParams infoRowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * AbstractBaseApplication.density));
            infoRowParam.weight = 1.0f;

            infoRow.setLayoutParams(infoRowParam);
            infoRow.setOrientation(LinearLayout.HORIZONTAL);
            infoRow.setPadding(5,0,5,0);
            infoRow.addView(infoKey);
            infoRow.addView(infoValue);
            infoMinorLayout.addView(infoRow);

        }

    }

    public void setBody(String text) {
        // The text is parsed as HTML, so tags are rendered; bind never sets the body.
        body.setText(Html.fromHtml(text));
    }



}
