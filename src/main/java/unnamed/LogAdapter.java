/*
 * List adapter that renders trading log events as rows with a tinted icon, a bold title, a message
 * and a time. Each event's type picks both the icon resource and the tint color, and the message
 * text comes from a TradeMessageFormatter. The icon tint also draws on the ChartStyle's indicator
 * icon color. Rows reuse their inflated child views through a LogViewHolder stored in the view's
 * tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;

@SuppressWarnings({"rawtypes", "unused"})
public class LogAdapter extends BaseListAdapter {

    public final TradeMessageFormatter formatter;
    public final ChartStyle dataSource;

    public LogAdapter(Context context, ChartStyle dataSource) {
        super(context);

        this.dataSource = dataSource;
        // Built once and reused for every row.
        this.formatter = new TradeMessageFormatter(null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LogViewHolder holder;
        // Only a freshly inflated row gets its fonts, text styling and gray message and time
        // colors. Recycled rows keep them through the holder in the tag.
        if (view == null) {
            view = View.inflate(getContext(), ResourceIds4.logItem, null);
            holder = new LogViewHolder();

            holder.title = (TextView) view.findViewById(ViewIds.logTitle);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);

            holder.time = (TextView) view.findViewById(ViewIds.logTime);
            holder.time.setTypeface(Typeface.DEFAULT);

            holder.icon = (ImageView) view.findViewById(ViewIds.logIcon);
            holder.message = (TextView) view.findViewById(ViewIds.logMessage);
            holder.message.setTypeface(Typeface.DEFAULT);

            styleText(holder.title, false);
            styleText(holder.time, false);
            styleText(holder.message, false);

            holder.message.setTextColor(Color.GRAY);
            holder.time.setTextColor(Color.GRAY);

            view.setTag(holder);
        } else {
            holder = (LogViewHolder) view.getTag();
        }

        LogEvent event = (LogEvent) this.getItem(position);
        // A null item leaves a recycled row's previous texts and icon in place; only the highlight
        // is updated.
        if (event != null) {
            String message = formatter.describeEvent(event);
            int color = getColorForType(event.getType());
            int resId = getIconForType(event.getType());

            // The type-specific color and the style's icon color are both passed to the tint
            // helper along with the icon resource.
            ViewStyles.applyImageTint(holder.icon, resId, color, dataSource.getIndicatorStyle().getIconColor());
            // The message view receives the formatted event text, and the time view receives the
            // timestamp.
            holder.message.setText(message);
            holder.title.setText(event.getDescription());
            holder.time.setText(event.getFormattedTimestamp());
        }

        this.highlightRow(position, view);
        return view;
    }

    public static class LogViewHolder {
        public TextView message;
        public TextView title;
        public TextView time;
        public ImageView icon;
    }

    // type must not be null, because switching on a null enum throws NullPointerException. default
    // shares INFORMATION's return, so any type without its own case gets the information icon,
    // whatever the order of the labels.
    public final int getIconForType(LogEvent.LogEventType type) {
        switch (type) {
            case ADDED:
                return ResourceIds2.iconAdded;
            case ERROR:
                return ResourceIds2.iconError;
            case INFORMATION:
            default:
                return ResourceIds2.iconInformation;
            case REMOVED:
                return ResourceIds2.iconRemoved;
            case SUCCESS:
                return ResourceIds2.iconSuccess;
            case WARNING:
                return ResourceIds2.iconWarning;
        }
    }

    // ADDED and SUCCESS map to the same color, as do ERROR and REMOVED, and parseColor runs again
    // on every call. Any type without a case returns 0.
    public final int getColorForType(LogEvent.LogEventType type) {
        switch (type) {
            case ADDED:
                return Color.parseColor("#00FF00");
            case ERROR:
                return Color.parseColor("#FF0000");
            case INFORMATION:
                return Color.parseColor("#33B5E5");
            case REMOVED:
                return Color.parseColor("#FF0000");
            case SUCCESS:
                return Color.parseColor("#00FF00");
            case WARNING:
                return Color.parseColor("#FF9500");
            default:
                return 0;
        }
    }
}
