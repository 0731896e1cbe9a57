/*
 * Extends PagerSnapHelper to report the current page through onPositionChanged, which does nothing
 * here unless overridden. The position is reported after each global layout pass as the first
 * completely visible item, on each snap view lookup, and on each fling target. Because of this,
 * the same position can be reported several times in a row.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerSnapTracker extends PagerSnapHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public RecyclerView recyclerView;
    public int lastPosition = -1;

    public void onPositionChanged(int position) {
    }

    public PagerSnapTracker(RecyclerView recyclerView, PagerSnapListener listener) {
        this.recyclerView = recyclerView;
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = super.findSnapView(layoutManager);
        int position = this.recyclerView.getChildAdapterPosition(snapView);
        onPositionChanged(position);
        return snapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int result = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // A fling target is reported only if it is a real index inside the adapter; with 5 items,
        // a target of 5 is dropped.
        if (result != RecyclerView.NO_POSITION && result < this.recyclerView.getAdapter().getItemCount()) {
            onPositionChanged(result);
        }
        return result;
    }

    @Override
    public void onGlobalLayout() {
        // The layout manager must be a LinearLayoutManager or this cast fails; -1 comes back when
        // no item is fully visible, such as mid-scroll, and is skipped.
        int pos = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (pos != -1) {
            onPositionChanged(pos);
        }
    }
}
