/*
 * Binds checkable currency items to list rows, each with a title, a checkbox and an optional group
 * header. getView reuses recycled rows through a ViewHolder kept in the view tag. Lookups, text
 * colors, typeface and text direction are therefore set once per inflated row, while the text, the
 * checked state and the header are set on every call. The checked state is read from the hosting
 * ListView, not from the item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.CheckableItem;
import com.veldefen.ui.views.HoloCheckBox;

import java.util.List;

public class CurrencyListAdapter extends CheckableItemAdapter {
    /**
     * Read once when the adapter is built, so a later change of layout direction does not reach
     * this adapter.
     */
    public boolean rightToLeft = ViewStyles.isRtl();

    public static class ViewHolder {
        public HoloCheckBox checkBox;
        public TextView subtitle;
        public TextView title;
    }

    public CurrencyListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(ResourceIds4.currencyListItem, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(ViewIds.title);
            viewHolder.checkBox = (HoloCheckBox) view.findViewById(ViewIds.checkbox);
            viewHolder.subtitle = (TextView) view.findViewById(ViewIds.subtitle);
            viewHolder.title.setTextColor(AppNavigation.getAppState().getTextColor());
            viewHolder.subtitle.setTextColor(AppNavigation.getAppState().getTextColor());
            // The typeface is applied only when the application provides one; otherwise the
            // layout's default stays.
            if (AbstractBaseApplication.getRegularTypeface() != null) {
                viewHolder.title.setTypeface(AbstractBaseApplication.getRegularTypeface());
                viewHolder.subtitle.setTypeface(AbstractBaseApplication.getRegularTypeface());
            }
            if (this.rightToLeft) {
                viewHolder.title.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.subtitle.setTextDirection(View.TEXT_DIRECTION_RTL);
                viewHolder.checkBox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CheckableItem checkableItem = this.items.get(i);
        // The ListView owns the selection, so the adapter must be attached to a ListView or this
        // cast fails with ClassCastException.
        viewHolder.checkBox.setChecked(((ListView) viewGroup).isItemChecked(i));
        viewHolder.title.setText(checkableItem.text);
        // Group headers are shown above the first and the fourth entry.
        if (i == 0) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(StringRes.firstGroupHeader);
        } else if (i == 3) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(StringRes.secondGroupHeader);
        } else {
            // Needed because a recycled row may have shown a header at position 0 or 3.
            viewHolder.subtitle.setVisibility(View.GONE);
        }
        // Because the checkbox is not clickable, taps reach the list row, which updates the
        // ListView's checked state that is mirrored above.
        viewHolder.checkBox.setClickable(false);
        return view;
    }
}
