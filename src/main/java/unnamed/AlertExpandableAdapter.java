/*
 * Feeds an expandable list with alert rows: each alert is a group, its one child is an editor
 * view, and DELETED alerts have no children. Rows come either from the full alerts list or from
 * filteredAlerts, chosen by the same test in each accessor: the full list is shown while loading,
 * or while no filter is active and nothing has been filtered. applyFilter starts a background
 * thread that collects matches and hands them back through the main handler. refresh updates the
 * empty-list text and notifies registered observers. Group views store the workspace quotes their
 * binders return, and editors built later look them up.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertEditor;
import com.veldefen.ui.alert.AlertManagerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AlertExpandableAdapter implements ExpandableListAdapter {
    /**
     * Holds AlertRequest objects, since every access casts to that type; shown whenever the
     * filtered view is not in use.
     */
    public Vector alerts;
    public final DataSetObservable observable;
    public final BaseTradingSession config;
    public Alert.AlertType alertType;
    public final Context context;
    /**
     * Matches of the current filter; the filter thread replaces it as a whole, and refresh clears
     * it whenever alerts is empty.
     */
    public Vector filteredAlerts;
    /**
     * Workspace quotes collected from group binders; findWorkspaceEntry searches them when an
     * editor is built.
     */
    public final List<Quote2> workspaceEntries;
    /**
     * Optional label that refresh fills with a loading or empty message; while it is null, refresh
     * skips that step.
     */
    public TextView emptyText;
    /**
     * Set by applyFilter; once it is set, an empty filteredAlerts shows as an empty list instead
     * of falling back to all alerts.
     */
    public boolean filtering;
    /**
     * True while a filter thread is scanning; during that time every accessor shows the full
     * alerts list.
     */
    public boolean loading;
    /**
     * The most recently started filter thread; results that arrive from any other thread are
     * dropped.
     */
    private AlertFilterThread filterThread;

    // Collects the alerts matching the condition in the background, then refreshes on the main thread
    public class AlertFilterThread extends Thread
    {
        public DateRangeRecord condition;

        public AlertFilterThread(DateRangeRecord condition)
        {
            this.condition = condition;
        }

        @Override
        public void run()
        {
            // Set on the worker thread, so the accessors switch to the full list from here until
            // the posted result is applied.
            loading = true;
            final Vector matches = new Vector();
            for (int i = 0; i < alerts.size(); i++){
                AlertRequest alertRequest = (AlertRequest) alerts.get(i);
                if (Alert.matchesFilter(condition, alertRequest))
                    matches.add(alertRequest);
            }
            // The result is applied on the main thread, the thread Android list views call the
            // adapter from.
            AbstractBaseApplication.mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the thread stored in filterThread may publish. If applyFilter started a
                    // newer thread in the meantime, these matches are discarded and loading stays
                    // set until the newer thread posts.
                    if (AlertExpandableAdapter.this != null && filterThread == AlertFilterThread.this)
                    {
                        AlertExpandableAdapter.this.filteredAlerts = matches;
                        AlertExpandableAdapter.this.loading = false;
                        AlertExpandableAdapter.this.refresh();
                    }
                }
            });
        }
    }

    public AlertExpandableAdapter(Vector vector, Alert.AlertType alertType, Context context, BaseTradingSession baseTradingSession)
    {
        observable = new DataSetObservable();
        filteredAlerts = new Vector();
        filtering = false;
        alerts = vector;
        this.context = context;
        this.alertType = alertType;
        config = baseTradingSession;
        workspaceEntries = new ArrayList<Quote2>();
    }


    /**
     * Adds one alert to the filtered rows and refreshes when a condition is given and the alert
     * matches it, and returns whether it was added. A null condition always gives false.
     */
    public boolean addIfMatches(DateRangeRecord condition, AlertRequest alertRequest)
    {
        if (condition != null && Alert.matchesFilter(condition, alertRequest)) {
            filteredAlerts.add(alertRequest);
            refresh();
            return true;
        }
        return false;
    }

    /**
     * True only when group 0 would have a child, so it is false for DELETED alerts and when the
     * full list is shown and empty.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return getChildrenCount(0) > 0;
    }

    /**
     * Opens the alert editor for a set of AlertRequests with the given group and rearm flags, or
     * shows a toast when some alert's condition cannot be edited. The trendline flag is set only
     * for a single alert whose condition data is a TrailingStopCondition.
     */
    public void openEditor(HashSet alertSet, boolean isChildInGroup, boolean rearm)
    {
        Boolean supported = Boolean.TRUE;
        Boolean isTrendline = Boolean.FALSE;
        if ((alertSet.size() == 1) && (((AlertRequest) alertSet.iterator().next()).getCondition().getData() instanceof TrailingStopCondition)) {
            isTrendline = supported;
        }
        // Stops at the first condition that cannot be edited
        for (AlertRequest alertRequest : (HashSet<AlertRequest>) alertSet) {
            AlertConditionBase condition = alertRequest.getCondition().getData();
            if (condition instanceof ComplexAlertCondition) {
                if (((ComplexAlertCondition) condition).isEditable()) {
                    continue;
                }
                supported = Boolean.FALSE;
            } else {
                // Conditions that are neither ComplexAlertCondition nor StudyAlert count as
                // editable, so only a non-editable complex or study condition makes the set
                // unsupported.
                if (!(condition instanceof StudyAlert) || ((StudyAlert) condition).isEditable()) {
                    continue;
                }
                supported = Boolean.FALSE;
            }
            break;
        }
        if (!supported) {
            Toast.makeText(this.context, "Unsupported Alert Format!", Toast.LENGTH_LONG).show();
        } else {
            ArrayList<Integer> alertIds = new ArrayList<>();
            for (AlertRequest alertRequest : (HashSet<AlertRequest>) alertSet) {
                alertIds.add(Integer.valueOf(alertRequest.getAlertId()));
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("alertIsChildInGroup", isChildInGroup);
            bundle.putBoolean("com.veldefen.extra_edit_alert", true);
            bundle.putBoolean("com.veldefen.extra_rearm_alert", rearm);
            bundle.putIntegerArrayList("alertListId", alertIds);
            // The single alert id and the title come from the first element the set iterates, and
            // for a HashSet holding several alerts that order is not defined.
            bundle.putInt("alertId", ((AlertRequest) alertSet.iterator().next()).getAlertId());
            bundle.putBoolean("com.veldefen.is_trendline", isTrendline);
            bundle.putString("alertTitle", ((AlertRequest) alertSet.iterator().next()).getExpression());
            ArrayList workspaceList = this.buildWorkspaceList(alertSet);
            // Nothing opens when no alert in the set has an AlertCondition, because
            // buildWorkspaceList then returns an empty list.
            if ((workspaceList != null) && (!workspaceList.isEmpty())) {
                AppNavigation.startAlertActivityIfNotEmpty(workspaceList, this.context, bundle, null, this.config.getStreamHandler(), null);
            }
        }
    }

    /**
     * Clears the filtered rows and sets filtering before refreshing, so the list empties at once
     * unless loading is still set. The new thread then replaces filterThread, which makes the
     * results of any earlier thread stale.
     */
    public void applyFilter(DateRangeRecord dateRangeRecord)
    {
        filteredAlerts.clear();
        filtering = true;
        refresh();
        filterThread = new AlertFilterThread(dateRangeRecord);
        filterThread.start();
    }

    /**
     * Finds the cached workspace quote whose full key equals the key built from the alert's
     * instrument name and value. An alert without an AlertCondition gets a null key, which equals
     * no entry, so it gets null, as does an instrument that getGroupView has not yet seen.
     */
    public Quote2 findWorkspaceEntry(AlertRequest alertRequest)
    {
        AlertConditionBase condition = alertRequest.getCondition().getData();
        String key;
        if (condition instanceof AlertCondition) {
            LabeledValue instrument = ((AlertCondition) condition).getInstrument();
            key = WorkspaceInstrument.buildKey(instrument.getName(), instrument.getValue());
        } else {
            key = null;
        }
        for (Quote2 entry : this.workspaceEntries) {
            if (entry.getBasicQuote().getFullKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds one workspace quote for each alert that has an AlertCondition and skips the others.
     * An instrument the network config does not know is created on the spot with 5 decimals, and
     * the HashSet keeps each returned quote only once.
     */
    public ArrayList buildWorkspaceList(HashSet alertSet)
    {
        Set quotes = new HashSet();
        for (AlertRequest alertRequest : (HashSet<AlertRequest>) alertSet) {
            AlertConditionBase condition = alertRequest.getCondition().getData();
            LabeledValue instrument;
            String key;
            if (condition instanceof AlertCondition) {
                instrument = ((AlertCondition) condition).getInstrument();
                key = WorkspaceInstrument.buildKey(instrument.getName(), instrument.getValue());
            } else {
                instrument = null;
                key = null;
                continue;
            }
            WorkspaceInstrument workspaceInstrument = AppEnvironment2.getInstance().getNetworkConfig().getPrimaryItem(key);
            if (workspaceInstrument == null) {
                workspaceInstrument = new WorkspaceInstrument(key, instrument.getDisplayName(), this.config.getGlobalState());
                workspaceInstrument.setAllDecimals(5);
            }
            quotes.add(this.config.getStreamHandler().getOrCreateWorkspace(workspaceInstrument));
        }
        return new ArrayList(quotes);
    }

    public DataSetObservable getDataSetObservable()
    {
        return this.observable;
    }

    /**
     * Opens the editor for the alert at this position in the list now shown, as a single ungrouped
     * alert with rearm set.
     */
    public void onItemClicked(int position)
    {
        AlertRequest alertRequest = (this.filteredAlerts.isEmpty() && !this.filtering) || this.loading
                ? (AlertRequest) this.alerts.get(position)
                : (AlertRequest) this.filteredAlerts.get(position);
        HashSet alertSet = new HashSet();
        alertSet.add(alertRequest);
        this.openEditor(alertSet, false, true);
    }

    /**
     * A group's only child stands for the same alert, so the group object is returned.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return this.getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return ((long) childPosition);
    }

    /**
     * Reuses the editor kept in a recycled view's tag, and builds a new one when there is no view
     * or no tag. It then always points the editor at this group's alert and reloads, because a
     * recycled editor may still show another alert.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        AlertEditor editor;
        if (convertView == null) {
            if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
                AlertRequest alertRequest = (AlertRequest) this.alerts.get(groupPosition);
                editor = new AlertEditor(this.context, parent, this.findWorkspaceEntry(alertRequest), alertRequest, this.alertType, true, false);
            } else {
                AlertRequest alertRequest = (AlertRequest) this.filteredAlerts.get(groupPosition);
                editor = new AlertEditor(this.context, parent, this.findWorkspaceEntry(alertRequest), alertRequest, this.alertType, true, false);
            }
            editor.rootView.setTag(editor);
        } else {
            editor = (AlertEditor) convertView.getTag();
        }
        if (editor == null) {
            if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
                AlertRequest alertRequest = (AlertRequest) this.alerts.get(groupPosition);
                editor = new AlertEditor(this.context, parent, this.findWorkspaceEntry(alertRequest), alertRequest, this.alertType, true, false);
            } else {
                AlertRequest alertRequest = (AlertRequest) this.filteredAlerts.get(groupPosition);
                editor = new AlertEditor(this.context, parent, this.findWorkspaceEntry(alertRequest), alertRequest, this.alertType, true, false);
            }
        }
        if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
            editor.setCurrentAlert((AlertRequest) this.alerts.get(groupPosition));
        } else {
            editor.setCurrentAlert((AlertRequest) this.filteredAlerts.get(groupPosition));
        }
        editor.reload();
        return editor.rootView;
    }

    /**
     * DELETED alerts never expand. Otherwise each group has one child, except that an empty full
     * list reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        if (this.alertType == Alert.AlertType.DELETED) {
            return 0;
        }
        if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
            return !this.alerts.isEmpty() ? 1 : 0;
        }
        return 1;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
        // Computed as 10000 * groupId + childId + 1, e.g. group 12, child 5 gives 120006.
        return ((10000L * groupId) + childId + 1);
    }

    /**
     * Group ids are multiples of 10000 and child ids add at least 1, so group 12 gives 120000
     * while its children start at 120001. The two stay apart as long as child ids are below 9999.
     */
    @Override
    public long getCombinedGroupId(long groupId)
    {
        return ((10000L * groupId));
    }

    /**
     * Reads from the same list as every other accessor, chosen by the shared full-or-filtered
     * test.
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return (this.filteredAlerts.isEmpty() && !this.filtering) || this.loading
                ? this.alerts.get(groupPosition)
                : this.filteredAlerts.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
            return this.alerts.size();
        }
        return this.filteredAlerts.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return ((long) groupPosition);
    }

    /**
     * Reuses the binder kept in a recycled view's tag, but assigns the alert on every call because
     * the row may come from another position. The quote the binder returns is added to
     * workspaceEntries once, so editors built later can find it.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        AlertRowBinder binder;
        if (convertView == null) {
            if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
                binder = new AlertRowBinder(this.context, (AlertRequest) this.alerts.get(groupPosition), this.alertType, false, parent, this.config);
            } else {
                binder = new AlertRowBinder(this.context, (AlertRequest) this.filteredAlerts.get(groupPosition), this.alertType, false, parent, this.config);
            }
            binder.rootView.setTag(binder);
        } else {
            binder = (AlertRowBinder) convertView.getTag();
        }
        if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
            binder.alertData = (AlertRequest) this.alerts.get(groupPosition);
        } else {
            binder.alertData = (AlertRequest) this.filteredAlerts.get(groupPosition);
        }
        Quote2 entry = binder.bind(this.workspaceEntries);
        if ((entry != null) && (!this.workspaceEntries.contains(entry))) {
            this.workspaceEntries.add(entry);
        }
        // The listener captures this call's groupPosition, so a recycled row gets a new listener
        // each time it is bound.
        binder.setTriggeredIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                AlertExpandableAdapter.this.onItemClicked(groupPosition);
            }
        });
        View rootView = binder.rootView;
        this.applyRowColor(groupPosition, rootView);
        return rootView;
    }

    /**
     * Ids are list positions, which shift when the alert lists change or a filter is applied.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    @Override
    public boolean isEmpty()
    {
        if ((this.filteredAlerts.isEmpty() && !this.filtering) || this.loading) {
            return this.alerts.isEmpty();
        }
        return this.filteredAlerts.isEmpty();
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        if (this.alertType == Alert.AlertType.ACTIVE) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        if (this.alertType == Alert.AlertType.ACTIVE) {
            AlertRequest alertRequest = (AlertRequest) this.alerts.get(groupPosition);
            if ((this.filteredAlerts.size() > 0) && (!this.loading)) {
                if ((groupPosition <= this.filteredAlerts.size()) && (groupPosition >= 0)) {
                    AlertRequest filteredAlert = (AlertRequest) this.filteredAlerts.get(groupPosition);
                }
            }
        }
    }

    /**
     * For ACTIVE, TRIGGERED and DELETED alerts, shows the loading text while the matching
     * AlertManagerActivity field is not -1, and the type's empty text otherwise; the ACTIVE case
     * also clears the callback logger. An empty alerts list also clears filteredAlerts, and then
     * every registered observer is told that the data changed.
     */
    public void refresh()
    {
        if (this.emptyText != null) {
            switch (this.alertType) {
                case ACTIVE:
                    if (AlertManagerActivity.selectedTabIndex != -1) {
                        this.emptyText.setText(StringRes.loadingAlerts);
                    } else {
                        this.emptyText.setText(StringRes.noActiveAlerts);
                    }
                    AppEnvironment2.getInstance().getCallback().getLogger().clear();
                    break;
                case TRIGGERED:
                    if (AlertManagerActivity.triggeredRequestId != -1) {
                        this.emptyText.setText(StringRes.loadingAlerts);
                    } else {
                        this.emptyText.setText(StringRes.noTriggeredAlerts);
                    }
                    break;
                case DELETED:
                    if (AlertManagerActivity.deletedRequestId != -1) {
                        this.emptyText.setText(StringRes.loadingAlerts);
                    } else {
                        this.emptyText.setText(StringRes.noDeletedAlerts);
                    }
                    break;
                default:
                    break;
            }
        }
        if (this.alerts.isEmpty()) {
            this.filteredAlerts.clear();
        }
        this.getDataSetObservable().notifyChanged();
    }

    /**
     * AlertManager calls this after it has changed the alert lists: the rows are built again from
     * the lists as they are now.
     */
    public void collapseAllGroups()
    {
        refresh();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        this.getDataSetObservable().registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        this.getDataSetObservable().unregisterObserver(observer);
    }

    /**
     * Alternates row backgrounds by position: even positions, starting at 0, take the even-row
     * color and odd positions take the odd-row color. A null view is ignored.
     */
    public void applyRowColor(int n, View o) {
        if (o == null) {
            return;
        }
        if (n % 2 == 0) {
            o.setBackgroundColor(AppNavigation.getAppState().getEvenRowColor());
        } else {
            o.setBackgroundColor(AppNavigation.getAppState().getOddRowColor());
        }
    }
}
