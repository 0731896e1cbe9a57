package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

/**
 * Base of the trading detail panels (quote, order and position details): the label/value row
 * grid, the two-line header columns, the divider and the flags and callbacks the panels share.
 */
public abstract class OrderViewBase {

    /** One label/value line of the detail grid; a null view leaves the cell empty. */
    public static class Row {
        public final String label;
        public final View view;

        public Row(String label, View view) {
            this.label = label;
            this.view = view;
        }
    }

    public final Context context;

    /** Label/value pairs per grid line: the detail views list their rows in pairs (an empty Row keeps a pair's place). */
    public int columnCount = 2;

    /** Cells share the line width equally instead of wrapping their content. */
    public boolean fillWidth;

    /** Pins the action buttons to the bottom of the panel instead of below the rows. */
    public boolean alignButtonsBottom;

    public boolean showButtons = true;

    public boolean buttonsEnabled = true;

    /** Receives the panel's button actions; null ignores them. */
    public ActionListener listener;

    public OrderViewBase(Context context) {
        this.context = context;
    }

    public void setActionCallbacks(ActionListener listener) {
        this.listener = listener;
    }

    /** A compact panel lets its buttons follow the rows; a full one pins them to the bottom. */
    public void setCompact(boolean compact) {
        this.alignButtonsBottom = !compact;
    }

    /** The panel's root view, built on the first call. */
    public abstract View getView();

    /** Panels that show live prices take each quote snapshot here. */
    public void updateQuote(QuoteSnapshot snapshot) {
    }

    /** Header and value text: headers get the bold label style, values the default theme. */
    public void styleTextView(TextView textView, boolean header) {
        if (header) {
            ViewStyles.applyTextStyle(textView);
        } else {
            ViewStyles.applyDefaultTheme(textView);
        }
    }

    public void setupTextView(TextView textView, boolean header) {
        styleTextView(textView, header);
    }

    /**
     * A vertical column of two texts with a fixed 40dp height; column 0 is aligned to the start
     * and any other column to the end.
     */
    public LinearLayout createHeaderColumn(TextView top, TextView bottom, int column, Context c) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (40 * AbstractBaseApplication.density), 1));
        int gravity = column == 0 ? Gravity.START : Gravity.END;
        top.setGravity(gravity);
        bottom.setGravity(gravity);
        layout.addView(top);
        layout.addView(bottom);
        return layout;
    }

    public LinearLayout createColumn(TextView top, TextView bottom, int column, Context c) {
        return createHeaderColumn(top, bottom, column, c);
    }

    /** A one-dp line across the parent; callers set its colour. */
    public View createDivider(Context c) {
        View divider = new View(c);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) AbstractBaseApplication.density)));
        return divider;
    }

    /**
     * Lays the rows out in lines of columnCount label/value pairs, in list order. The labels get
     * the header style and the values the default one.
     */
    public void addRows(LinearLayout parent, List rows, Context c) {
        LinearLayout line = null;
        int columns = Math.max(1, columnCount);
        for (int i = 0; i < rows.size(); i++) {
            if (i % columns == 0) {
                line = new LinearLayout(c);
                line.setOrientation(LinearLayout.HORIZONTAL);
                parent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            Row row = (Row) rows.get(i);
            TextView label = new TextView(c);
            label.setText(row.label);
            styleTextView(label, true);
            line.addView(label, cellParams());
            if (row.view != null) {
                if (row.view instanceof TextView) {
                    styleTextView((TextView) row.view, false);
                }
                if (row.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.view.getParent()).removeView(row.view);
                }
                line.addView(row.view, cellParams());
            } else {
                line.addView(new View(c), cellParams());
            }
        }
    }

    private LinearLayout.LayoutParams cellParams() {
        return fillWidth
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }
}
