/*
 * Shows alert rows in an AlertsListView and narrows them by object id through an Android Filter.
 * applyFilter passes the current pending count as the query. performFiltering copies the pending
 * items from AppEnvironment2 and keeps either all of them or only those with a matching object id.
 * publishResults hands that result to updateAlerts, which swaps the list, toggles the list's empty
 * view and notifies the view. getView binds each row with a title color that depends on read
 * state, an optional source name before the timestamp, and alternating row colors.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.notifications.AlertsListView;

import java.util.ArrayList;
import java.util.List;

public class AlertsAdapter extends BaseAdapter {

    /**
     * Current session, used here only to look up push sources for alerts whose object id is 16.
     */
    public BaseTradingSession dataManager;

    /**
     * Rows being shown; this class replaces the whole list in updateAlerts rather than editing it
     * in place.
     */
    public List<Alert2> alerts = new ArrayList<Alert2>();

    public AlertsListView listView;

    public Filter filter;

    public LayoutInflater inflater;

    public int layoutResId;

    /**
     * When false, applyRowBackground leaves row backgrounds as they are.
     */
    public boolean coloredRows = true;

    public AlertsAdapter(Context ctx, int layoutId, AlertsListView anAlertsListView) {
        anAlertsListView.bindAdapter(this);
        listView = anAlertsListView;
        inflater = LayoutInflater.from(ctx);
        this.layoutResId = layoutId;
        ViewStyles.applyListStyle(listView);

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        dataManager = ((BaseActivity) ctx).getAppInstance().getCurrentSession();
    }

    /**
     * Returns the stored filter if one is set. Otherwise it builds a new Filter and stores it.
     */
    public Filter createFilter() {
        if (filter != null) {
            return filter;
        }

        // Built once and cached in the field, so repeated applyFilter calls reuse the same Filter.
        filter = new Filter() {

            @Override
            public void publishResults(CharSequence constraint, FilterResults result) {
                // values stays null when the pending items were null; updateAlerts then shows the
                // empty view and an empty list.
                List<Alert2> filteredAlerts = (List<Alert2>) result.values;

                updateAlerts(filteredAlerts);
            }

            @Override
            public FilterResults performFiltering(CharSequence aQuery) {
                FilterResults res = new FilterResults();

                // The query must be a decimal integer string, as applyFilter passes it; anything
                // else throws NumberFormatException.
                int query = Integer.valueOf((String) aQuery);

                if (AppEnvironment2.getInstance().getPendingItems() == null)
                    return res;

                // Works on a copy, so the loop below never iterates the shared pending list
                // directly.
                List<Alert2> copyAlertCenter2 = new ArrayList<Alert2>(AppEnvironment2.getInstance().getPendingItems());

                // Show all alerts
                if (query == 0) {
                    res.values = copyAlertCenter2;
                    res.count = copyAlertCenter2.size();

                } else {
                    // Filtered by type
                    List<Alert2> temp = new ArrayList<Alert2>(copyAlertCenter2.size());
                    int len = copyAlertCenter2.size();
                    for (int i = 0; i < len; ++i) {
                        Alert2 next = copyAlertCenter2.get(i);
                        // Example: query 16 keeps only alerts whose getObjectId() is 16.
                        if (next.getObjectId() == query) {
                            temp.add(next);
                        }
                    }

                    res.values = temp;
                    res.count = temp.size();
                }

                return res;
            }
        };
        return filter;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Alert2 getItem(int pos) {
        return alerts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * True when Integer.valueOf accepts s; null, an empty string and out-of-range values such as
     * 99999999999 all give false.
     */
    public boolean isNumeric(String s) {
        try {
            Integer.valueOf(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    @Override
    public View getView(int index, View result, ViewGroup parent) {

        Alert2 alert = alerts.get(index);
        final ViewHolder holder;

        // Only freshly inflated rows are set up here; recycled rows reuse the ViewHolder stored in
        // their tag, so this setup carries over to every later bind.
        if (result == null) {
            result = inflater.inflate(layoutResId, null);

            View child = result.findViewById(ViewIds.notification_date_str);
            if (child != null) {
                // The date field never shows in these rows.
                child.setVisibility(View.GONE);
            }

            holder = new ViewHolder();

            holder.titleView = (TextView) result.findViewById(ViewIds.alert_title);
            holder.timeView = (TextView) result.findViewById(ViewIds.notification_time_str);

            // The layout may lack a time view, so each use of it is guarded.
            if (holder.timeView != null) {
                holder.timeView.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
                if (AbstractBaseApplication.getRegularTypeface() != null) {
                    holder.timeView.setTypeface(AbstractBaseApplication.getRegularTypeface());
                }
            }
            holder.titleView.setGravity(Gravity.LEFT);

            if (AbstractBaseApplication.getRegularTypeface() != null) {
                holder.titleView.setTypeface(AbstractBaseApplication.getRegularTypeface());
            }

            result.setTag(holder);
        } else {
            holder = (ViewHolder) result.getTag();
        }

        // Check if the alert has been read and change the color of the
        // title if the item has not been displayed
        if (!alert.markedReadByUser)
            holder.titleView.setTextColor(AppNavigation.getAppState().getLevelCount());
        else
            holder.titleView.setTextColor(AppNavigation.getAppState().getSizeConfigA());

        holder.titleView.setText(alert.getTitle());

        // Stays empty for other object ids, so the time text then has no prefix.
        String sourceName = "";

        int objectId = alert.getObjectId();
        if (objectId == 16) {

            final String provider = alert.getSourceProvider();

            // Only the first '|'-separated segment is used, compared as an integer with each
            // source id; example "7|x" matches the source with id 7.
            String[] ar = provider.split("\\|");

            List<PushSource> list = dataManager.getNftaRouter().getSources();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (isNumeric(ar[0]) && list.get(i).getId() == Integer.parseInt(ar[0])) {
                        // The trailing space separates the name from the timestamp that follows.
                        sourceName = list.get(i).getName() + " ";
                        break;
                    }
                }
            }

            // No match, a non-numeric segment or a null source list falls back to the network
            // config's source name.
            if (StringUtils3.isBlank(sourceName)) {
                WorkspaceModel config = AppEnvironment2.getInstance().getNetworkConfig();

                sourceName = config.getSourceName() + " ";
            }
        }

        if (holder.timeView != null)
            holder.timeView.setText(sourceName + alert.formatTime("dd.MMM yyyy kk:mm:ss"));

        // Runs on every bind because a recycled view may carry the color of another position.
        applyRowBackground(index, result);

        return result;
    }

    /**
     * Stores the given list itself, not a copy. Null or empty input shows the empty view and
     * installs a fresh empty list, so getCount returns 0.
     */
    public void updateAlerts(List<Alert2> filteredAlerts) {
        if ((filteredAlerts != null) && (filteredAlerts.size() > 0)) {
            this.alerts = filteredAlerts;
            listView.getBoundEmptyView().setVisibility(View.GONE);
        } else {
            listView.getBoundEmptyView().setVisibility(View.VISIBLE);
            this.alerts = new ArrayList<Alert2>();
        }
        notifyDataSetChanged();
    }

    public void applyFilter() {
        // The pending count becomes the query: 0 shows every pending alert, and any other value
        // keeps only alerts with that object id.
        createFilter().filter(String.valueOf(AppNavigation.pendingCount));
    }

    public void applyRowBackground(int position, View child) {
        if (child == null) {
            return;
        }

        if (!coloredRows) {
            return;
        }

        // Example: positions 0 and 2 get the even color, positions 1 and 3 the odd one.
        if ((position % 2) == 0) {
            child.setBackgroundColor(AppNavigation.getAppState().getEvenRowColor());
        } else {
            child.setBackgroundColor(AppNavigation.getAppState().getOddRowColor());
        }
    }

    public static class ViewHolder {

        public TextView titleView;

        public TextView timeView;
    }
}
