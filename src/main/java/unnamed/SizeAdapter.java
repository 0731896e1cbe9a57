/*
 * getView recycles rows through a holder kept in the view's tag, so each row's label is found and
 * given the app typeface only once. After that, only the row's text and highlight change for each
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text sizes offered by FontPickerDialog: one row per size (plain digits), the selected one
 * highlighted.
 */
public class SizeAdapter extends BaseListAdapter {
    public SizeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        TypefaceListAdapter.ItemLabelHolder holder;
        if (v == null) {
            v = View.inflate(this.getContext(), android.R.layout.simple_list_item_1, (ViewGroup) null);
            holder = new TypefaceListAdapter.ItemLabelHolder();
            holder.label = (TextView) v.findViewById(android.R.id.text1);
            AppModule.applyTypeface(holder.label, AppGlobals.getAppInstance());
            v.setTag(holder);
        } else {
            holder = (TypefaceListAdapter.ItemLabelHolder) v.getTag();
        }
        // Items are cast to String, so the adapter must hold only strings.
        holder.label.setText((String) this.getItem(pos));
        this.highlightRow(pos, v);
        return v;
    }
}
