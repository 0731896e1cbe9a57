/*
 * Adapts ItemTouchHelper to a SwipeActions delegate that supplies each row's foreground, start and
 * end views and receives move, swipe and selection events. Rows drag vertically, and swipe left or
 * right only when the delegate reports them swipeable. During a swipe only the foreground view is
 * moved, leaving the start and end views in place behind it. After a swipe the foreground is left
 * offset by the width of the revealed view, and clearView resets it. Long-press dragging is off,
 * so a drag must be started through ItemTouchHelper.startDrag.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeDragCallback extends ItemTouchHelper.Callback {

    public interface SwipeActions {
        void onItemMoved(int fromPos, int toPos);
        boolean canMove(int from, int to);

        View getForegroundView(RecyclerView.ViewHolder viewHolder);
        void onItemSwiped(RecyclerView.ViewHolder holder, int direction);
        void onSelectionChanged(RecyclerView.ViewHolder viewHolder, int actionState);
        View getEndView(RecyclerView.ViewHolder viewHolder);
        View getStartView(RecyclerView.ViewHolder viewHolder);
        boolean isSwipeable(RecyclerView.ViewHolder viewHolder);
    }

    public SwipeDragCallback(SwipeActions delegate) {
        // The delegate is required; every callback below dereferences it without a null check.
        this.delegate = delegate;
    }

    public SwipeActions delegate;

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // When canMove refuses, returning false tells ItemTouchHelper that no move happened, and
        // onItemMoved is not called.
        if (!delegate.canMove(source.getAdapterPosition(), target.getAdapterPosition())) {
            return false;
        }

        delegate.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The delegate hears of the swipe before the foreground offset is set.
        delegate.onItemSwiped(viewHolder,direction);

        View foreground = delegate.getForegroundView(viewHolder);
        // A right swipe shifts the foreground right by the end view's width, e.g. 120 px; any
        // other direction shifts it left by the start view's width, e.g. -120.
        if (direction == ItemTouchHelper.RIGHT) {
            foreground.setTranslationX(delegate.getEndView(viewHolder).getWidth());
        } else {
            foreground.setTranslationX(-delegate.getStartView(viewHolder).getWidth());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder source, int actionState) {
        super.onSelectedChanged(source, actionState);
        delegate.onSelectionChanged(source, actionState);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        boolean swipeable = delegate.isSwipeable(viewHolder);
        // Resulting flags: drag up/down, idle state up/down plus left/right and swipe state
        // left/right when the delegate reports the row as swipeable.
        int swipeFlags = swipeable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        // Example: a row that is not swipeable gets zero swipe flags, so it can only be dragged up
        // or down.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) |
                makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, swipeFlags) |
                makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags must be started explicitly through ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foreground = delegate.getForegroundView(viewHolder);
        delegate.getStartView(viewHolder);
        View backgroundRight = delegate.getEndView(viewHolder);
        foreground.getTranslationX();

        // In the swipe state only the foreground view is drawn moved, by dX, leaving the views
        // behind it visible.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            Math.abs(dX);
            recyclerView.getWidth();
            backgroundRight.getWidth();

            getDefaultUIUtil().onDraw(canvas, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            // Other states, such as dragging, move the whole item view through the default
            // handling.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View foreground = delegate.getForegroundView(viewHolder);
        // Resets the foreground view that onChildDraw and onSwiped offset, before the base class
        // resets the item view.
        getDefaultUIUtil().clearView(foreground);
        super.clearView(recyclerView, viewHolder);
    }
}
