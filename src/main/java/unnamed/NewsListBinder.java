/*
 * Combines results from three loaders (a main list loader, a live loader and a paged loader) into
 * one list delivered through onItemsChanged. items and pendingItems are shared hand-off slots: a
 * result that arrives while the other side is busy is parked, the matching result later merges
 * with it, and each merged or direct delivery clears both slots. onItemClicked and onPrimaryUpdate
 * are the other subclass hooks the loaders reach.
 */
package unnamed;

import com.veldefen.ui.newsceltick.AbstractNewsListLoader;
import com.veldefen.ui.newsceltick.CeltickListItemData;
import com.veldefen.ui.newsceltick.NewsListLoader;
import com.veldefen.ui.newsceltick.PagedCelltickList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NewsListBinder {

    public List items;
    public List pendingItems;
    public final AbstractNewsListLoader mainListener;
    public final NewsListLoader liveListener;
    public final PagedCelltickList deltaListener;

    public NewsListBinder(List list, RequestRouter router) {
        mainListener = new AbstractNewsListLoader(list, router) {

            public void onItemsLoaded(List items, boolean isScroll) {
                // When the live loader is idle this result is published as-is; otherwise it merges
                // with a parked live result, or is parked in items to wait for one.
                if (getLiveListener(NewsListBinder.this).isIdle()) {
                    NewsListBinder.this.onItemsChanged(items, isScroll);
                    clearState(NewsListBinder.this);
                } else if (getPendingItems(NewsListBinder.this) != null) {
                    setItems(NewsListBinder.this, mergeLists(getPendingItems(NewsListBinder.this), items));
                    AbstractNewsListLoader.sortNewestFirst(NewsListBinder.getItems(NewsListBinder.this));
                    NewsListBinder.this.onItemsChanged(NewsListBinder.getItems(NewsListBinder.this), isScroll);
                    clearState(NewsListBinder.this);
                } else {
                    setItems(NewsListBinder.this, items);
                }
            }

            public void onItemAdded(CeltickListItemData data) {
                onItemClicked(data);
            }
        };
        liveListener = new NewsListLoader() {

            // Direct updates skip the merge and clear both slots, so a later result does not merge
            // with data parked before it.
            public void showItems(List items, boolean isScroll) {
                NewsListBinder.this.onPrimaryUpdate(items, isScroll);
                clearState(NewsListBinder.this);
            }

            public void onResult(List items, boolean isScroll) {
                // Same logic as the main loader with the roles swapped: publish alone when the
                // main loader is idle, merge into pendingItems when a main result is parked, or
                // else park this one in pendingItems.
                if (NewsListBinder.getMainListener(NewsListBinder.this).isIdle()) {
                    NewsListBinder.this.onItemsChanged(items, isScroll);
                    clearState(NewsListBinder.this);
                } else if (NewsListBinder.getItems(NewsListBinder.this) != null) {
                    setPendingItems(NewsListBinder.this, mergeLists(NewsListBinder.getItems(NewsListBinder.this), items));
                    AbstractNewsListLoader.sortNewestFirst(getPendingItems(NewsListBinder.this));
                    NewsListBinder.this.onItemsChanged(getPendingItems(NewsListBinder.this), isScroll);
                    clearState(NewsListBinder.this);
                } else {
                    setPendingItems(NewsListBinder.this, items);
                }

            }

            public void onItemAdded(CeltickListItemData data) {
                onItemClicked(data);
            }
        };
        deltaListener = new PagedCelltickList(router) {

            public void onPageLoaded(List items, boolean isScroll) {
                NewsListBinder.this.onPrimaryUpdate(items, isScroll);
                clearState(NewsListBinder.this);
            }

            // Takes the same path as the main loader's result and shares its items slot, waiting
            // on the live loader.
            public void onPageRefreshed(List items, boolean isScroll) {
                if (getLiveListener(NewsListBinder.this).isIdle()) {
                    NewsListBinder.this.onItemsChanged(items, isScroll);
                    clearState(NewsListBinder.this);
                } else if (getPendingItems(NewsListBinder.this) != null) {
                    setItems(NewsListBinder.this, mergeLists(getPendingItems(NewsListBinder.this), items));
                    AbstractNewsListLoader.sortNewestFirst(getItems(NewsListBinder.this));
                    NewsListBinder.this.onItemsChanged(getItems(NewsListBinder.this), isScroll);
                    clearState(NewsListBinder.this);
                } else {
                    setItems(NewsListBinder.this, items);
                }
            }
        };
    }

    /**
     * These static accessors let the anonymous loaders read and write the binder's fields.
     */
    public static AbstractNewsListLoader getMainListener(NewsListBinder binder)
    {
        return binder.mainListener;
    }

    public static List getItems(NewsListBinder binder)
    {
        return binder.items;
    }

    public static NewsListLoader getLiveListener(NewsListBinder binder)
    {
        return binder.liveListener;
    }

    public static List getPendingItems(NewsListBinder binder)
    {
        return binder.pendingItems;
    }

    public static void setItems(NewsListBinder binder, List list)
    {
        binder.items = list;
    }

    public static void setPendingItems(NewsListBinder binder, List list)
    {
        binder.pendingItems = list;
    }

    public static void clearState(NewsListBinder binder)
    {
        binder.clearLists();
    }

    /**
     * Removes from current every item whose getValue equals that of an item in added, appends what
     * is left of current to added, sorts newest first and returns added; both lists are changed in
     * place. Example: current [A, B] and added [B2, C], where B2 has B's value, leave current as
     * [A] and return [B2, C, A] before sorting.
     */
    public static List mergeLists(List current, List added)
    {
        ArrayList removable = new ArrayList();
        Iterator currentIterator = current.iterator();
        while (currentIterator.hasNext())
        {
            CeltickListItemData item = (CeltickListItemData)currentIterator.next();
            String title = item.getValue();
            Iterator addedIterator = added.iterator();
            while (addedIterator.hasNext())
            {
                CeltickListItemData dup = (CeltickListItemData)addedIterator.next();
                if (title.equals(dup.getValue())) {
                    removable.add(item);
                }
            }
        }
        current.removeAll(removable);
        added.addAll(current);
        AbstractNewsListLoader.sortNewestFirst(added);
        return added;
    }

    /**
     * Runs after every publish, so the next pair of results starts with nothing parked.
     */
    public final void clearLists() {
        this.items = null;
        this.pendingItems = null;
    }

    public AbstractNewsListLoader getMainAdapter() {
        return this.mainListener;
    }

    public NewsListLoader getLiveAdapter() {
        return this.liveListener;
    }

    public PagedCelltickList getDeltaAdapter() {
        return this.deltaListener;
    }

    public abstract void onItemsChanged(List<CeltickListItemData> items, boolean isScroll);

    public abstract void onItemClicked(CeltickListItemData data);

    public abstract void onPrimaryUpdate(List items, boolean isScroll);
}
