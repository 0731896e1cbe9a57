/*
 * Base for ListView adapters that keep a plain list of items and share theme colors, typefaces and
 * a number format with their rows. Most mutators call notifyDataSetChanged; setItemsSilently and
 * clearItems do not. Selection is a single row index painted by highlightRow, which also stripes
 * unselected rows, and setSelectedPosition repaints only the two rows affected.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseListAdapter extends BaseAdapter {

    public final Context context;
    /**
     * US-locale format that the constructor fixes at two fraction digits, so 1234.5 prints as
     * 1,234.50.
     */
    public NumberFormat numberFormat =
            (NumberFormat) NumberFormat.getInstance(Locale.US).clone();

    public String label = "";
    public ChartStyle theme;
    public final ThemeHost settings;
    public List items;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;

    public BaseListAdapter(Context context) {
        this.items = new ArrayList();
        this.context = context;
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        this.settings = AppModule.getThemeHost(context);
        theme = settings.getPresenter();
    }

    public final void insertItem(int position, Object item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public final void addItem(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller must.
     */
    public final void clearItems() {
        items.clear();
    }

    public final Context getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }

    public final int indexOfItem(final Object item) {
        return items.indexOf(item);
    }

    public final List getItems() {
        return items;
    }

    @Override
    public final int getCount() {
        // A null list set through setItems counts as empty.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Rows with bid set use the medium typeface, or default bold when none is set. Other rows use
     * the regular typeface when one is set and otherwise keep their current typeface.
     */
    public void styleText(TextView view, boolean bid) {
        view.setTextColor(settings.getPresenter().getSizeConfigA());
        if (bid) {
            if (settings.getTypefaceMedium() != null)
                view.setTypeface(settings.getTypefaceMedium());
            else
                view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            if (settings.getTypefaceRegular() != null)
                view.setTypeface(settings.getTypefaceRegular());
        }
    }

    public final void removeItem(Object item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public final void resetItems() {
        items = new ArrayList(0);
        notifyDataSetChanged();
    }

    /**
     * The selected row gets the pressed color. Other rows alternate by parity, with even rows
     * taking one theme color and odd rows another. A null view, as for a row that is off screen,
     * is skipped.
     */
    public void highlightRow(int row, View view) {
        if (view == null) return;
        if (row == selectedPosition)
            view.setBackgroundColor(settings.getPresenter().getIndicatorStyle().getPressedColor());
        else if (row % 2 == 0) {
            view.setBackgroundColor(settings.getPresenter().getSizeConfigB());
        } else {
            view.setBackgroundColor(settings.getPresenter().getSizeConfigH());
        }
    }

    /**
     * Null is ignored and the previous label stays.
     */
    public void setLabel(String label) {
        if (label == null) return;
        this.label = label;
    }

    public final void setItemsSilently(List items) {
        this.items = items;
    }

    public final void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Child index is list position minus first visible position: position 12 with 10 first visible
     * is child 2. Off-screen rows and -1 give a null child from getChildAt, which highlightRow
     * ignores.
     */
    public void setSelectedPosition(int selectedPosition, ListView list) {
        int oldSelected = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        if (list != null) {
            int cstart = list.getFirstVisiblePosition();
            highlightRow(selectedPosition, list.getChildAt(selectedPosition - cstart));
            highlightRow(oldSelected, list.getChildAt(oldSelected - cstart));
        }
    }

}
