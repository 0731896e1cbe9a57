/*
 * Lays out quote detail rows as a vertical stack of RowLayout children, with optional 1 dp
 * separators between them. setRows builds the children from row descriptions, reading bold,
 * stacked, rowHeight and showSeparators at that moment, so those setters only take effect on the
 * next setRows. Each RowLayout holds either one caption label or a name/value label pair per
 * column (only value labels when stacked) and positions them in layoutColumns. onMeasure sums the
 * children's heights, onLayout stacks them top to bottom at full width, and the inLayout flag
 * silences requestLayout while setRows adds views.
 */
package com.veldefen.ui.fullquote;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

import unnamed.ChartStyle;
import unnamed.AppEnvironment2;
import unnamed.Item;
import unnamed.AppNavigation;
import unnamed.StringRes;
import unnamed.ViewStyles;

public class FqDetailView extends ViewGroup {
    /**
     * Pixel sizes derived from dp with the app's density, computed once when the class is
     * initialized; at density 2 a default row is 66 px, PADDING 10 px and a separator 2 px.
     */
    public static final int DEFAULT_ROW_HEIGHT = ((int) (33.0f * AbstractBaseApplication.density));
    public static final int PADDING = ((int) (5.0f * AbstractBaseApplication.density));
    public static final int SEPARATOR_WIDTH = ((int) (1.0f * AbstractBaseApplication.density));
    public boolean bold;
    public boolean inLayout = false;
    /**
     * True when the locale's layout direction is right-to-left (value 1); it swaps the horizontal
     * gravity of name and value labels.
     */
    public final boolean rtl;
    /**
     * Height in pixels for rows that give no height of their own; unlike a row's own height, it is
     * not scaled by density.
     */
    public int rowHeight;
    public boolean showSeparators;
    public boolean stacked;

    /**
     * One row: its children are created once in the constructor and positioned by layoutColumns.
     */
    public class RowLayout extends FrameLayout {
        public RowLayout(Context context, FullQuoteRowDTO row) {
            super(context);
            bindRow(row);
        }

        /**
         * Looks up a string resource named "fqRowName_" plus name; when none exists the raw name
         * is shown.
         */
        public final String getLocalizedName(String name) {
            int id = getResources().getIdentifier("fqRowName_" + name, "string", getContext().getPackageName());
            return id != 0 ? getResources().getString(id) : name;
        }

        public final void bindRow(FullQuoteRowDTO row) {
            Context context = getContext();
            ChartStyle appState = AppNavigation.getAppState();
            if (row.isSeparator()) {
                setBackgroundColor(appState.getSizeConfig().getAccentColor());
            }
            // A row's own height is in dp, e.g. 40 at density 2 gives 80 px; 0 means the view's
            // rowHeight is used.
            int rh;
            if (row.getRowHeight() != 0) {
                rh = (int) (((float) row.getRowHeight()) * AbstractBaseApplication.density);
            } else {
                rh = FqDetailView.this.rowHeight;
            }
            // Rows without columns get a single full-width label: centered (gravity 17) when align
            // is 0, otherwise start-aligned and vertically centered.
            if (row.getColumns() == null || row.getColumns().length == 0) {
                TextView alDateOpenTextView = new TextView(context);
                ViewStyles.applyDefaultTheme(alDateOpenTextView);
                if (row.getFontSize() != 0) {
                    alDateOpenTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) row.getFontSize());
                }
                alDateOpenTextView.setTextColor(appState.getSizeConfigF());
                alDateOpenTextView.setText(getLocalizedName(row.getName()));
                alDateOpenTextView.setGravity(row.getAlign() == 0 ? 17 : 8388627);
                alDateOpenTextView.setPadding((int) (7.0f * AbstractBaseApplication.density), 0, (int) (7.0f * AbstractBaseApplication.density), 0);
                alDateOpenTextView.setLayoutParams(new ViewGroup.LayoutParams(-1, rh));
                addView(alDateOpenTextView);
                return;
            }
            FullQuoteRowDTO.Column[] columns = row.getColumns();
            // For each column a name label and a value label are made; in stacked mode only the
            // value label is added, so layoutColumns sees either pairs or single values.
            for (int index = 0; index < columns.length; index++) {
                FullQuoteRowDTO.Column column = columns[index];
                int id;
                TextView nameLabel = new TextView(context);
                if (AbstractBaseApplication.getRegularTypeface() != null) {
                    nameLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
                }
                if (index == 0) {
                    nameLabel.setPadding((int) (7.0f * AbstractBaseApplication.density), 0, 0, 0);
                }
                nameLabel.setTextColor(appState.getSizeConfigF());
                if (row.getFontSize() != 0) {
                    nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) row.getFontSize());
                }
                if (column.getName() != null) {
                    nameLabel.setText(getLocalizedName(column.getName()));
                } else if (column.getFields() != null) {
                    // Without a name, the label is the "f"+id string of the first field's
                    // Item. It stays empty if either lookup fails.
                    Item qf = AppEnvironment2.getInstance().getNetworkConfig().getItem(Short.valueOf(column.getFields()[0]));
                    if (qf != null) {
                        id = context.getResources().getIdentifier("f" + (int) qf.getId(), "string", context.getPackageName());
                        if (id != 0) {
                            nameLabel.setText(id);
                        }
                    }
                }
                // Name labels hug the leading side (LEFT 3 or RIGHT 5, plus CENTER_VERTICAL 16)
                // and value labels the opposite side.
                nameLabel.setGravity((FqDetailView.this.rtl ? 5 : 3) | 16);
                nameLabel.setLayoutParams(new ViewGroup.LayoutParams(-2, rh));
                TextView valueLabel = new TextView(context);
                valueLabel.setLayoutParams(new ViewGroup.LayoutParams(-2, rh));
                valueLabel.setSingleLine(true);
                valueLabel.setTextColor(appState.getSizeConfigA());
                if (FqDetailView.this.bold) {
                    valueLabel.setTypeface(Typeface.defaultFromStyle(1));
                }
                if (FqDetailView.this.stacked) {
                    valueLabel.setGravity(8388629);
                } else {
                    valueLabel.setGravity((FqDetailView.this.rtl ? 3 : 5) | 16);
                }
                // The column is kept as the label's tag, and the text starts as
                // StringRes.empty_value.
                valueLabel.setTag(column);
                valueLabel.setText(StringRes.empty_value);
                // The bold default typeface set above is replaced here whenever the app supplies
                // its own bold typeface.
                if (FqDetailView.this.bold) {
                    if (AbstractBaseApplication.getBoldTypeface() != null) {
                        valueLabel.setTypeface(AbstractBaseApplication.getBoldTypeface());
                    }
                } else if (AbstractBaseApplication.getRegularTypeface() != null) {
                    valueLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
                }
                if (row.getFontSize() != 0) {
                    valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) row.getFontSize());
                }
                if (!FqDetailView.this.stacked) {
                    addView(nameLabel);
                }
                addView(valueLabel);
            }
        }

        /**
         * In stacked mode the width minus one PADDING per child is split evenly: width 300,
         * PADDING 10 and three children give sw 90 and spans 10–100, 110–200 and 210–300.
         * Otherwise children come in name/value pairs, each pair sharing an equal cell.
         */
        public final void layoutColumns(int l, int t, int r, int b) {
            int viewCount = getChildCount();
            if (viewCount > 0) {
                int x = 0;
                int k;
                View child;
                if (FqDetailView.this.stacked) {
                    int padding = PADDING;
                    int sw = ((r - l) - (padding * viewCount)) / viewCount;
                    if (viewCount == 1) {
                        getChildAt(0).layout(l + padding, t, r, b);
                        return;
                    }
                    for (k = 0; k < viewCount; k++) {
                        child = getChildAt(k);
                        child.layout(x + padding, t, (x + sw) + padding, b);
                        x += sw + padding;
                    }
                    return;
                }
                // A lone child, such as a caption row, is centered vertically and stretched to r;
                // its layout width is changed and a new layout requested only when it differs, so
                // the request is not repeated on every pass.
                if (viewCount == 1) {
                    child = getChildAt(0);
                    int height = child.getMeasuredHeight();
                    int top = ((b - t) - height) / 2;
                    child.layout(0, top, r, top + height);
                    if (child.getLayoutParams().width != r) {
                        child.getLayoutParams().width = r;
                        child.requestLayout();
                        return;
                    }
                    return;
                }
                // In each cell the value sits at the right edge less PADDING and the name runs
                // from the left edge, cut off where the value starts. With a 400 px row and two
                // pairs, cellWidth is 200; a 60 px value and PADDING 10 give xr 130, so a 150 px
                // name is clipped to end at 130.
                int columns = viewCount / 2;
                int cellWidth = r - l;
                if (columns > 0) {
                    cellWidth /= columns;
                }
                int padding = PADDING;
                for (k = 0; k < columns; k++) {
                    View left = getChildAt(k * 2);
                    View right = getChildAt((k * 2) + 1);
                    int width1 = left.getMeasuredWidth();
                    int width2 = right.getMeasuredWidth();
                    int xr = ((l + cellWidth) - padding) - width2;
                    int xl = l + width1;
                    if (xl > xr) {
                        xl = xr;
                    }
                    // Both labels are centered vertically using the name label's measured height.
                    int ch = (b - t) - left.getMeasuredHeight();
                    left.layout(l, ch / 2, xl, (ch / 2) + left.getMeasuredHeight());
                    right.layout(xr, ch / 2, xr + width2, (ch / 2) + left.getMeasuredHeight());
                    l += cellWidth;
                }
            }
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // Lays out in the row's own coordinates, from top 0 to its measured height.
            layoutColumns(l, 0, r, getMeasuredHeight());
        }
    }

    /**
     * Full-width divider placed between rows when showSeparators is set.
     */
    public class SeparatorView extends View {
        public SeparatorView(Context context) {
            super(context);
            setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
            setLayoutParams(new LayoutParams(-1, FqDetailView.SEPARATOR_WIDTH));
        }
    }

    /**
     * Each constructor sets rtl and the default row height the same way.
     */
    public FqDetailView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        rtl = TextUtils.getLayoutDirectionFromLocale(AppNavigation.locale) == 1;
        this.rowHeight = DEFAULT_ROW_HEIGHT;
    }

    public FqDetailView(Context context) {
        super(context);
        rtl = TextUtils.getLayoutDirectionFromLocale(AppNavigation.locale) == 1;
        this.rowHeight = DEFAULT_ROW_HEIGHT;
    }

    public FqDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rtl = TextUtils.getLayoutDirectionFromLocale(AppNavigation.locale) == 1;
        this.rowHeight = DEFAULT_ROW_HEIGHT;
    }

    public FqDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rtl = TextUtils.getLayoutDirectionFromLocale(AppNavigation.locale) == 1;
        this.rowHeight = DEFAULT_ROW_HEIGHT;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public void setRowHeight(int height) {
        this.rowHeight = height;
    }

    /**
     * Replaces all rows. inLayout is true while views are added, so the requestLayout calls from
     * addView are dropped; no separator follows the last row, and a null list leaves the view
     * empty.
     */
    public void setRows(List<FullQuoteRowDTO> rows) {
        removeAllViews();
        if (rows != null) {
            Context ctx = getContext();
            this.inLayout = true;
            int rowCount = rows.size();
            for (int i = 0; i < rowCount; i++) {
                addView(new RowLayout(ctx, rows.get(i)));
                if (this.showSeparators && i < rowCount - 1) {
                    addView(new SeparatorView(getContext()));
                }
            }
            this.inLayout = false;
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setShowSeparators(boolean showSeparators) {
        this.showSeparators = showSeparators;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places children one below the other from the top at full width, each at its measured
        // height; the loop stops once the running top passes b.
        int viewCount = getChildCount();
        if (viewCount > 0) {
            int y = 0;
            for (int i = 0; i < viewCount && y <= b; i++) {
                View row = getChildAt(i);
                int y2 = row.getMeasuredHeight() + y;
                row.layout(0, y, r - l, y2);
                y = y2;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int childCount = getChildCount();
        // With no children the view measures 0 by 0.
        if (childCount > 0) {
            int wds;
            int hds;
            int i;
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            int minw = getSuggestedMinimumWidth();
            int count = getChildCount();
            for (i = 0; i < count; i++) {
                height += getChildAt(i).getMeasuredHeight();
            }
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthSize = widthSpecSize;
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Height is the children's sum, capped under AT_MOST (Integer.MIN_VALUE), replaced by
            // the spec size under EXACTLY (1073741824) and kept when unspecified; rows of 66, 2
            // and 66 px under AT_MOST 100 give 100.
            if (heightSpecMode == Integer.MIN_VALUE) {
                hds = Math.min(height, heightSize);
            } else if (heightSpecMode != 1073741824) {
                hds = height;
            } else {
                hds = heightSize;
            }
            // Width ignores the children: the suggested minimum, capped under AT_MOST, or the
            // exact spec size.
            if (widthSpecMode == Integer.MIN_VALUE) {
                wds = Math.min(minw, widthSpecSize);
            } else if (widthSpecMode != 1073741824) {
                wds = minw;
            } else {
                wds = widthSize;
            }
            height = hds;
            width = wds;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
        // Requests made while setRows is adding views are dropped; once it clears the flag,
        // requests pass through again.
        if (!this.inLayout) {
            super.requestLayout();
        }
    }
}
