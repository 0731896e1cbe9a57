/*
 * Lists font entries, each row showing the font's name drawn in that font.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceListAdapter extends BaseListAdapter {
    public TypefaceListAdapter(Context context) {
        super(context);
    }

    /**
     * Reports that not every item is enabled, so the list checks each position separately.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int pos, View v, ViewGroup arg2) {
        TypefaceListAdapter.ItemLabelHolder holder;
        if (v == null) {
            // A row is inflated only when none is recycled. The app typeface is applied once at
            // that point, and each bind then overrides it with the item's own font.
            v = View.inflate(this.getContext(), 17367043, (ViewGroup)null);
            holder = new TypefaceListAdapter.ItemLabelHolder();
            holder.label = (TextView)v.findViewById(16908308);
            AppModule.applyTypeface(holder.label, AppGlobals.getAppInstance());
            v.setTag(holder);
        } else {
            holder = (TypefaceListAdapter.ItemLabelHolder)v.getTag();
        }

        FontEntry font = (FontEntry)this.getItem(pos);
        holder.label.setTypeface(font.getTypeface());
        holder.label.setText(font.getName());
        this.highlightRow(pos, v);
        return v;
    }

    public static class ItemLabelHolder {
        public TextView label;
    }
}
