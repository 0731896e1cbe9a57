/*
 * Lists FilterListEntry keys, each row with a delete button that removes its entry from the base
 * list and refreshes the view. Rows reuse a ViewHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemDeleteAdapter extends BaseListAdapter {

    public ItemDeleteAdapter(final Context context) {
        super(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(getContext(), ResourceIds4.item_delete_row, null);

            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(ViewIds.label);
            AppModule.applyTypeface(holder.label, AppGlobals.getAppInstance());

            holder.deleteButton = (ImageView) convertView.findViewById(ViewIds.delete_button);
            holder.deleteButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_delete, AppNavigation.getAppState().getPalette().getIconColor()));
            holder.deleteButton.setTag("DELETE");

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item in this adapter must be a FilterListEntry, or the cast throws.
        final FilterListEntry item = (FilterListEntry) getItem(position);
        holder.label.setText(item.getKey());

        // A new listener is set on each bind so it captures this bind's position; otherwise a
        // recycled row would delete the position it first showed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItems().remove(position);
                notifyDataSetChanged();
            }
        });

        highlightRow(position, convertView);

        return convertView;
    }

    public static class ViewHolder {
        public TextView label;
        public ImageView deleteButton;
    }
}
