/*
 * Shows an account's open or historical positions in a list, filtered by the selected currency.
 * onPositionsChanged stores the full list from the current provider, and filterPositions narrows
 * it to matching symbols. applyPositions then pushes the result into the adapter, updates the
 * empty message and the count listener, and triggers reselection when the row count changes.
 * Selection is reported through listener.submitPositionOrder. onPositionsCleared and onResume drop
 * a selected open position that no longer exists and choose another row. For open positions,
 * getItems adds a hidden menu item that closes all positions after a confirmation dialog.
 */
package com.veldefen.ui.trading;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.config.user.workspace.InstrumentInfoStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseAccountFragment;
import unnamed.MenuItemModel;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.TradePositionAdapter;
import unnamed.TradingOrderUtils;
import unnamed.AccountTradingSession;
import unnamed.TradingTabsFragment;
import unnamed.ViewStyles;

/**
 * Fragment that displays a list of open or historical positions.
 */
public abstract class CopyOfPositionsListFragment_ extends BaseAccountFragment {
    public PositionInfoWrapper selectedPosition = null;
    /**
     * instrumentAllowed and statusMessage are set by onCurrencyChanged, and applyPositions reads
     * them to choose the empty-list text.
     */
    public boolean instrumentAllowed = true;
    public String statusMessage = null;
    public boolean refreshing = false;
    public PositionsType positionsType;
    /**
     * Holds the unfiltered list from the provider; filterPositions derives the shown rows from it
     * every time.
     */
    public List positions;
    public TradingTabsFragment.DimensionListener countListener;
    public boolean showCloseButton;

    public enum PositionsType {
        OPEN, HISTORICAL;

        /**
         * Returns a new array on each call, so callers may modify it.
         */
        public static PositionsType[] all() {
            return new PositionsType[]{OPEN, HISTORICAL};
        }

        @Override
        public String toString() {
            // The localized labels come from string resources; the default branch is not reached
            // for the two constants.
            switch (this) {
                case OPEN:
                    return AbstractBaseApplication.resources.getString(StringRes.openPositions);
                case HISTORICAL:
                    return AbstractBaseApplication.resources.getString(StringRes.historicalPositions);
                default:
                    return super.toString();
            }
        }
    }

    public CopyOfPositionsListFragment_() {
    }

    public CopyOfPositionsListFragment_(PositionsType positionsType, boolean clickable) {
        this();
        this.positionsType = positionsType;
        this.clickable = clickable;
    }

    private void applyPositions(List positions) {
        boolean changed;
        // The count is taken before the adapter is refilled, because it is needed for change
        // detection.
        int itemCount = ((TradePositionAdapter) adapter).getCount();
        if (instrumentAllowed == false) {
            setEmptyMessage(statusMessage);
        } else {
            setEmptyMessage(AbstractBaseApplication.resources.getString(StringRes.noPositions));
        }

        // A change is judged by size only. A list going from 3 rows to 3 different positions is
        // not a change and does not trigger reselection.
        changed = itemCount != positions.size();

        ((TradePositionAdapter) adapter).setItems(positions);

        if (clickable && changed) {
            // Inside the outer check, reselection runs only when the list goes from empty to
            // non-empty or from non-empty to empty. For example, 0 to 2 rows or 2 to 0 rows
            // triggers it, but 3 to 2 rows does not.
            if (itemCount == 0 || changed && positions.size() == 0) {
                // Posting to listView delays onPositionsCleared until after the current call, when
                // the adapter already holds the new items.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        onPositionsCleared();
                    }
                });
            }
        }

        if (countListener != null) {
            // Only the row count is reported; the second dimension is always 0.
            countListener.onDimensionsChanged(positions.size(), 0);
        }

        refreshing = false;
    }

    @Override
    public List getItems() {
        List<MenuItemModel> items = new ArrayList<MenuItemModel>();
        if (positionsType == PositionsType.OPEN) {
	        MenuItemModel item = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.closeAllPositions), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is checked when the item is clicked, not when the menu is built,
                    // so an empty list gives a toast instead of the dialog.
                    if (((TradePositionAdapter) adapter).getCount() > 0) {
                        ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
                        dialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.closeAllPositionsQuestion));
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.closeAllConfirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On confirm, every position of the fragment's account is closed
                                // through the trading core.
                                getTradingSettings().getCore().closeAllPositions2(getAccount());
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.noPositionsToClose), Toast.LENGTH_LONG).show();
                    }
                }
            });
            item.setIconRes(ResourceIds2.closeAllIcon);
            // The item is created hidden, so something else has to make it visible.
            item.setVisible(false);
	        items.add(item);
        }
        return items;
    }

    @Override
    public String getEmptyMessage() {
        // An empty string; the text that is actually shown is written to the empty view by
        // setEmptyMessage.
        return "";
    }


    @Override
    public final void onListItemClick(AdapterView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The row is taken from the AdapterView and not from the View argument, which lets
        // onPositionsCleared pass a null view.
        this.selectedPosition = (PositionInfoWrapper) l.getItemAtPosition(position);
        selectPosition(this.selectedPosition);
    }

    @Override
    public void onCurrencyChanged(Quote2 quote2) {
        super.onCurrencyChanged(quote2);
        // A NotAllowed status records the status message but leaves the list unfiltered. Any other
        // status, including none, refilters by the new currency.
        if (quote2.getBasicQuote().getStatus() != null && quote2.getBasicQuote().getStatus().getStatusCode() == InstrumentInfoStatus.StatusCode.NotAllowed) {
            instrumentAllowed = false;
            statusMessage = quote2.getBasicQuote().getStatus().getMessage();
        } else {
            instrumentAllowed = true;
            filterPositions();
        }

    }

    @Override
    public void onPositionsCleared() {
        if (clickable) {
            List items = ((TradePositionAdapter) adapter).getItems();

            if (!isPositionValid()) {
                // The stale position is removed from the adapter's own item list in place, then
                // the list view is notified.
                TradingOrderUtils.removeMatchingPosition(items, selectedPosition);
                ((TradePositionAdapter) adapter).notifyDataSetChanged();
                selectedPosition = null;
            }

            if (items.size() == 0) {
                selectPosition(null);
            } else {
                // Three cases: a selection that is no longer listed moves to row 0, a listed
                // selection is clicked again at its index, and no selection at all falls through
                // to row 0.
                int index = TradingOrderUtils.indexOfPosition(items, selectedPosition);
                if (this.selectedPosition != null && index == -1) {
                    onListItemClick(listView, null, 0);
                } else if (index != -1) {
                    onListItemClick(listView, null, index);
                } else {
                    onListItemClick(listView, null, 0);
                }
            }
        }
    }


    @Override
    public TradePositionAdapter createAdapter() {
        return new TradePositionAdapter(getActivity(), getTradingSettings());
    }

    /**
     * A null position is passed through, which tells the listener that nothing is selected.
     */
    public final void selectPosition(PositionInfoWrapper selectedPosition) {
        boolean openPosition = positionsType == PositionsType.OPEN;
        if (listener != null) {
            listener.submitPositionOrder(selectedPosition, getAccount(), openPosition, this);
        }
    }

    public void restoreSelection() {
        if (clickable) {
            List items = ((TradePositionAdapter) adapter).getItems();
            // If the selection is not in the list, the index is whatever indexOfPosition returns
            // for it.
            int index = TradingOrderUtils.indexOfPosition(items, selectedPosition);
            ((TradePositionAdapter) adapter).setSelectedPosition(index, listView);
        }
    }

    public final void filterPositions() {
        List filteredInstruments = Collections.emptyList();
        // A null or empty source list gives the shared immutable empty list, so the adapter is
        // cleared instead of left unchanged.
        if (this.positions != null && this.positions.size() > 0) {
            filteredInstruments = new ArrayList();
            for (int i = 0; i < this.positions.size(); i++) {
                PositionInfoWrapper wrapper = (PositionInfoWrapper) this.positions.get(i);
                // A null selectedCurrency keeps every position. Otherwise the symbol is compared
                // ignoring case, so "eurusd" matches "EURUSD".
                if (selectedCurrency == null || wrapper.getInstrumentInformation().getSymbol().equalsIgnoreCase(selectedCurrency)) {
                    filteredInstruments.add(wrapper);
                }
            }
        }
        applyPositions(filteredInstruments);
    }

    public final boolean isPositionValid() {
        // The selection is valid when there is none, when the list is historical (never
        // re-checked), or when the account still holds a position with the same track and symbol.
        return selectedPosition == null || positionsType == PositionsType.HISTORICAL || getTradingSettings().findPosition(getAccount(), selectedPosition.getTrack(), selectedPosition.getInstrumentInformation().getSymbol()) != null;
    }

    public final void onPositionsChanged(AccountTradingSession provider, List result) {
        AccountTradingSession current = getPositionsProvider();
        // Results from any provider other than the current one are dropped, so a late reply for a
        // previous account cannot replace the list.
        if (current == null || current != provider) {
            return;
        }

        this.positions = result;
        filterPositions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setCountListener(TradingTabsFragment.DimensionListener listener) {
        this.countListener = listener;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        // The arguments bundle must already be set, because the flag is written into it so that it
        // is kept with the fragment's arguments.
        this.getArguments().putBoolean("show_close_btn_key", showCloseButton);
    }

    public final void setEmptyMessage(String message) {
        // The default theme is applied to the empty view each time before its text is replaced.
        ViewStyles.applyDefaultTheme(((TextView) listView.getEmptyView()));
        ((TextView) listView.getEmptyView()).setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positions closed while the fragment was paused are handled first, and only then is the
        // highlight restored.
        if (!isPositionValid()) {
            onPositionsCleared();
        }

        restoreSelection();

    }
}
