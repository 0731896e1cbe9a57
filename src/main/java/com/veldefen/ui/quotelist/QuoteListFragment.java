/*
 * Shows a workspace's instruments as a scrolling quote list with a column table kept in step
 * beside it, plus a side bar of first-letter sections for quick jumps. createContentView drives
 * setup: setupViews finds and wires the views and picks the row layout, setupAdapter installs the
 * adapter that the subclass builds, and refreshContent loads the workspace and selects a row. The
 * selected row lives in selectedIndex and reaches the adapter through setSelectedIndex only while
 * listEnabled is true. Event-bus flags gathered in pendingUpdates between onAttach and onDetach
 * are acted on and cleared in onResume. Panel collapse or expand requested while the fragment is
 * not resumed waits in pendingRunnable.
 */
package com.veldefen.ui.quotelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.InstrumentInfoStatus;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.statistics.StatisticsQuotelistType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.user.EntitlementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AccountRecord;
import unnamed.BaseTradingSession;
import unnamed.AppEventBus;
import unnamed.FlagSet;
import unnamed.WorkspaceDTO;
import unnamed.ChartStyle;
import unnamed.DeviceUtils;
import unnamed.InputDialog;
import unnamed.ThemedAlertDialog;
import unnamed.ActivityLauncher;
import unnamed.MenuItemModel;
import unnamed.GridPopup;
import unnamed.Placeholders;
import unnamed.AccountPreferences;
import unnamed.UserWorkspaceStore;
import unnamed.ItemLookup;
import unnamed.WorkspaceCollection;
import unnamed.Quote2;
import unnamed.RequestCodes;
import unnamed.ResourceIds4;
import unnamed.ResumeAware;
import unnamed.StringIds2;
import unnamed.StringUtils3;
import unnamed.QuickActionPopup;
import unnamed.ThemeAttrs;
import unnamed.ThemeManager;
import unnamed.UpgradeDialog;
import unnamed.ViewIds;
import unnamed.WorkspaceList;
import unnamed.WorkspaceModel;
import unnamed.WorkspaceQuotesLoader;

/**
 * Subclasses supply the adapter, the saved-state bundle, the launch intent, the reaction to a
 * tapped row and the other abstract hooks; the hosting activity must implement QuoteListCallback,
 * which onAttach enforces.
 */
public abstract class QuoteListFragment extends ExpandableFragment
        implements GridPopup.ItemProvider, ResumeAware {


    /**
     * Set by showItemMenu and dismissed by each of its entries; openAlertManager dismisses it with
     * no null check, so the menu must have been shown first.
     */
    public QuickActionPopup popupMenu;


    /**
     * Packs the launch options into a Bundle under fixed keys; workspace must be non-null because
     * its code is read, while the trading keys are written only when an account is given.
     */
    public static Bundle createArguments(boolean showAb, WorkspaceDTO workspace, int selectedPosition, int numberOfColumns,
                                         VeldeFenTradingAccount tradingAccount, boolean isOpen) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ACTION_BAR, showAb);
        args.putString(ARG_WORKSPACE_ID, workspace.getCode());
        args.putInt("selectedItemPosition", selectedPosition);
        args.putInt(ARG_NUMBER_OF_COLUMNS, numberOfColumns);
        args.putBoolean("isOpen", isOpen);
        if (tradingAccount != null) {
            args.putString(ARG_TRADING_PROVIDER_USERNAME, tradingAccount.getTradingUsername());
            args.putString(ARG_TRADING_PROVIDER_ID, tradingAccount.getProviderId());
        }
        return args;
    }

    /**
     * Leaves workspace null and initialized false, so the creator must set workspace and then call
     * initFragment before the list is built.
     */
    public QuoteListFragment() {

    }

    /**
     * getSaveStateBundle is a subclass override; it runs here before the subclass constructor
     * body, so it can rely only on fields assigned above it, such as workspace.
     */
    public QuoteListFragment(Workspace workspace, int position, ExpandState expandState) {
        super(expandState);
        this.workspace = workspace;
        this.initialized = true;
        addArguments(getSaveStateBundle());
    }

    /**
     * The steps the full constructor takes, for a list made with the no-argument constructor.
     */
    public final void initFragment() {
        // workspace must already be set, since getSaveStateBundle builds the arguments from the
        // current state.
        this.initialized = true;
        addArguments(getSaveStateBundle());
    }

    /**
     * The activity receives edit requests, selections and deselections through this interface;
     * callback is null outside the attach-to-detach window.
     */
    public interface QuoteListCallback {

        void onEditRequested(QuoteListFragment quoteListFragment);

        void onItemSelected(Quote2 currentCell, int rowIndex, QuoteListFragment fragment);

        void onItemDeselected(Quote2 prevCell);
    }

    /**
     * Stored through setListener for subclasses to notify.
     */
    public interface ListVisibilityListener {
        void onVisibilityChanged(boolean isEnabled);
    }

    /**
     * Written by createArguments and again by hideActionBar when the action bar is not yet
     * available.
     */
    private final static String ARG_SHOW_ACTION_BAR = "showAb";
    public boolean showActionBar = true;

    private final static String ARG_WORKSPACE_ID = "quoteListCode";
    private final static String ARG_NUMBER_OF_COLUMNS = "numberOfColumns";

    public final static String ARG_TRADING_PROVIDER_USERNAME = "tradingProviderUsername";
    public final static String ARG_TRADING_PROVIDER_ID = "tradingProviderId";

    /**
     * Dereferenced without null checks by most methods, so it must be set before the view is
     * created.
     */
    public Workspace workspace;

    public View emptyView;

    public WorkspaceQuotesLoader listState;

    public QuotesListView listView;

    public QuotesTableLayout tableLayout;

    public QuotesListPanel listPanel;

    /**
     * Assigned in onAttach from the activity and cleared in onDetach.
     */
    public QuoteListCallback callback;

    /**
     * Row layout resource picked by getLayoutForDisplayMode; setupViews sets it before
     * setupAdapter passes it to createAdapter.
     */
    public int layoutId;

    /**
     * Handed to every adapter that createAdapter builds.
     */
    public Handler handler;

    /**
     * While false, the adapter is told that no row is selected, but selectedIndex keeps its value
     * so that enabling restores the highlight.
     */
    public boolean listEnabled;

    /**
     * Flags raised on the event bus between resumes; onResume reads them under a lock on this same
     * object and then clears them.
     */
    public FlagSet pendingUpdates;

    /**
     * Collapsed width of 117 dp in pixels; for example, a density of 2 gives 234 px.
     */
    public int collapsedWidth = (int) (117 * AbstractBaseApplication.density);

    /**
     * Parent width saved on the first collapse; 0 means it has not been saved yet, so later
     * collapses keep the first value.
     */
    public int originalWidth = 0;

    public boolean expanded = true;

    public ListVisibilityListener listener;

    /**
     * Index of the selected row in the adapter; -1 means none.
     */
    public int selectedIndex = -1;

    public boolean initialized;

    /**
     * Requests a collapse once the views exist; setupViews and setupAdapter each perform it and
     * clear the flag, so it happens once.
     */
    public boolean pendingCollapse = false;

    /**
     * Holds a single deferred panel action; a newer request replaces an older one, onPause drops
     * it, and onResume runs it once.
     */
    public Runnable pendingRunnable;

    /**
     * True when the "show_instrument_as" preference equals "1"; it picks instrument names rather
     * than symbols for the header and rows.
     */
    public boolean displayNameMode;

    /**
     * List scroll state restored once by a runnable that setSelectedIndex posts, then set back to
     * null.
     */
    public Parcelable savedListState;

    /**
     * emptyView must exist, which setupViews ensures only when the layout contains the empty-view
     * stub.
     */
    public final void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    public final void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Run by the confirm button of showActionDialog before the dialog is dismissed.
     */
    public abstract void onConfirmedAction();

    /**
     * Run by the confirm button of showResetDialog, after the filter is re-enabled and before the
     * workspace is reloaded into the adapter.
     */
    public abstract void onResetRequested();

    public abstract boolean isSortingEnabled();

    @Override
    public void onDisplayModeChanged(Workspace.DisplayMode displayMode) {
        workspace.setDisplayMode(displayMode);
        if (listView == null || listView.getQuotesAdapter() == null) {
            return;
        }
        WorkspaceDTO zt = workspace.getBasicWorkspace();

        // Pick layout according to:
        // 1. Workspace.DisplayMode (if specified)
        // 2. Workspace type
        layoutId = getLayoutForDisplayMode();

        QuoteAdapter adapter = createAdapter(handler, zt, layoutId, this, true);
        adapter.setActive(shouldShowPrices());
        listView.setAdapter(adapter);
        listView.attachAdapter(adapter);

        // refreshContent resets the table and reloads the workspace into the new adapter, and then
        // only the rows on screen are scheduled for a refresh.
        refreshContent();
        listView.getQuotesAdapter().scheduleVisibleRefresh();
    }

    /**
     * True for an index workspace whose target id is -1; onActivityCreated then adds the scroll
     * gesture detector instead of hiding the section bar.
     */
    public boolean isPlaceholderMode() {
        return workspace.getBasicWorkspace().isIndexWorkspace() && workspace.getBasicWorkspace().getTargetId() == -1;
    }

    /**
     * Gives subclasses an opportunity to do actions once the callback has been attached.
     */
    public abstract void onCallbackAttached();

    /**
     * Called with false on expand and when onResume finds nothing changed, and with true after
     * onResume re-lays the table rows.
     */
    public abstract void setProgressVisible(boolean visible);

    public abstract void setFilterEnabled(boolean enable);

    public abstract void onColumnRangeChanged(short lo, short hi);

    public void onListScrolled(int newItemCount) {

    }

    /**
     * Fed by the scroll listener that setupAdapter installs; does nothing by default.
     */
    public void onListScrollStateChanged(int scrollState) {

    }

    /**
     * Loads the workspace's entries into the current adapter; listView and its adapter must
     * already exist.
     */
    public void applyWorkspace() {
        listView.getQuotesAdapter().loadWorkspace(workspace);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds4.quoteListFragment,
                container, false);
        view.setBackgroundColor(getApp().getChartStyle().getBackgroundColor());

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });

        setupViews(view);
        setupAdapter();
        // The preference default comes from a string resource; any stored value other than "1"
        // selects symbols.
        String displayModePreference = new AccountPreferences(getContext(), getComponent().getSettings()).getPrefs()
                .getString("show_instrument_as", getContext().getString(StringIds2.showInstrumentAsDefault));
        displayNameMode = displayModePreference.equals("1");
        setDisplayNameMode(displayNameMode);

        // The empty view is hidden first, and the adapter then decides through ensureEmptyView
        // whether it should show.
        hideEmptyView();
        listView.getQuotesAdapter().ensureEmptyView();
        refreshContent();
        // Sets the action bar title on tablets.
        showQuoteListError();

        setActionItems(getItems());

        View s = createFooterView();
        if (s != null) {
            actionBar.removeCustomView(s);
        }

        return view;
    }

    public abstract QuoteAdapter createAdapter(Handler handler,
                                                    WorkspaceDTO zt,
                                                    int layoutId,
                                                    QuoteListFragment fragment,
                                                    boolean customSpinner);

    /**
     * An explicit display mode wins: Basic gives the basic row, Table gives the table row, and any
     * other mode keeps the default. With no mode, index, user, watchlist and a workspace coded "My
     * List" (any case) use the basic row, and all others use the default.
     */
    public int getLayoutForDisplayMode() {
        int layoutId = ResourceIds4.quoteItemDefault;
        Workspace.DisplayMode mode = workspace.getDisplayMode();

        if (mode != null) {
            if (mode == Workspace.DisplayMode.Basic) {
                layoutId = ResourceIds4.quoteItemBasic;
            } else if (mode == Workspace.DisplayMode.Table) {
                layoutId = ResourceIds4.quoteItemTable;
            }
        } else if (getBasicWorkspaceOf().isIndexWorkspace()
                || getBasicWorkspaceOf().isUserWorkspace()
                || getBasicWorkspaceOf().getCode().equalsIgnoreCase("My List")
                || workspace.getBasicWorkspace().isWatchlist()) {
            layoutId = ResourceIds4.quoteItemBasic;
        }
        return layoutId;
    }

    public abstract void onFullRefresh();

    public abstract Bundle getSaveStateBundle();

    public void notifyListChanged() {
        listView.getQuotesAdapter().notifyDataSetChanged();
    }

    /**
     * Subclasses can override this; the result decides whether the adapter is active when it is
     * built and when the panel expands.
     */
    public boolean shouldShowPrices() {
        return true;
    }

    /**
     * The instrument count comes from the adapter's rows, not the entry list, and at most the
     * first seven entries are sent, under keys Instrument0 to Instrument6 as "symbol|market"; with
     * 10 entries only seven are sent, and with none only name, count and type are sent.
     */
    public void reportQuoteListStatistics(StatisticsQuotelistType type) {
        HashMap<String, String> data = new HashMap<>();

        data.put("name", workspace.getTag());

        WorkspaceCollection entries = workspace.getEntries();

        final int count = listView.getQuotesAdapter().getCount();
        data.put("instr_count", Integer.toString(count));
        data.put("type", type.getValue());

        if (entries != null) {
            Iterator iterator = entries.getMainList().iterator();
            for (int i = 0; iterator.hasNext() && i < 7; i++) {
                WorkspaceInstrument entry = (WorkspaceInstrument) iterator.next();
                data.put("Instrument" + i, entry.getSymbol() + "|" + entry.getMarket());
            }
        }

        getApp();
        AbstractBaseApplication.sendAnalyticsEvent("quote_list", data);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns at once if already collapsed. It shrinks the parent container to collapsedWidth,
     * turns off the filter and the adapter's active, trade and alternate-name modes, and hides the
     * panel while keeping its space.
     */
    private void collapsePanel() {
        if (!expanded) {
            return;
        }
        expanded = false;
        if (originalWidth == 0) {
            originalWidth = ((View) getView().getParent()).getLayoutParams().width;
        }
        ((View) getView().getParent()).getLayoutParams().width = collapsedWidth;
        resetActionBarFlags();
        setFilterEnabled(false);

        getListView().getQuotesAdapter().setActive(false);
        getListView().getQuotesAdapter().setTradeMode(false);
        getListView().getQuotesAdapter().setAltNameMode(false);

        if (listPanel != null) {
            listPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns at once if already expanded, so originalWidth was saved by an earlier collapse. It
     * restores that width, sets the adapter's active mode from shouldShowPrices, turns on trade
     * and alternate-name modes, hides the progress and calls onPanelShown.
     */
    public final void expandPanel() {
        if (expanded) {
            return;
        }
        expanded = true;
        ((View) getView().getParent()).getLayoutParams().width = originalWidth;
        setActionBarNormalFlags();
        getListView().getQuotesAdapter().setActive(shouldShowPrices());
        getListView().getQuotesAdapter().setTradeMode(true);
        getListView().getQuotesAdapter().setAltNameMode(true);
        setProgressVisible(false);
        onPanelShown();
        if (listPanel != null) {
            listPanel.setVisibility(View.VISIBLE);
        }
    }

    public final QuotesTableLayout getTableLayout() {
        return tableLayout;
    }

    public QuotesListPanel getListPanel() {
        return listPanel;
    }

    /**
     * The immediate refreshSelection(-1) clears the highlight at once. The posted runnable runs
     * later on the list's queue, after the caller has finished, and selects row 0 and notifies the
     * activity only when it has a details container and the adapter has rows.
     */
    public void selectFirstItem() {
        selectedIndex = -1;
        if (callback != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    QuoteAdapter adapter = listView.getQuotesAdapter();
                    Activity activity = getActivity();
                    if (activity != null) {
                        View layout = activity.findViewById(ViewIds.detailsContainer);
                        if (layout != null && adapter.getCount() > 0) {
                            refreshSelection(0);
                            setActionItems(getItems());
                            // refreshSelection(0) has just set selectedIndex to 0, so this is the
                            // first row.
                            Quote2 selectedCell = adapter.getItem(selectedIndex);
                            callback.onItemSelected(selectedCell, selectedIndex, QuoteListFragment.this);
                        }
                    }
                }
            });
        }
        refreshSelection(selectedIndex);
    }

    /**
     * The positive button rejects only an empty string, so a name made of spaces is accepted. A
     * valid name is applied in this order: the workspace name, the stored "last_tab_id", event
     * 512, the provider tab rename, and the saved workspaces. Any exception is logged and not
     * rethrown.
     */
    public void showRenameDialog(String dialogTitle, final String errorMsg) {

        final BaseTradingSession session = getApp().getCurrentSession();
        final WorkspaceModel model = session.getAppConfig();
        final InputDialog input = new InputDialog(getActivity());
        input.setHint(dialogTitle);
        input.setTitle(AbstractBaseApplication.resources.getString(StringIds2.renameTitle, 10));
        input.setInputText(workspace.getTag());

        input.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds2.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AbstractBaseApplication application = getApp();
                try {
                    final InputDialog setInput = (InputDialog) dialog;
                    String newWorkspaceName = setInput.getValue();
                    if (newWorkspaceName.length() == 0) {
                        Toast.makeText(getActivity(), errorMsg,
                                Toast.LENGTH_LONG).show();
                    } else {

                        final Context context = application.getApplicationContext();
                        // Read before setName so that renameTab gets the title from before the
                        // rename.
                        final String oldTitle = workspace.getTitle();
                        workspace.getBasicWorkspace().setName(newWorkspaceName);
                        UserWorkspaceStore.getUserPreferences(getContext(), session.getSettings())
                                .edit()
                                .putString("last_tab_id", newWorkspaceName)
                                .commit();

                        // 512: the list title has to be refreshed on resume
                        AppEventBus.getInstance().fire(512);
                        session.getProviderRegistry().renameTab(oldTitle, newWorkspaceName,
                                application.getExecutor(), context);

                        // The list's quotes are stored under its name: written again under the new one.
                        new UserWorkspaceStore(context, session.getSettings()).saveWorkspaces(
                                model, true, application.getSubscriptionManager());

                    }
                } catch (Exception e) {
                    application.logError("Exception while renaming the workspace.", e);
                }
            }
        });
        // The neutral button has an empty listener, so it only closes the dialog.
        input.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringIds2.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        input.show();
    }

    /**
     * Confirm re-enables the filter, lets the subclass reset, reloads the workspace into the
     * adapter and then clears the table rows so they are rebuilt; decline only dismisses.
     */
    public void showResetDialog(String dialogTitle, String message) {
        final ThemedAlertDialog messageDialog = new ThemedAlertDialog(getActivity());
        messageDialog.setTitle(dialogTitle);
        messageDialog.setMessage(message);
        messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(StringIds2.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFilterEnabled(true);
                onResetRequested();
                applyWorkspace();
                clearListViews();
                dialog.dismiss();
            }

        });
        messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(StringIds2.decline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * Confirm runs the subclass action and then dismisses; decline only dismisses.
     */
    public void showActionDialog(String title, String message) {
        final ThemedAlertDialog messageDialog = new ThemedAlertDialog(getActivity());
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(StringIds2.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmedAction();
                dialog.dismiss();
            }

        });
        messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(StringIds2.decline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
    }


    public QuotesListView getListView() {
        return listView;
    }


    /**
     * Each entry is {label, first row, end row}, built by buildSectionIndex; touchX and touchY are
     * the section-bar touch point, which PanelScrollListener moves by scroll deltas;
     * sectionBarHeight is in pixels.
     */
    public ArrayList<Object[]> sectionIndex;
    public GestureDetector gestureDetector;
    public float touchX, touchY;
    public int sectionBarHeight;
    public int sectionCount;
    public boolean hasIndexHeader = false;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPlaceholderMode()) {
            gestureDetector = new GestureDetector(getActivity(), new PanelScrollListener());
        } else {
            View layout = getView().findViewById(ViewIds.sectionBar);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null status counts as allowed; only the NotAllowed status code blocks the instrument.
     */
    public final boolean isInstrumentAllowed(InstrumentInfoStatus statusDetail) {

        boolean isAllowed = (null == statusDetail || statusDetail.getStatusCode() != InstrumentInfoStatus.StatusCode.NotAllowed);
        return isAllowed;
    }

    /**
     * onScroll reports the distance moved since the last event as old position minus new, so
     * subtracting it makes the stored point follow the finger; for example, touchY 100 with
     * distanceY 10 gives 90. Jumps are tried only while both coordinates are non-negative, and a
     * point beyond the last section is ignored.
     */
    public class PanelScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            touchX -= distanceX;
            touchY -= distanceY;
            if (touchX >= 0 && touchY >= 0) {
                try {
                    scrollToTouchedSection();
                } catch (IndexOutOfBoundsException iex) {
                    // touch is outside the section range
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Both bar colours are the theme accent: alpha 128 at rest and after release, and alpha 255
     * while pressed. Nothing is drawn for an empty entry list or a workspace with a positive
     * target id.
     */
    public void updateSectionIndexBar(int listSize) {
        float[] hsv = new float[3];
        Color.colorToHSV(ThemeManager.getTheme().getAccentColor(), hsv);
        final int BAR_TOUCH_COLOR = Color.HSVToColor(128, hsv);
        final int BAR_BACKGROUND_COLOR = Color.HSVToColor(255, hsv);

        if (workspace.getEntries().getMainList().isEmpty() || workspace.getBasicWorkspace().getTargetId() > 0) {
            return;
        }
        if (getView() == null) {
            return;
        }
        LinearLayout sectionBar = ((LinearLayout) getView().findViewById(ViewIds.sectionBar));
        sectionBar.setBackgroundColor(BAR_TOUCH_COLOR);
        sectionBar.setVisibility(View.VISIBLE);
        // The height comes from the laid-out height, then the measured height, and finally a
        // forced measure bounded by the layout sizes; if it is still 0 or equals a MATCH_PARENT or
        // WRAP_CONTENT sentinel, the bar is left as it is.
        sectionBarHeight = sectionBar.getHeight();
        if (sectionBarHeight == 0)
            sectionBarHeight = sectionBar.getMeasuredHeight();
        if (sectionBarHeight == 0) {
            sectionBar.measure(
                    DeviceUtils.makeMeasureSpec(sectionBar.getLayoutParams().width, View.MeasureSpec.AT_MOST),
                    DeviceUtils.makeMeasureSpec(sectionBar.getLayoutParams().height, View.MeasureSpec.AT_MOST));
            sectionBarHeight = sectionBar.getMeasuredHeight();
        }
        if (sectionBarHeight == 0 || sectionBarHeight == ViewGroup.LayoutParams.MATCH_PARENT || sectionBarHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return;
        }
        sectionBar.removeAllViews();
        WorkspaceList list = workspace.getEntries().getMainList();
        sectionIndex = buildSectionIndex(list);

        sectionCount = sectionIndex.size();
        if (sectionCount == 0) return;
        // About one label fits per 15 dp. For example, a 600 px bar at density 2 fits
        // floor(600/30) = 20 labels. With 26 sections, halving gives 13, and step = 26/13 = 2, so
        // every second section is labelled. The division is between ints, so 27 sections also give
        // 13 and a step of 2.
        int desiredSectionCount = (int) Math.floor(sectionBarHeight / (15f * AbstractBaseApplication.density));
        // halve the number of shown sections until they fit into the bar
        int shownSectionCount = sectionCount;
        while (shownSectionCount > desiredSectionCount) {
            shownSectionCount /= 2;
        }
        double step = sectionCount / shownSectionCount;

        // i counts sections from 1 and reads entry i-1. With an index header, entry 0 is drawn
        // once as an HTML label and the loop starts at 2, so it is not drawn again.
        double i = 1;
        if (hasIndexHeader) {
            TextView header = new TextView(getActivity());
            header.setText(Html.fromHtml((String) sectionIndex.get(0)[0]));
            header.setGravity(Gravity.CENTER);
            header.setTextSize(AbstractBaseApplication.density * 3);
            header.setTextColor(ThemeManager.getTheme().getTextColor());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            header.setLayoutParams(params);
            sectionBar.addView(header);
            i = 2;
        }

        for (; i <= sectionCount; i += step) {
            String sectionTitle = sectionIndex.get((int) i - 1)[0].toString();
            TextView sectionView = new TextView(getActivity());
            sectionView.setText(sectionTitle);
            sectionView.setGravity(Gravity.CENTER);
            sectionView.setTextSize(AbstractBaseApplication.density * 4);
            sectionView.setTextColor(ThemeManager.getTheme().getTextColor());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            sectionView.setLayoutParams(params);
            sectionBar.addView(sectionView);
        }

        // Every event, including moves, updates the touch point and jumps to the section under it.
        // True is returned only while the point maps to a section, so an out-of-range touch stops
        // the gesture. Release also schedules a refresh of the visible rows.
        sectionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(BAR_BACKGROUND_COLOR);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(BAR_TOUCH_COLOR);
                        listView.getQuotesAdapter().scheduleVisibleRefresh();
                        break;
                    default:
                        break;
                }

                touchX = event.getX();
                touchY = event.getY();
                try {
                    scrollToTouchedSection();
                    return true;
                } catch (IndexOutOfBoundsException iex) {
                    return false;
                }
            }
        });
    }

    /**
     * The bar's height is split evenly over all sections, not just the labelled ones. For example,
     * 600 px and 26 sections give a step of about 23.08, so touchY 100 maps to index 4 and the
     * list jumps to that section's first row. A touch at or below the bar's height throws
     * IndexOutOfBoundsException, which the callers catch.
     */
    public final void scrollToTouchedSection() {
        double step = (double) sectionBarHeight / sectionCount;
        int index = (int) (touchY / step);
        Object[] section = sectionIndex.get(index);
        listView.setSelection((Integer) section[1]);
        listView.getQuotesAdapter().layoutTableRows(0, false);
    }

    /**
     * Builds the section index as entries of {label, first row, end row}. With favourites, a
     * leading star entry is added. With an index header (first instrument type 4, or an index
     * workspace with a non-zero index count), a leading "Idx" entry is added and scanning starts
     * after the index rows. Later entries group rows by the first character of the instrument
     * name, and rows with a blank name are skipped. A run's entry is appended when a row with
     * a different first character appears, and the last run is appended at the end of the list.
     */
    public final ArrayList<Object[]> buildSectionIndex(WorkspaceList list) {
        // An empty list gives an empty index, and updateSectionIndexBar then draws no labels.
        ArrayList<Object[]> sectionIndex = new ArrayList<Object[]>();
        if (list.isEmpty()) {
            return sectionIndex;
        }
        boolean hasFav = !StringUtils3.isBlank(workspace.getBasicWorkspace().getFavorites());
        String currentSection = null;
        int start;
        int i = 0;
        WorkspaceInstrument firstInstrument = (WorkspaceInstrument) list.getItem(0);
        int classType = firstInstrument.getInstrumentType();
        if (hasFav || classType == 4 || (workspace.getBasicWorkspace().isIndexWorkspace() && workspace.getBasicWorkspace().getIndexCount() != 0)) {
            String name = null;
            if (hasFav) {
                name = "\u2606";
            } else {
                name = "Idx";
                hasIndexHeader = true;
                // An index count of 0 here means the header came from a type-4 first instrument,
                // so the header covers one row; for example, a count of 3 gives {Idx, 0, 3} and
                // scanning starts at row 3.
                i = workspace.getBasicWorkspace().getIndexCount();
                if (i == 0) {
                    i = 1;
                }
            }
            sectionIndex.add(new Object[]{name, 0, i});
        } else {
            i = 0;
        }
        start = i;
        for (; i < list.getSize(); i++) {
            WorkspaceInstrument instrument = (WorkspaceInstrument) list.getItem(i);
            String title = instrument.getName();
            if (StringUtils3.isBlank(title)) {
                continue;
            }
            // Only the first UTF-16 char is compared, so it is case-sensitive and any uppercase
            // letter sorts before lowercase ones.
            title = title.substring(0, 1);
            if (currentSection == null) {
                currentSection = title;
            }
            // With favourites, a first letter lower than the current one marks the end of the
            // favourites block: the star entry's end row moves to i and all letter entries so far
            // are dropped. For example, names X, B, A, B give [☆,0,2], [A,2,3], [B,3,4].
            if (hasFav && title.charAt(0) < currentSection.charAt(0)) {
                Object[] section = sectionIndex.get(0);
                section[2] = i;
                sectionIndex.clear();
                sectionIndex.add(section);
            } else if (!currentSection.equals(title)) {
                sectionIndex.add(new Object[]{currentSection, start, i});
            } else {
                continue;
            }
            start = i;
            currentSection = title;
        }
        // currentSection is null only when every scanned name was blank, and then no letter entry
        // is added.
        if (currentSection != null) {
            sectionIndex.add(new Object[]{currentSection, start, list.getSize()});
        }

        return sectionIndex;
    }

    /**
     * The empty view is inflated only once, so the view is kept if this runs again. listView,
     * tableLayout and listPanel are wired to each other, and layoutId is set here for setupAdapter
     * to use. A collapse that was requested before the views existed is applied last.
     */
    public void setupViews(final View layout) {
        if (!showActionBar) {
            actionBar.hideCustomView();
        }
        final ViewStub emptyStub = (ViewStub) layout.findViewById(ViewIds.emptyStub);
        if (emptyStub != null) {
            if (emptyView == null) {
                emptyView = emptyStub.inflate();
            }
            hideEmptyView();
        }
        ChartStyle theme = ThemeManager.getTheme();

        listView = (QuotesListView) layout.findViewById(ViewIds.quotesList);
        listView.setCacheColorHint(theme.getBackgroundColor());
        listView.setTextFilterEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setFastScrollEnabled(false);
        listView.setDivider(new ColorDrawable(theme.getSeparatorColor()));
        listView.setDividerHeight((int) (1 * AbstractBaseApplication.density));

        TextView namePlaceholder = (TextView) layout.findViewById(ViewIds.nameHeader);

        // The header text colour is used only when the theme's axis-decimals text is non-empty;
        // otherwise the plain text colour is used.
        namePlaceholder.setTextColor(theme.getAxisDecimalsText().length() > 0 ? theme.getHeaderTextColor() : theme.getTextColor());
        namePlaceholder.setBackgroundColor(theme.getHeaderBackgroundColor());
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            namePlaceholder.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }

        if (DeviceUtils.isRtl()) {
            namePlaceholder.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            namePlaceholder.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        listView.setNameHeader(namePlaceholder);

        tableLayout = (QuotesTableLayout) layout.findViewById(ViewIds.quotesTable);
        tableLayout.setListView(listView);
        tableLayout.setHeaderRow((TableRow) layout.findViewById(ViewIds.headerRow));
        layout.findViewById(ViewIds.headerContainer).setBackgroundColor(theme.getHeaderBackgroundColor());

        listPanel = (QuotesListPanel) layout.findViewById(ViewIds.quotesPanel);
        listPanel.listView = listView;
        listPanel.tableLayout = tableLayout;

        listView.setPanel(listPanel);

        layoutId = getLayoutForDisplayMode();

        // A detached row returns false, so the long press is not used up. Any other row uses it up
        // even when no menu opens; the menu needs the alert component and an allowed instrument.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Quote2 cell = listView.getQuotesAdapter().getItem(position);
                if (cell.isDetached()) {
                    return false;
                }
                WorkspaceInstrument instrument = cell.getBasicQuote();
                if (getComponent().getInstruments().contains("com.veldefen.alert")
                        && isInstrumentAllowed(instrument.getStatus())) {
                    showItemMenu(view, position);
                }
                return true;
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // Taps on detached rows are ignored; any other tap goes to the subclass with its
                // position.
                Quote2 itemCell = listView.getQuotesAdapter().getItem(position);
                if (itemCell.isDetached()) {
                    return;
                }
                onInstrumentSelected(position);
            }
        });

        // The add button is wired only for trade-board (AccountRecord) and user workspaces.
        if (workspace != null && (workspace instanceof AccountRecord || workspace.getBasicWorkspace().isUserWorkspace())) {
            listView.setOnAddClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestAddInstruments();
                        }
                    }
            );
        }

        if (tableLayout != null && listView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tableLayout.getLayoutParams();

            listView.measure(-1, -1);
            // The table gets the list's measured height so that its rows take the same height as
            // the list.
            layoutParams.height = listView.getMeasuredHeight();
        }
        if (pendingCollapse) {
            collapsePanel();
            pendingCollapse = false;
        }
    }

    public abstract void onInstrumentSelected(int selectedIndex);

    /**
     * Needs callback, which is set only between onAttach and onDetach.
     */
    public void requestAddInstruments() {
        callback.onEditRequested(this);
    }

    /**
     * Passes post=true, so any saved scroll state is also restored.
     */
    public final void refreshSelection(int selection) {
        setSelectedIndex(selection, true);
    }

    public void setDisplayNameMode(boolean value) {
        // listView is used here before the null check below, so it must already exist; the header
        // switches between the name and symbol labels.
        TextView txtName = (TextView) ((View) listView.getParent()).findViewById(ViewIds.nameHeader);
        int txtRes = value ? StringIds2.instrumentName : StringIds2.instrumentSymbol;
        txtName.setText(getString(txtRes));
        if (listView != null && listView.getQuotesAdapter() != null) {
            listView.getQuotesAdapter().setAltNameMode(value);
            listView.getQuotesAdapter().notifyDataSetChanged();
        }
    }


    /**
     * Serves the GridPopup item provider with the action items of buildActionItems.
     */
    @Override
    public List<MenuItemModel> getItems() {
        return buildActionItems();
    }

    /**
     * Clears the table's laid-out flag before laying the columns out again for the workspace,
     * removes its row views, releases the adapter's rows and notifies the adapter so the rows are
     * rebuilt; unlike clearListViews, it assumes both views exist.
     */
    public final void resetTableLayout() {
        tableLayout.laidOut = false;
        tableLayout.layoutColumns(workspace);
        tableLayout.removeAllViews();

        QuoteAdapter adapter = listView.getQuotesAdapter();
        adapter.releaseRowViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false without clicking when position is at or beyond the adapter's row count.
     */
    public final boolean performItemClickAt(int position) {
        if (listView.getQuotesAdapter().getCount() > position) {
            listView.performItemClick(null, position, 0L);
            return true;
        }
        return false;
    }

    /**
     * This is the adapter's position, which setSelectedIndex sets to -1 while the list is
     * disabled, so it can differ from selectedIndex.
     */
    public final int getCurrentPosition() {
        if (listView != null && listView.getQuotesAdapter() != null) {
            return listView.getQuotesAdapter().getSelectedPosition();
        }
        return -1;
    }

    /**
     * Works only when the current activity's parent is an EditableTabActivity: it sets the search
     * text "Alert Manager" and refreshes the tabs.
     */
    public final void openAlertManager(View anchor) {
        popupMenu.dismiss();
        Activity main = ThemeManager.getCurrentActivity().getParent();

        if (main instanceof EditableTabActivity) {
            EditableTabActivity activity = (EditableTabActivity) main;
            ThemeManager.setSearchText("Alert Manager");

            activity.refreshTabs(false);
        }
    }

    public abstract Intent createLaunchIntent();

    /**
     * Does the same work as resetTableLayout but does nothing while either view is missing.
     */
    public final void clearListViews() {
        if (tableLayout != null && listView != null) {
            tableLayout.laidOut = false;
            tableLayout.layoutColumns(workspace);
            tableLayout.removeAllViews();

            QuoteAdapter adapter = listView.getQuotesAdapter();
            adapter.releaseRowViews();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The table is always reset, but a new row is selected only when none is selected.
     */
    public final void refreshAndSelect() {

        resetTableLayout();

        // If current selection is not set
        if (selectedIndex < 0) {
            selectFirstItem();
        }
    }

    /**
     * With no entries, only the table is reset. Otherwise the runnable posted by selectFirstItem
     * runs after this method returns, so it checks the adapter once applyWorkspace has loaded it.
     */
    public void refreshContent() {
        if (workspace.getEntries() == null) {
            resetTableLayout();
        } else {
            refreshAndSelect();
            applyWorkspace();
        }
    }

    /**
     * Returns false when the item is not in the adapter or its row is not on screen. The row view
     * is the table child when the columns fit, or the embedded view of the list row otherwise,
     * found by offset from the first visible position; for example, row 12 with the first visible
     * row at 8 is child 4.
     */
    public final boolean selectQuoteItem(Quote2 modifiedItem) {
        final QuoteAdapter adapter = listView.getQuotesAdapter();

        Integer rowIndexUpper = adapter.indexOfItem(modifiedItem);

        if (rowIndexUpper == null) {
            return false;
        }
        int rowIndex = rowIndexUpper;
        boolean updateSelection = false;

        WorkspaceInstrument cell = modifiedItem.getBasicQuote();

        QuoteRow row = null;
        if (tableLayout.getColumnsFit()) {
            row = (QuoteRow) tableLayout.getChildAt(rowIndex - listView.getFirstVisiblePosition());
        } else {
            View rowUpper = listView.getChildAt(rowIndex - listView.getFirstVisiblePosition());
            if (rowUpper != null) {
                QuoteAdapter.RowHolder holder = (QuoteAdapter.RowHolder) rowUpper.getTag();
                if (holder == null) {
                    return false;
                }
                row = holder.embeddedView;
            }
        }

        if (row == null) {
            return false;
        }

        WorkspaceDTO ws = workspace.getBasicWorkspace();

        ItemLookup lcell = modifiedItem.getSource();

        // The activity is told again that the item is selected only for a workspace with a
        // positive target id, when this row is the selected one and its name no longer matches the
        // source's label 25; in every other case it gets a deselect.
        if (ws.getTargetId() > 0
                && rowIndex != -1
                && selectedIndex == rowIndex
                && lcell != null
                && !cell
                .getName()
                .equals(
                        lcell.labelOf((short) 25))) {
            updateSelection = true;
        }

        // The adapter's data is updated before the row's text is redrawn from it.
        adapter.refreshRowData(rowIndex, modifiedItem);
        row.refreshCellText(workspace);

        if (callback != null) {
            if (updateSelection) {
                callback.onItemSelected(modifiedItem, rowIndex, this);
            } else {
                callback.onItemDeselected(modifiedItem);
            }
        }
        return true;
    }

    /**
     * Returns null when nothing is selected, the adapter is empty or the list is not built.
     */
    public final Quote2 getSelectedItem() {
        if (listView != null && listView.getQuotesAdapter() != null) {
            if (selectedIndex >= 0 && listView.getQuotesAdapter().getCount() > 0) {
                return listView.getQuotesAdapter().getItem(selectedIndex);
            }
        }
        return null;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The field is always updated, even before the list exists, so setupAdapter can apply it
     * later. While the list is disabled the adapter is given -1. A saved scroll state is restored
     * in a posted runnable, which checks the field again because an earlier posted runnable may
     * already have used it.
     */
    public final void setSelectedIndex(int selectedIndex, boolean post) {
        this.selectedIndex = selectedIndex;
        if (listView != null && listView.getQuotesAdapter() != null) {
            if (listEnabled) {
                listView.getQuotesAdapter().setSelectedPosition(this.selectedIndex);
                if (post && savedListState != null) {
                    Runnable updateRunnable = new Runnable() {

                        @Override
                        public void run() {
                            if (savedListState != null) {
                                listView.onRestoreInstanceState(savedListState);
                                savedListState = null;
                            }
                        }
                    };

                    listView.post(updateRunnable);
                }
            } else {
                listView.getQuotesAdapter().setSelectedPosition(-1);
            }
        }
    }

    public boolean isListEnabled() {
        return listEnabled;
    }

    /**
     * Re-applies the current index so that the adapter's highlight appears or disappears.
     */
    public void setListEnabled(boolean listEnabled) {
        this.listEnabled = listEnabled;
        refreshSelection(selectedIndex);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public final WorkspaceDTO getBasicWorkspaceOf() {
        return workspace.getBasicWorkspace();
    }

    public final void postToList(Runnable runnable) {
        listView.post(runnable);
    }

    /**
     * Nothing starts here: the launcher is handed to the application as pending navigation, with
     * the quote-list request code.
     */
    public final void startLaunchActivity() {
        Intent intent = createLaunchIntent();
        FragmentActivity activity = getActivity();
        getApp().setPendingNavigation(new ActivityLauncher(activity, intent, RequestCodes.quoteList, 0, false, false));
    }

    public abstract void onPanelShown();

    /**
     * The flag set is created and registered only when it is null; onDetach clears it, so each
     * attach registers once. An activity that does not implement QuoteListCallback throws
     * ClassCastException, and onCallbackAttached runs only once the callback is set.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingUpdates == null) {
            pendingUpdates = new FlagSet();
            AppEventBus.getInstance().addListener(pendingUpdates);
        }
        if (!(activity instanceof QuoteListCallback)) {
            throw new ClassCastException("The '" + activity.getClass().getName()
                    + "' activity class must implement the '"
                    + QuoteListCallback.class.getName() + "' interface.");
        }
        callback = (QuoteListCallback) activity;
        onCallbackAttached();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null && listView.getQuotesAdapter() != null) {
            listView.getQuotesAdapter().destroyAds();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        actionBar = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        AppEventBus.getInstance().removeListener(pendingUpdates);
        pendingUpdates = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(getSaveStateBundle());
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingRunnable = null;
        if (listView != null && listView.getQuotesAdapter() != null) {
            listView.getQuotesAdapter().pauseAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ThemeManager.setQuoteList(this);
        if (listView != null) {
            listView.setPaused(false);
        }
        if (listView != null && listView.getQuotesAdapter() != null) {
            listView.getQuotesAdapter().resumeAds();
        }
        boolean unchanged;

        synchronized (pendingUpdates) {
            try {
                // 512: the list was renamed
                if (pendingUpdates.intersects(512)) {
                    showQuoteListError();
                }
                if (!pendingUpdates.isBaseFlagSet() && !pendingUpdates.hasFlag2()) {
                    if (pendingUpdates.hasFlag4()) {
                        applyWorkspace();
                        selectFirstItem();
                        postToList(new Runnable() {
                            @Override
                            public void run() {
                                listView.getQuotesAdapter().layoutTableRows(0, true);
                                setProgressVisible(true);
                            }
                        });
                        unchanged = false;
                    } else {
                        unchanged = true;
                    }
                    if (pendingUpdates.hasFlag64()) {
                        clearListViews();
                    }
                } else {
                    onFullRefresh();
                    unchanged = false;
                }
            } finally {
                pendingUpdates.clear();
            }
        }
        if (unchanged) {
            setProgressVisible(false);
        }

        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
        if (listView != null && listView.getQuotesAdapter() != null) {
            listView.getQuotesAdapter().updateAlertIcons();
        }
    }

    @Override
    public void expandView(View view) {
        super.expandView(view);
        // The content is widened to the parent only when isChartExpanded() is true.
        if (isChartExpanded()) {
            getContentView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            setActionItems(getItems());
        }
    }

    @Override
    public final void collapseView(View view) {
        super.collapseView(view);
        setActionItems(getItems());
    }

    /**
     * Index workspaces get no items; every other workspace gets a single "edit list" item that
     * passes the launch intent to startLaunchActivity.
     */
    public List<MenuItemModel> buildActionItems() {
        List<MenuItemModel> items = new ArrayList<>();
        WorkspaceDTO data = workspace.getBasicWorkspace();
        if (data.isIndexWorkspace()) {
            return items;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLaunchActivity();
            }
        };
        String text = AbstractBaseApplication.resources.getString(StringIds2.editList);
        MenuItemModel item = new MenuItemModel(text, listener);
        items.add(item);
        return items;
    }

    public void setListener(ListVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * A spinner with the list-mode label first and the table-mode label second.
     */
    public View createFooterView() {
        return Placeholders.createQuoteSpinner(callback, workspace.getBasicWorkspace().getSpinnerSource(), this, getActivity(),
                getServices(), Arrays.asList(getString(StringIds2.listModeLabel), getString(StringIds2.tableModeLabel)));
    }

    /**
     * With no action bar, the request is stored in the field, which setupViews checks, and in the
     * arguments under the key createArguments uses; getArguments must therefore be non-null.
     */
    public void hideActionBar() {
        ActionBarDelegate bar = actionBar;
        if (bar != null) {
            bar.hideCustomView();
        } else {
            showActionBar = false;
            getArguments().putBoolean(ARG_SHOW_ACTION_BAR, false);
        }
    }


    /**
     * Runs on tablets only. The title comes from, in order: a non-blank alias, a string resource
     * named by the code, the default title for user workspaces or codes without a space, or a
     * resource named by the code's first word followed by the rest. For example, a code "Foo Bar"
     * with a "Foo" resource gives that text plus " Bar".
     */
    private void showQuoteListError() {
        if (AbstractBaseApplication.isTablet) {
            WorkspaceDTO basicWorkspace = workspace.getBasicWorkspace();
            if (!StringUtils3.isBlank(basicWorkspace.getAlias())) {
                actionBar.setTitle(basicWorkspace.getAlias());
            } else {
                int id = Placeholders.getStringResourceId(basicWorkspace.getCode(), getContext().getPackageName());
                if (id != 0) {
                    actionBar.setTitleResource(id);
                } else if (basicWorkspace.isUserWorkspace() || !basicWorkspace.getCode().contains(" ")) {
                    actionBar.setTitle(basicWorkspace.getDefaultTitle());
                } else {
                    id = Placeholders.getStringResourceId(workspace.getBasicWorkspace().getCode().substring(0, basicWorkspace.getCode().indexOf(' ')), getContext().getPackageName());
                    if (id != 0) {
                        actionBar.setTitle(getApp().getApplicationContext().getResources().getString(id)
                                + basicWorkspace.getCode().substring(basicWorkspace.getCode().indexOf(' '), basicWorkspace.getCode().length()));
                    } else {
                        // At this point the alias is null or blank, so a blank alias is shown as
                        // it is.
                        actionBar.setTitle(basicWorkspace.getAlias() != null ? basicWorkspace.getAlias() : basicWorkspace.getCode());
                    }
                }
            }
        }
    }

    /**
     * Shown by both alert entries of the item menu when alert placing is unavailable or the user
     * is in the trial group.
     */
    private void showAlertsUnavailableDialog() {
        BaseTradingSession session = getComponent();
        new UpgradeDialog(getActivity(), getServices(), session.getSettings()).show(
                getString(StringIds2.alertsUnavailableTitle), StringIds2.alertsUnavailableMessage,
                StringIds2.alertsUnavailableButton);
    }

    /**
     * Expands at once if resumed; otherwise the expand waits for the end of the next onResume and
     * replaces any earlier deferred action.
     */
    public void expandPanelOnResume() {
        if (isResumed()) {
            expandPanel();
        } else {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    expandPanel();
                }
            };
        }
    }

    /**
     * Collapses at once if resumed; otherwise the collapse waits for the end of the next onResume
     * and replaces any earlier deferred action.
     */
    public void collapsePanelOnResume() {
        if (isResumed()) {
            collapsePanel();
        } else {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    collapsePanel();
                }
            };
        }
    }

    public final void setSavedListState(Parcelable savedListState) {
        this.savedListState = savedListState;
    }

    /**
     * Watchlist, index and user workspaces pass true as the last createAdapter argument. The
     * scroll listener keeps the table in step with the list: a top row at -30 px with 10 px of top
     * padding scrolls the table to 40. The current selection is then applied, and a pending
     * collapse runs if setupViews did not already run it.
     */
    public final void setupAdapter() {

        final WorkspaceDTO zt = workspace.getBasicWorkspace();
        boolean group = zt.isWatchlist() || zt.isIndexWorkspace() || zt.isUserWorkspace();
        final QuoteAdapter adapter = createAdapter(handler, zt, layoutId, this, group);
        adapter.setActive(shouldShowPrices());
        listView.setAdapter(adapter);
        listView.attachAdapter(adapter);
        listView.headerOffset = listView.getPaddingTop();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onListScrollStateChanged(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (visibleItemCount <= 0) {
                    return;
                }
                View top = view.getChildAt(0);
                if (top != null) {
                    QuoteListFragment.this.tableLayout.scrollTo(0, -top.getTop() + listView.headerOffset);
                }
            }
        });

        refreshSelection(selectedIndex);

        if (pendingCollapse) {
            pendingCollapse = false;
            collapsePanel();
        }
    }

    /**
     * Does nothing without an activity. The popup is anchored to the row's rectangle in window
     * coordinates. Both alert entries look up the instrument when tapped, need the place-alert
     * component, a non-trial user and an alerts entitlement, and dismiss the popup in every
     * branch.
     */
    public final void showItemMenu(View view, final int position) {

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        final FragmentActivity activity = fragmentActivity;

        int[] viewLocation = new int[2];

        view.getLocationInWindow(viewLocation);
        Rect anchorRect = new Rect(viewLocation[0], viewLocation[1], viewLocation[0] + view.getWidth(), viewLocation[1]
                + view.getHeight());


        popupMenu = new QuickActionPopup(activity, view, anchorRect);


        popupMenu.addItem(getResources().getDrawable(ThemeAttrs.icAlerts), listView.getQuotesAdapter().getItem(position).getBasicQuote().getName() + " " + getResources().getString(StringIds2.alertsSuffix), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getComponent().getInstruments().contains("com.veldefen.alert.place_alert") && !getComponent().getSettings().isTrialGroup()) {
                    WorkspaceInstrument instrument = ((Quote2) listView.getQuotesAdapter().quoteList.getItem(position)).getBasicQuote();
                    if (!getComponent().getMarketData().getEntitlement(instrument, EntitlementType.alerts)) {
                        Toast.makeText(getContext(), StringIds2.alertsNotEntitled, Toast.LENGTH_LONG).show();
                        popupMenu.dismiss();
                        return;
                    }
                    ThemeManager.openAlertManager(activity, instrument, "com.veldefen.alert.FILTER_ALERT", getComponent().getStreamHandler());
                    popupMenu.dismiss();
                    return;
                }
                showAlertsUnavailableDialog();
                popupMenu.dismiss();
            }
        });
        popupMenu.addItem(getResources().getDrawable(ThemeAttrs.icAddAlert), getResources().getString(StringIds2.addAlert), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getComponent().getInstruments().contains("com.veldefen.alert.place_alert") && !getComponent().getSettings().isTrialGroup()) {
                    WorkspaceInstrument instrument = ((Quote2) listView.getQuotesAdapter().quoteList.getItem(position)).getBasicQuote();
                    if (!getComponent().getMarketData().getEntitlement(instrument, EntitlementType.alerts)) {
                        Toast.makeText(getContext(), getContext().getString(StringIds2.alertsNotEntitledFor, instrument.getName()), Toast.LENGTH_LONG).show();
                        popupMenu.dismiss();
                        return;
                    }
                    ThemeManager.openAlertsForItem(instrument, activity, null, null, getComponent().getStreamHandler(), workspace);
                    popupMenu.dismiss();
                    return;
                }
                showAlertsUnavailableDialog();
                popupMenu.dismiss();
            }
        });


        Drawable drawable = getResources().getDrawable(ThemeAttrs.icAlertManager);
        // Only the alert-manager icon is tinted, to a fixed grey, with SRC_IN.
        drawable.setColorFilter(Color.rgb(191, 191, 191), PorterDuff.Mode.SRC_IN);
        QuoteListFragment that = this;

        popupMenu.addItem(drawable, getResources().getString(StringIds2.alertManager), view1 -> that.openAlertManager(view1));

        popupMenu.show();
    }

}
