/*
 * Connects RecyclerView drag and swipe gestures to an ItemTouchListener. Moves up and down are
 * passed on when the listener approves them, swipes remove the item, and a swiped row fades as it
 * slides. Long-press drag is off, so a drag has to be started from code through the touch helper.
 * Swiping also needs swipeEnabled and the listener's consent for that item.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveSwipeCallback extends ItemTouchHelper.Callback {

    public ItemTouchListener listener;

    /**
     * Off by default; no swipe direction is granted until this is set.
     */
    public boolean swipeEnabled;

    public ItemMoveSwipeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = (swipeEnabled && listener.isSwipeable(viewHolder)) ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView r, RecyclerView.ViewHolder vH, float dX, float dY, int state, boolean active) {
        if (state == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with distance: a swipe of a quarter of the width gives 0.75 and
            // a full width gives 0.
            float percentOfWidth = Math.abs(dX) / r.getWidth();
            float alpha = 1f - percentOfWidth;
            vH.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, r, vH, dX, dY, state, active);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move was applied; false leaves the item where it is.
        if (listener.canMoveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition())) {
            listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The direction argument is ignored, so a left and a right swipe both remove the item.
        listener.removeItem(viewHolder.getAdapterPosition());
    }

    public interface ItemTouchListener {

        boolean canMoveItem(int adapterPosition, int adapterPosition1);

        boolean isSwipeable(RecyclerView.ViewHolder viewHolder);

        void moveItem(int adapterPosition, int adapterPosition1);

        void removeItem(int layoutPosition);

    }

}
