/*
 * Builds and keeps the header row of a quote table from a Workspace's column list. layoutColumns
 * picks the summary or detail columns and sizes one TextView per column from each column's level
 * and the width left beside the list view's fixed column. It stores the widths, the gaps and
 * whether the columns fit in public fields. setListView and setHeaderRow must come first, because
 * cell creation reads the adapter's column width and layout needs a measured header row. Each
 * header cell is tagged with its column id, which updateCellCode uses to find and relabel that
 * cell later.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AccountRecord;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.Item;
import unnamed.KeyedItemList;
import unnamed.StringRes;
import unnamed.ViewStyles;

public class QuotesTableLayout extends TableLayout {

    public QuotesListView listView;
    public boolean laidOut = false;
    public TableRow headerRow;
    /**
     * Requested pixel width of each column (level times density), kept even when cells are
     * stretched to columnWidth.
     */
    public int[] columnWidths;
    /**
     * How much wider the shared columnWidth is than each column's requested width; filled only on
     * a forced layout, otherwise the entries stay 0.
     */
    public int[] columnGaps;
    public int columnWidth;
    public final boolean rtl;
    /**
     * True when the requested widths add up to at least the free table width, so cells keep their
     * own widths instead of being stretched.
     */
    public boolean columnsFit;

    public QuotesTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        rtl = ViewStyles.isRtl();
    }

    /**
     * The padding on the side facing the next column comes from the adapter's column width, so
     * listView must already be set; RTL cells get left padding and left gravity, others get right
     * padding and right gravity.
     */
    public TextView createCell(boolean rtl, int valueColor) {
        TextView cell = new TextView(getContext());
        cell.setTextColor(valueColor);
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            cell.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
        if (rtl) {
            cell.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            cell.setTextDirection(View.TEXT_DIRECTION_RTL);
            cell.setPadding(listView.getQuoteAdapter().getColumnWidth(), 0, 0, 0);
            cell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            cell.setPadding(0, 0, listView.getQuoteAdapter().getColumnWidth(), 0);
            cell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        return cell;
    }

    public boolean getColumnsFit() {
        return columnsFit;
    }

    public void setHeaderRow(TableRow headerRow) {
        this.headerRow = headerRow;
    }

    public void setListView(QuotesListView listView) {
        this.listView = listView;
    }

    /**
     * Finds the header cell tagged originalCode, relabels it for column code and re-tags it so a
     * later call finds it under the new code; with no header row or no matching cell nothing
     * changes. Each child's tag is cast to Short.
     */
    public void updateCellCode(short originalCode, short code) {
    //see if the cell needs to be updated in the header.
        TextView headerCell = null;

        if (headerRow != null) {
            for (int i = 0; i < headerRow.getChildCount(); i++) {
                View view = headerRow.getChildAt(i);

                if (originalCode == ((Short)view.getTag()).shortValue()) {
                    headerCell = (TextView)view;
                    break;
                }
            }

            if (headerCell != null ) {
                Item item = AppEnvironment2.getInstance().getNetworkConfig().getItem(code);
                // A string resource named "f" plus the item id gives the label; getIdentifier
                // returns 0 when there is none, and then the item name is used.
                int id = getResources().getIdentifier("f" + item.getId(), "string", AbstractBaseApplication.instance.getPackageName());

                if (id != 0 ) {
                    headerCell.setText(id);

                } else {
                    headerCell.setText(item.getName());
                }
                headerCell.setTag(code);
            }
        }
    }

    public void layoutColumns(Workspace list) {
        // A header width of 0 means the row is not measured yet, so nothing is cleared or built
        // until a later call.
        if (headerRow == null || headerRow.getWidth() == 0) {
            return;
        }
        removeAllViews();
        headerRow.removeAllViews();
        KeyedItemList columns;
        Workspace.DisplayMode displayMode = list.getDisplayMode();

        // Table mode uses the summary columns and Basic the details; any other or null mode, or an
        // empty details list, falls back to the summary.
        if (displayMode != null) {
            switch (displayMode) {
                case Table:
                    columns = list.getSummary();
                    break;
                case Basic:
                    columns = list.getDetails();
                    break;
                default:
                    columns = list.getSummary();
            }

            if (columns.isEmpty()) {
                columns = list.getSummary();
            }
        } else {
            columns = list.getSummary();
        }

        int columCount = columns.getSize();

        // With no columns, the table and header stay empty and laidOut keeps its old value.
        if (columCount == 0) {
            return;
        }
        int valueColor;

        if (AppNavigation.getAppState().getAxisPrecisionText().length() > 0) {
            valueColor = AppNavigation.getAppState().getHeaderTextColor();
        } else {
            valueColor = AppNavigation.getAppState().getTextColor();
        }
        final boolean rtl = ViewStyles.isRtl();
        boolean accountRecord = list instanceof AccountRecord;

        // Account records outside trade mode get only the two placeholder cells, and the sizing
        // below is skipped.
        if (accountRecord) {
    //Account related special case.
            headerRow.setGravity(rtl ? Gravity.LEFT : Gravity.RIGHT);
            final QuoteAdapter adapter = listView.getQuoteAdapter();

            if (!adapter.isTradeMode()) {
                addPlaceholderCells(rtl, valueColor, adapter);
                return;
            }
        }
        columnGaps = new int[columCount];

        list.getValueAt(0);
        int tableWidth = listView.getWidth() - listView.getFixedColumnView().getWidth();

        // Example: 1000 px free, 4 columns and an adapter column width of 10 give (1000 - 40) / 4
        // = 240 px per column; integer division drops any remainder.
        columnWidth = (tableWidth - columCount * listView.getQuoteAdapter().getColumnWidth()) / columCount;

        columnWidths = new int[columCount];

        boolean forcedLayout;
        {
            int requestedWidth = 0;

            for (Item col : (Iterable<Item>) columns) {
                requestedWidth += col.getLevel();
            }

            // Levels are scaled by density. Example: levels 60, 80 and 60 at density 2 request 400
            // px, so 1000 px free forces the layout and every cell is widened to columnWidth. A
            // negative free width also forces it.
            forcedLayout = tableWidth > (int) (requestedWidth * AbstractBaseApplication.density) || tableWidth < 0;

            columnsFit = !forcedLayout;
        }

        for (int i = 0; i < columCount; i++) {
            // The header row was emptied above and each pass adds one cell, so index i is always
            // past the end here; getChildAt returns null and a new cell is made for every column.
            TextView headerCell = (TextView) headerRow.getChildAt(i);
            Item col = (Item) columns.getItem(i);

            if (headerCell == null) {
                headerCell = createCell(rtl, valueColor);
                int width = (int) (col.getLevel() * AbstractBaseApplication.density);

                if (forcedLayout) {
                    columnGaps[i] = columnWidth - width;
                    headerCell.setWidth(columnWidth);
                } else {
                    headerCell.setWidth(width);
                }
                columnWidths[i] = width;

                // On account records, column ids 11 and 10 use fixed header strings instead of a
                // resource lookup.
                if (col.getId() == 11 && accountRecord) {
                    headerCell.setText(StringRes.firstAccountHeader);
                } else if (col.getId() == 10 && accountRecord) {
                    headerCell.setText(StringRes.secondAccountHeader);
                } else {
                    int id = AbstractBaseApplication.resources.getIdentifier("f" + col.getId(), "string", AbstractBaseApplication.instance.getPackageName());

                    if (id != 0) {
                        headerCell.setText(id);
                    } else {
                        headerCell.setText(col.getName());
                    }
                }
                headerCell.setTag(col.getId());
                headerRow.addView(headerCell);
            }
        }
        // Set only after a full build; the early returns leave it unchanged.
        laidOut = true;
    }

    /**
     * Replaces the header's contents with two cells labelled with the account header strings. Both
     * are as wide as the adapter's measureBuySellHeight result.
     */
    public void addPlaceholderCells(boolean rtl, int valueColor, QuoteAdapter adapter) {
        TextView buySellBottomSpace = createCell(rtl, valueColor);

        buySellBottomSpace.setText(StringRes.firstAccountHeader);
        buySellBottomSpace.setWidth(adapter.measureBuySellHeight());
        TextView buySellHorizontalSpace = createCell(rtl, valueColor);

        buySellHorizontalSpace.setText(StringRes.secondAccountHeader);
        buySellHorizontalSpace.setWidth(adapter.measureBuySellHeight());

        headerRow.removeAllViews();
        headerRow.addView(buySellBottomSpace);
        headerRow.addView(buySellHorizontalSpace);
    }
}
