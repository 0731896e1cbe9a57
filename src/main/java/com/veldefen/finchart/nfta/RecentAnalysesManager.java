/*
 * Drives a drop-down checklist of chart analyses for a trading analysis panel. showPopup fills the
 * list from buildItems, which merges analyses remembered per instrument, the panel's manually
 * loaded analyses and one row per cached timeframe. The click handler turns each tick or untick
 * into panel calls and updates the remembered state. showPopup sets listView and adapter and
 * dismissal clears them, and refreshItems rebuilds the rows on the UI thread only while a popup is
 * showing.
 */
package com.veldefen.finchart.nfta;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldefen.finchart.LineTradingAnalysis;
import com.veldefen.ui.views.CheckableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AnalysisDetail;
import unnamed.AnalysisUtils;
import unnamed.AppGlobals;
import unnamed.AppModule;
import unnamed.CheckableItemAdapter;
import unnamed.CheckableListAdapter;
import unnamed.LineTradingTimeFrame;
import unnamed.ResponseCache;
import unnamed.TradingAnalysisPanel;

public class RecentAnalysesManager {

    // representation of "similar" items. Doesn't take into account that two instances of RecentAnalysesManager might process same instrument.
    public Map<String,SelectionState> selectionStates = new HashMap<String,SelectionState>();

    /**
     * listView and adapter are non-null from showPopup until the popup is dismissed; refreshItems
     * takes a null listView to mean no popup is open.
     */
    public ListView listView;
    public CheckableItemAdapter adapter;

    public void showPopup(View view,final TradingAnalysisPanel panel) {

        Context context = view.getContext();

        final PopupWindow popup = new PopupWindow(context);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing both fields on dismiss makes a later refreshItems do nothing once the popup has
        // closed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                adapter=null;
                listView=null;
            }
        });

        this.listView = new ListView(context);
        listView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // do nothing - proper handling goes into another listener
            }
        });
        // Multiple-choice mode makes the list keep a check state for each row, which the click
        // handler reads back from the row view.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setBackgroundColor(AppModule.getThemeHost(context).getPresenter().getBackgroundColor());
        // The footer opens the panel's picker and closes this popup; it is added before
        // setAdapter, which older Android versions require for footer views.
        View actionFooter = CheckableListAdapter.createEmptyItemView(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.showPicker(context);
                popup.dismiss();
            }
        });
        listView.addFooterView(actionFooter);
        // This listener replaces the one set above, since a ListView keeps only one item click
        // listener.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalysisCheckableItem item = (AnalysisCheckableItem)parent.getItemAtPosition(position);
                AnalysisDetail detail = item.analysisDetail;
                if (detail==null) { // timeframe choice
                    // The ListView has already flipped the row's check state when this runs, so
                    // isChecked gives the state the user just chose.
                    Checkable checkable = (Checkable)view;
                    if (checkable.isChecked()) {
                        // Ticking a timeframe remembers it for this instrument and asks the panel
                        // to load that timeframe's analyses.
                        RecentAnalysesManager.selectionStateOf(RecentAnalysesManager.this,panel.getInstrumentKey()).addTimeframe(item.timeframe);
                        panel.loadAnalysis(item.timeframe);
                    } else {
                        // Unticking removes each auto-updating analysis whose detail carries this
                        // timeframe code, then forgets the timeframe and cancels its pending
                        // request.
                        for (LineTradingAnalysis analysis: panel.getAnalyses()) {
                            if (analysis.getAutoUpdate()) {
                                if (analysis.getAnalysisDetail().getNewsId().getTfCode()==item.timeframe) {
                                    panel.removeAnalysis(new LineTradingTimeFrame(analysis));
                                }
                            }
                        }
                        RecentAnalysesManager.selectionStateOf(RecentAnalysesManager.this,panel.getInstrumentKey()).removeTimeframe(item.timeframe);
                        panel.cancelRequest(item.timeframe);
                    }
                } else {
                    Checkable checkable = (Checkable)view;
                    if (checkable.isChecked()) {
                        panel.toggleAnalysis(detail);
                    } else {
                        // A throwaway line carrying only the detail is enough to name the
                        // analysis, because LineTradingAnalysis equality looks at the detail
                        // alone.
                        LineTradingAnalysis analysis = new LineTradingAnalysis();
                        analysis.setAnalysisDetail(detail);
                        panel.removeAnalysis(new LineTradingTimeFrame(analysis));
                    }
                }
            }
        });

        AppModule.styleListView(listView,AppGlobals.getAppInstance().getPresenter());

        List<CheckableItem> items = buildItems(panel,context);
        CheckableItemAdapter adapter = new CheckableItemAdapter(context, items);
        listView.setAdapter(adapter);
        // Width is set to the widest measured row, capped at the screen width by
        // measureContentWidth.
        popup.setWidth(measureContentWidth(adapter, context));


        // There is no header, so item index i is row i and the footer comes after all items.
        for (int i=0;i<items.size();i++) {
            if (items.get(i).isChecked) {
                listView.setItemChecked(i,true);
            }
        }

        this.adapter = adapter;

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it, which then
        // runs the dismiss listener.
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setContentView(listView);

        popup.showAsDropDown(view);


    }

    // width of the widest item, measured one by one
    public final int measureContentWidth(ListAdapter listAdapter,Context context) {
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final ListAdapter adapter = listAdapter;
        // UNSPECIFIED specs let each row report its natural width; the 0 size is ignored in this
        // mode.
        final int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        // For rows measuring 180, 420 and 260 pixels the loop keeps 420, and on a display 360
        // pixels wide the cap below lowers that to 360.
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // The previous view is reused as convertView while the view type stays the same and is
            // dropped when the type changes, because an adapter may only recycle views of a
            // matching type.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        // prevent from it exceeding display width
        if (context.getResources().getDisplayMetrics().widthPixels<maxWidth) {
            maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        // An empty adapter gives 0.
        return maxWidth;
    }


    public void refreshItems(final int state,final TradingAnalysisPanel panel) {
        if (listView==null) {
            return;
        }
        // Posting runs the rebuild on the list's UI thread, so callers on other threads can
        // trigger it.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (listView==null) return; // could occur because of race condition

                View view = listView;
                Context context = view.getContext();
                List<CheckableItem> items = collectItemsFor(RecentAnalysesManager.this,panel,context);

                getAdapter(RecentAnalysesManager.this).setItems(items);
                // Old ticks are cleared first because the rebuilt list may be shorter or ordered
                // differently, and stale positions would otherwise stay checked.
                listView.clearChoices();

                for (int i=0;i<items.size();i++) {
                    if (items.get(i).isChecked) {
                        listView.setItemChecked(i,true); // for current
                    }
                }
            }

        });
    }


    /**
     * Records the detail for the panel's instrument, so later popups list it even after it leaves
     * the panel.
     */
    public void selectAnalysis(TradingAnalysisPanel panel,AnalysisDetail detail) {
        selectionStateOf(this,panel.getInstrumentKey()).addAnalysis(detail);
    }

    /**
     * Rows come in three groups: stored analyses, then manual panel analyses not yet listed, then
     * timeframe rows. Example: stored {A}, the panel showing A and B manually, and timeframe 60
     * cached but not requested gives A ticked, B ticked, then a "Show last" row for 60 that is
     * unticked.
     */
    public final List buildItems(TradingAnalysisPanel panel,Context context) {
        List<CheckableItem> items = new ArrayList<CheckableItem>();

        SelectionState state = getSelectionState(panel.getInstrumentKey());
        for (AnalysisDetail detail: state.analysisDetails) {
            // A stored analysis is ticked only while the panel still shows a line with an equal
            // detail.
            items.add(new AnalysisCheckableItem(detail,isAnalysisSelected(detail,panel)));
        }

        for (LineTradingAnalysis analysis: panel.getAnalyses()) {
            // Auto-updating lines are skipped here because their timeframe row stands for them.
            if (!analysis.getAutoUpdate()) {
                // contains works because row equality ignores text and check state and compares
                // only detail and timeframe, so analyses already listed from the stored set are
                // skipped.
                if (!items.contains(new AnalysisCheckableItem(analysis.getAnalysisDetail(),true))) {
                    items.add(new AnalysisCheckableItem(analysis.getAnalysisDetail(),true));
                    // Storing the detail keeps it in later lists after it is removed from the
                    // panel, where it then shows unticked.
                    state.addAnalysis(analysis.getAnalysisDetail());
                }
            }
        }

        ResponseCache cache = panel.nftaClient.getConnection().getSubscriptionManager();
        // Only timeframes with a cache entry for this instrument get a row, and the row is ticked
        // when the panel has that period requested.
        for (int timeframe:panel.periods) {
            if (cache.containsEntry(panel.getInstrumentKey(),timeframe)) {
                if (panel.isPeriodRequested(timeframe)) {
                    items.add(new AnalysisCheckableItem(timeframe,"Show last "+AnalysisUtils.getAnalysisLabel(context,timeframe,true) ,true));
                } else {
                    items.add(new AnalysisCheckableItem(timeframe,"Show last "+AnalysisUtils.getAnalysisLabel(context,timeframe,true) ,false));
                }
            }
        }

        return items;
    }

    public static List<CheckableItem> collectItemsFor(RecentAnalysesManager manager,TradingAnalysisPanel panel,Context context) {
        return manager.buildItems(panel,context);
    }

    /**
     * Static accessors for listView and adapter; they return null while no popup is open.
     */
    public static CheckableItemAdapter getAdapter(RecentAnalysesManager recentAnalysesManager) {
        return recentAnalysesManager.adapter;
    }

    public static ListView getListView(RecentAnalysesManager recentAnalysesManager) {
        return recentAnalysesManager.listView;
    }

    public static void setAdapter(RecentAnalysesManager recentAnalysesManager, CheckableItemAdapter adapter) {
        recentAnalysesManager.adapter=adapter;
    }

    public static void setListView(RecentAnalysesManager recentAnalysesManager, ListView listView) {
        recentAnalysesManager.listView = listView;
    }

    public final boolean isAnalysisSelected(AnalysisDetail detail,TradingAnalysisPanel panel) {
        for (LineTradingAnalysis analysis: panel.getAnalyses()) {
            if (analysis.getAnalysisDetail().equals(detail)) {
                return true;
            }
        }
        return false;
    }

    public static SelectionState selectionStateOf(RecentAnalysesManager recentAnalysesManager,String instrument) {
        return recentAnalysesManager.getSelectionState(instrument);
    }

    /**
     * Never returns null: a missing instrument gets an empty SelectionState that stays in the map,
     * so each instrument key keeps one shared state.
     */
    public final SelectionState getSelectionState(String instrument) {
        SelectionState state = selectionStates.get(instrument);
        if (state==null) {
            selectionStates.put(instrument,(state = new SelectionState()));
        }
        return state;
    }

    public static class AnalysisCheckableItem extends CheckableItem {

        AnalysisDetail analysisDetail; // null in case if it is auto timeframe choice
        int timeframe = -1; // -1 in case if it is usual analysis

        public AnalysisCheckableItem(AnalysisDetail detail,boolean isChecked) {
            // Row text comes from the detail's news headline, so this constructor needs a non-null
            // detail.
            super(detail.getNewsHeadline().getHeadline(),isChecked);
            analysisDetail = detail;
        }

        public AnalysisCheckableItem(int timeframe,String text,boolean isChecked) {
            super(text,isChecked);
            this.timeframe = timeframe;
        }

        @Override
        public boolean equals(Object o) {
            if (this==o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AnalysisCheckableItem that = (AnalysisCheckableItem) o;

            // Text and check state are left out, so a ticked row and an unticked row for the same
            // analysis are equal.
            if (timeframe!=that.timeframe) return false;

            if (analysisDetail!=null ? !analysisDetail.equals(that.analysisDetail) : that.analysisDetail != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = analysisDetail!=null?analysisDetail.hashCode():0;
            // Mixes the same two fields as equals: an analysis row with detail hash h gives 31*h -
            // 1, and a timeframe row for 60 gives 60.
            result = 31*result+timeframe;
            return result;
        }
    }

    public static class SelectionState {

        /**
         * A set, so recording the same detail twice keeps one entry by AnalysisDetail equality.
         */
        public Set<AnalysisDetail> analysisDetails = new HashSet<AnalysisDetail>();
        /**
         * A list, so the same timeframe can be added more than once.
         */
        public List<Integer> timeframes = new ArrayList<Integer>();

        public void addTimeframe(int timeframe) {
            timeframes.add(timeframe);
        }

        public void addAnalysis(AnalysisDetail detail) {
            analysisDetails.add(detail);
        }

        public void removeTimeframe(int timeframe) {
            // The Integer cast selects remove(Object) instead of remove(int index), so the first
            // equal value is removed: [60, 60] becomes [60], and an absent value leaves the list
            // unchanged.
            timeframes.remove((Integer)timeframe);
        }


    }


}
