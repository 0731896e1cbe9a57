/*
 * Builds and refreshes one table row of quote cells for a workspace list. layoutCells creates one
 * QuotesTextView per column, taken from the workspace's primary set in Table display mode and from
 * its secondary set otherwise. It sizes each cell from the table layout's column widths and gaps
 * and tags the row with a QuoteAdapter.RowKey. refreshCellText later rewrites those same children
 * by column index and computes a trend against the value last stored in the instrument's
 * attributes. bindItem reuses a row for another quote, so layoutCells must have run first to set
 * the tag it mutates.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.BaseApplication;

import java.util.Map;

import unnamed.AppNavigation;
import unnamed.EntitlementChecker;
import unnamed.Item;
import unnamed.WorkspaceList;
import unnamed.ItemLookup;
import unnamed.Quote2;
import unnamed.StringCompare;
import unnamed.StringRes;
import unnamed.ViewStyles;
import unnamed.WorkspaceDTO;

public class QuoteRow extends TableRow {
    /**
     * The quote whose values the cells show; bindItem swaps it when the row is recycled.
     */
    public Quote2 item;
    public OnClickListener clickListener;

    /**
     * The owning list view, asked in refreshCellText whether it is scrolling so trend comparison
     * is skipped during scrolls.
     */
    public final QuotesListView formatter;

    /**
     * Entitlement source read per cell in refreshCellText to decide between showing the value and
     * the no-access text.
     */
    public EntitlementChecker colorProvider;

    public QuoteRow(Context context, Quote2 item, QuotesListView formatter, View.OnClickListener listener) {
        super(context);
        this.item = item;
        this.formatter = formatter;
        this.clickListener = listener;
        // Looked up once per row; the application context must be a BaseApplication or this cast
        // throws.
        colorProvider = ((BaseApplication) context.getApplicationContext()).getCurrentSession().getMarketData();
    }

    /**
     * This method lays out the cell views within a row.
     */
    public void layoutCells(Workspace workspace, QuotesTableLayout tableLayout, final float textSize, int topSpacing) {
        final WorkspaceDTO model = workspace.getBasicWorkspace();
        final WorkspaceInstrument data = item.getBasicQuote();
        // bindItem later reads this key back and updates it in place, so every laid-out row
        // carries one.
        setTag(new QuoteAdapter.RowKey(data.getInstrumentId(), data.getFullKey()));

        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        final boolean rtl = ViewStyles.isRtl();
        WorkspaceList quotes;
        // The same mode test picks the column set in refreshCellText, so both methods walk the
        // same columns.
        if (workspace.getDisplayMode() == Workspace.DisplayMode.Table) {
            quotes = model.getQuoteSet();
        } else {
            quotes = model.getSecondarySet();
        }
        for (int col = 0, len = quotes.getSize(); col < len; col++) {
            final Item item = (Item) quotes.getItem(col);
            final Context context = tableLayout.getContext();

            final QuotesTextView tv = new QuotesTextView(context);

            // A freshly created view has not been measured yet, so the row asks for a new layout
            // pass.
            if (tv.getMeasuredWidth() == 0) {
                requestLayout();
            }

            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            tv.setTextColor(AppNavigation.getAppState().getTextColor());

            // A cell is highlighted only when its column item is selected and the workspace is
            // both customizable and visible; the initial text is then the quote's span for the id
            // if one exists, else the source's label, and an empty string when the quote has no
            // source.
            final boolean highlight = item.isSelected() && model.isCustomizable() && workspace.isVisible();
            short id = item.getId();
            // Id 17 is read and shown as id 317, here and in refreshCellText alike, so both paths
            // fill the same value.
            if (id == 17) {
                id = 317;
            }
            // Initial column values.
            tv.updateValue(0, this.item.getSource() != null ? ((highlight && this.item.getSpan(id) != null) ? this.item.getSpan(id) :
                    this.item.getSource().labelOf(id)) : "", highlight, item.getSlot(), -1, item.getLabel(), id);

            // These four ids get their id as a Short tag, and refreshCellText re-applies the same
            // tag.
            if (id == 14 || id == 15 || id == 10 || id == 11) {
                tv.setTag(Short.valueOf(id));
            }
            // Only ids 14 and 15 are clickable; they share one listener, which can tell them apart
            // by the tag set just above.
            if (id == 14 || id == 15) {
                tv.setOnClickListener(clickListener);
            }

            LayoutParams lp;
            // columnWidths and columnGaps are indexed by column, so when present they need at
            // least as many entries as there are columns.
            if (tableLayout.columnWidths != null) {
                lp = new LayoutParams(tableLayout.columnWidths[col], LayoutParams.WRAP_CONTENT);
            } else {
                lp = new LayoutParams();
            }

            // In RTL the cell is laid out right-to-left, aligned left and spaced with a start
            // margin; otherwise it is aligned right with a left margin, and either margin defaults
            // to 8 pixels when no gaps are set.
            if (rtl) {
                tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                tv.setTextDirection(View.TEXT_DIRECTION_RTL);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (tableLayout.columnGaps != null) {
                    lp.setMarginStart(tableLayout.columnGaps[col]);
                } else {
                    lp.setMarginStart(8);
                }
            } else {
                if (tableLayout.columnGaps != null) {
                    lp.leftMargin = tableLayout.columnGaps[col];
                } else {
                    lp.leftMargin = 8;
                }
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            addView(tv, lp);
        }
    }

    /**
     * This method updates cell value per {@link QuotesTextView}.
     */
    public void refreshCellText(Workspace workspace) {
        QuotesTextView tv;

        final WorkspaceDTO model = workspace.getBasicWorkspace();
        final ItemLookup source = item.getSource();
        final WorkspaceInstrument data = item.getBasicQuote();

        // Table mode reads the primary set and every other mode the secondary set, as in layoutCells.
        final WorkspaceList secondary = workspace.getDisplayMode() == Workspace.DisplayMode.Table ? null : model.getSecondarySet();
        // In Table mode the column count comes from model.size() and items from model.getQuote; a
        // missing child view at an index is skipped rather than created.
        for (int col = 0, len = secondary == null ? model.size() : secondary.getSize(); col < len; col++) {
            // Assign column values.
            tv = (QuotesTextView) getChildAt(col);
            if (tv == null) {
                continue;
            }

            if (tv.getMeasuredWidth() == 0) {
                requestLayout();
            }
            final Item item = secondary == null ? model.getQuote(col) : (Item) secondary.getItem(col);
            short id = item.getId();
            if (17 == id) {
                id = 317;
            }
            final boolean highlight = item.isSelected() && model.isCustomizable() && workspace.isVisible();
            CharSequence value = source != null ? ((highlight && this.item.getSpan(id) != null) ? this.item.getSpan(id) : source.labelOf(id)) : "";
            // Normalising null to an empty string keeps the toString calls below from failing.
            if (value == null) {
                value = "";
            }

            int trend;

            // Trends are only computed for slot 1 cells while the list is idle. The previous value
            // sits in the instrument's attributes under the negated id, e.g. id 317 under key
            // -317, and is overwritten with the new value, so the next refresh compares against
            // this one; any other case passes trend -1.
            if (!formatter.isScrolling() && item.getSlot() == 1) {
                // Compare current value with last saved value.
                final Map attributes = data.getAttributes();
                final String savedValue = (String) attributes.get(Short.valueOf((short) -id));
                trend = StringCompare.compareStrings(value.toString(), savedValue);
                // Update the new value.
                data.getAttributes().put(Short.valueOf((short) -id), value.toString());
            } else {
                trend = -1;
            }
            EntitlementChecker colorProvider = this.colorProvider;
            final Boolean entitled = colorProvider.getWorkspaceEntitlement(data);
            // A per-instrument entitlement wins when present; a null answer falls back to the
            // global setting, and false replaces the value with the no-access text.
            final boolean newsEnabled = entitled != null ? entitled : EntitlementChecker.getNewsEnabled();
            if (newsEnabled) {
                tv.updateValue(2, value, highlight, item.getSlot(), trend, item.getLabel(), id);
            } else {
                tv.setText(StringRes.noAccess);
            }
            if (id == 14 || id == 15 || id == 10 || id == 11) {
                tv.setTag(Short.valueOf(id));
            }
        }
    }

    /**
     * Rebinding keeps the existing column views and only refreshes their text, so the column set
     * is assumed unchanged; the row's current tag must be a RowKey.
     */
    public void bindItem(Quote2 item, Workspace workspace) {
        this.item = item;
        final WorkspaceInstrument data = item.getBasicQuote();
        QuoteAdapter.RowKey key = (QuoteAdapter.RowKey) this.getTag();
        key.position = data.getInstrumentId();
        key.symbol = data.getFullKey();
        this.setTag(key);
        refreshCellText(workspace);
    }
}
