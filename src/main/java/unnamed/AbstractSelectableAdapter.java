/*
 * Base for an Android Adapter with one fixed view type and no stable ids. It counts as empty when
 * getCount() is zero, and it keeps its observers in one DataSetObservable. Subclasses supply the
 * count, the views, and the enabled, selectable and label rules for each position.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.Adapter;

public abstract class AbstractSelectableAdapter implements Adapter {

    public abstract boolean isEnabled(int position);

    /**
     * Shared by the register, unregister and notify methods. DataSetObservable throws if the same
     * observer is registered twice, or if one that was never registered is removed.
     */
    public final DataSetObservable observable = new DataSetObservable();

    public abstract boolean isSelectable(int position);

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * notify the data change
     */
    public void notifyDataChanged() {
        // Calls onChanged on every observer registered at that moment.
        observable.notifyChanged();
    }

    public abstract boolean hasItems();

    public abstract CharSequence getItemLabel(int position);
}
