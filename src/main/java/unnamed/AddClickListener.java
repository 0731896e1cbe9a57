/*
 * Moves the currency whose code is the tapped view's tag into favorites. It removes the row,
 * inserts the code just above the "All currencies" header so it becomes the last favorite, appends
 * it to the shared favorites list and regroups the adapter.
 */
package unnamed;

import android.view.View;

public class AddClickListener implements View.OnClickListener {
        public final CurrencyAdapter adapter;

        public AddClickListener(CurrencyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            String item = (String) v.getTag();

            adapter.removeItem(item);

            int idx = adapter.indexOfItem("All currencies");

            adapter.insertItem(idx,item);

            adapter.listView.getFavorites().add(item);

            adapter.putGroup(adapter.listView.getFavorites(), 1);

        }
    }
