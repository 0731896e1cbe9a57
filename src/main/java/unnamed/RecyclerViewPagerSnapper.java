package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds page snapping and page tracking to a RecyclerView. Only a horizontal LinearLayoutManager is
 * accepted.
 */
public class RecyclerViewPagerSnapper
{
    public int maxFlingPages;
    public RecyclerView recyclerView;
    
    public RecyclerViewPagerSnapper() {
        // By default a fling can move at most 3 pages.
        this.maxFlingPages = 3;
    }
    
    public void validateLayoutManager(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("RVPagerSnapHelperListenable can only work with a linear layout manager");
        }
        // Vertical lists are rejected.
        if (((LinearLayoutManager)layoutManager).getOrientation() != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("RVPagerSnapHelperListenable can only work with a horizontal orientation");
        }
    }
    
    public void attachHelpers(final RecyclerView recyclerView, final PagerSnapListener listener) {
        // The view is stored before validation so that setMaxFlingPages can use it later.
        // Validation throws before any helper is attached.
        this.recyclerView = recyclerView;
        this.validateLayoutManager(recyclerView);
        this.attachSnapHelper(recyclerView, listener);
        this.attachPageListener(recyclerView, listener);
    }
    
    public void setMaxFlingPages(final int maxFlingPages) {
        this.maxFlingPages = maxFlingPages;
        // Depends on attachHelpers having stored recyclerView, which is null before that. Each
        // call builds a further tracker with no listener.
        new CarouselPageTracker(this.recyclerView, null, maxFlingPages);
    }
    
    public void attachPageListener(final RecyclerView recyclerView, final PagerSnapListener listener) {
        new CarouselPageTracker(recyclerView, listener, this.maxFlingPages);
    }
    
    public void attachSnapHelper(final RecyclerView recyclerView, final PagerSnapListener listener) {
        new PagerSnapTracker(recyclerView, listener).attachToRecyclerView(recyclerView);
    }
}
