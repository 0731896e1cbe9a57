/*
 * Returns a tapped favorite to the lower section at its sorted place. It scans rows after the "All
 * currencies" header for the first code that sorts after it, then inserts there or appends.
 * Finally it drops the code from favorites and regroups.
 */
package unnamed;

import android.view.View;

public class RemoveClickListener implements View.OnClickListener {

        public final CurrencyAdapter adapter;

        public RemoveClickListener(CurrencyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            String item = (String) v.getTag();

            adapter.removeItem(item);

            int idx = adapter.indexOfItem("All currencies")+1;

            for(; idx <= adapter.getItemCount() - 1; idx++)
            {
                String s = (String)adapter.getItem(idx);

                int val = item.compareTo(s);

                // For example, "GBP" below "EUR" stops at "USD" and is inserted before it.
                if (val < 0) break;
            }

            if (idx <= (adapter.getItemCount() - 1))
                adapter.insertItem(idx,item);
            else
                adapter.addItem(item);

            adapter.listView.getFavorites().remove(item);
            adapter.putGroup(adapter.listView.getFavorites(), 1);

        }
    }
