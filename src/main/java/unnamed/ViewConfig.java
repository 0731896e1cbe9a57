/*
 * Gathers display options through chained setters, each of which stores one field and returns this
 * same object, and then buildViews turns the page and those options into a new list of views. The
 * list holds at most a title TextView followed by one container, which is either a ScrollView
 * around the vertical rows layout or that layout on its own. buildViews reads the options only
 * when it is called, so they must be set first, and each call creates new views.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the views of a full-quote page: an optional title, then one line per row of the page
 * with one cell per column. Each value cell is tagged with its column, the spread cell with the
 * field id 200, so the fragments find them again with findViewWithTag. Pad-only rows are left
 * out of the phone layout.
 */
public class ViewConfig {
    private final Context context;
    /**
     * When null, buildViews adds neither a title nor any rows.
     */
    private FullQuotePageDTO page;
    private boolean phoneLayout;
    private boolean showSpread;
    private boolean showTitle;
    private boolean headerVisible = true;
    private boolean scrollEnabled = true;
    /**
     * Used as the container's layout height; the default -1 is the value of MATCH_PARENT, and -2
     * would be WRAP_CONTENT.
     */
    private int height = -1;

    public ViewConfig(Context context) {
        this.context = context;
    }

    public ViewConfig setPage(FullQuotePageDTO page) {
        this.page = page;
        return this;
    }

    public ViewConfig setPhoneLayout(boolean phoneLayout) {
        this.phoneLayout = phoneLayout;
        return this;
    }

    public ViewConfig setShowSpread(boolean showSpread) {
        this.showSpread = showSpread;
        return this;
    }

    public ViewConfig setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public ViewConfig setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        return this;
    }

    public ViewConfig setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        return this;
    }

    public ViewConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public List buildViews() {
        List views = new ArrayList();
        // All four checks must pass, so when headerVisible is false no title is added even if
        // showTitle is set.
        if (headerVisible && showTitle && page != null && page.getTitle() != null) {
            TextView title = new TextView(context);
            title.setText(page.getTitle());
            views.add(title);
        }
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        if (page != null) {
            for (Object o : page.getRows()) {
                FullQuoteRowDTO row = (FullQuoteRowDTO) o;
                // Pad-only rows are skipped only in the phone layout; every other layout shows
                // them.
                if (phoneLayout && row.isPadOnly()) {
                    continue;
                }
                if (row.isSeparator()) {
                    View line = new View(context);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    rows.addView(line);
                    continue;
                }
                LinearLayout line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                FullQuoteRowDTO.Column[] columns = row.getColumns();
                // With null columns the row still adds an empty line that takes the row height.
                if (columns != null) {
                    for (FullQuoteRowDTO.Column col : columns) {
                        // A named column adds a label before its value cell; every cell has width
                        // 0 and weight 1, so all cells share the line equally, and 3 named columns
                        // give 6 cells of one sixth each.
                        if (col.getName() != null) {
                            TextView label = new TextView(context);
                            label.setText(col.getName());
                            line.addView(label, new LinearLayout.LayoutParams(0, -2, 1f));
                        }
                        TextView cell = new TextView(context);
                        // findViewWithTag matches tags with equals, so a lookup needs this same
                        // Column object or one equal to it.
                        cell.setTag(col);
                        cell.setGravity(Gravity.END);
                        // A size of 0 or less keeps the TextView default; setTextSize reads the
                        // value in sp.
                        if (col.getFontSize() > 0) {
                            cell.setTextSize(col.getFontSize());
                        }
                        line.addView(cell, new LinearLayout.LayoutParams(0, -2, 1f));
                    }
                }
                // A positive row height is used in pixels, so 40 gives 40 px, and 0 falls back to
                // WRAP_CONTENT.
                rows.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row.getRowHeight() > 0 ? row.getRowHeight() : LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        if (showSpread) {
            TextView spread = new TextView(context);
            // The tag is a Short, so a lookup must pass Short 200; an Integer 200 does not match,
            // because Short.equals is false for any Integer.
            spread.setTag(Short.valueOf((short) 200));
            rows.addView(spread);
        }
        // Width is always MATCH_PARENT, and the configured height goes to whichever view is
        // returned as the container.
        if (scrollEnabled) {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(rows);
            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            views.add(scroll);
        } else {
            rows.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            views.add(rows);
        }
        return views;
    }
}
