/*
 * Shows short information messages in a swipeable list and removes them again. Adding a message
 * either appends a new item or replaces the item whose id matches. It then makes the list visible
 * and restarts a 2500 ms timer for that id, which removes the message if auto-dismiss was
 * requested. Removal from that timer, from removeMessage or from a swipe goes through
 * animateRemoval. That method collapses a visible row over 700 ms, deletes the item from the
 * adapter and hides the list once it is empty.
 */
package unnamed;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.veldefen.ui.views.announcement.InformationListAdapter;
import com.veldefen.ui.views.announcement.InformationListItem;
import com.veldefen.ui.views.announcement.InformationListItemView;
import com.veldefen.ui.views.announcement.InformationMessageListView;

import java.util.List;

public class InformationMessageController implements InformationMessageListView.ItemSwipeListener {

    public final InformationMessageListView listView;
    public final InformationListAdapter adapter;
    /**
     * Maps a message id to its scheduled dismissal so a later add for the same id can cancel it;
     * each runnable deletes its own entry when it runs.
     */
    private final SparseArray<Runnable> pendingDismissals = new SparseArray<Runnable>();

    public InformationMessageController(InformationMessageListView listView) {
        if (listView == null) {
            throw new NullPointerException("InformationMessageListView cannot be null");
        }
        this.listView = listView;
        this.listView.setBackgroundColor(Color.TRANSPARENT);
        this.adapter = new InformationListAdapter();
        this.listView.setAdapter(this.adapter);
        // Registers this controller as the adapter's swipe listener, so swipe decisions come back
        // through canDismissItem.
        this.adapter.setSwipeListener(this);
    }

    @Override
    public void onItemDismissed(final int position, InformationListItemView itemView) {
    }

    @Override
    public boolean canDismissItem(int position, final int key, InformationListItemView itemView) {
        animateRemoval(key, itemView);
        return false;
    }

    public int addConnectionMessage(CharSequence message,
            InformationListItem.ItemActionListener listener, boolean autoDismiss, int msgId, boolean isError) {
        return addItem(message, listener, InformationListItem.TYPE.CONNECTION, autoDismiss, msgId, isError);
    }

    public int addMessage(CharSequence message, InformationListItem.ItemActionListener listener, boolean autoDismiss, int msgId) {
        return addItem(message, listener, InformationListItem.TYPE.UNDEFINED, autoDismiss, msgId, false);
    }

    public final int addItem(CharSequence message,
            InformationListItem.ItemActionListener listener, InformationListItem.TYPE type, final boolean autoDismiss, int msgId, boolean isError) {
        InformationListItem item = createItem(message, listener, type, isError);
        // When no item matches msgId, a new item is added, and the caller gets back the new item's
        // id instead of the one passed in.
        int indx = findItemIndex(msgId);
        if (indx < 0) {
            msgId = item.getId();
            // Animations are switched on for the insert, because animateRemoval switches them off
            // before each removal.
            listView.setSuppressAnimations(false);
            adapter.addItem(item);
        } else {
            adapter.updateItem(msgId, item, listView);
        }
        if (!listView.isListVisible()) {
            listView.show();
        }
        final int finalMsgId = msgId;
        // Cancels the earlier timer for this id, so re-adding a message restarts its 2500 ms
        // window instead of scheduling a second one.
        listView.removeCallbacks(pendingDismissals.get(finalMsgId));
        Runnable dismissal = new Runnable() {
            @Override
            public void run() {
                pendingDismissals.remove(finalMsgId);
                // The timer runs even without auto-dismiss; in that case it only clears its map
                // entry.
                if (autoDismiss) {
                    removeMessage(finalMsgId);
                }
            }
        };
        pendingDismissals.put(finalMsgId, dismissal);
        listView.postDelayed(dismissal, 2500);

        return msgId;
    }

    public boolean removeMessage(int msgId) {
        int indx = findItemIndex(msgId);
        if (indx >= 0) {
            // Turns the adapter index into an index among the visible child rows. A row scrolled
            // out of view has no child, so the view is null and animateRemoval removes the item at
            // once without animation.
            InformationListItemView view = (InformationListItemView) listView.getChildAt(indx - listView.getFirstVisiblePosition());
            animateRemoval(msgId, view);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan of the adapter's items that returns the position of the first item with this id,
     * or -1.
     */
    public final int findItemIndex(int msgId) {
        List<InformationListItem> list = adapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            InformationListItem item = list.get(i);
            if (item.getId() == msgId) {
                return i;
            }
        }
        return -1;
    }

    public final InformationListItem createItem(CharSequence message,
            InformationListItem.ItemActionListener listener, InformationListItem.TYPE type, boolean isError) {
        InformationListItem item = new InformationListItem(message, type);
        item.setListener(listener);
        // Only error messages are made closable; addMessage always passes false.
        item.setClosable(isError);
        return item;
    }

    public final void animateRemoval(final int key, InformationListItemView itemView) {
        if (itemView == null) {
            adapter.removeItemById(key);
            if (adapter.getCount() == 0) {
                listView.hide();
            }
        } else {
            // Collapses the row from its current height before the item is deleted from the
            // adapter.
            Animation anim = new ExpandCollapseAnimation(itemView, itemView.getHeight(), false);
            anim.setDuration(700);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.setSuppressAnimations(true);
                    adapter.removeItemById(key);
                    if (adapter.getCount() == 0) {
                        listView.hide();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            itemView.startAnimation(anim);
        }
    }

}
