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
    public PagerSnapListener listener;
    public CarouselPageTracker pageTracker;
    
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
        // The view and listener are stored before validation so that setMaxFlingPages can use them
        // later. Validation throws before any helper is attached.
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.validateLayoutManager(recyclerView);
        this.attachSnapHelper(recyclerView, listener);
        this.attachPageListener(recyclerView, listener);
    }
    
    public void setMaxFlingPages(final int maxFlingPages) {
        this.maxFlingPages = maxFlingPages;
        // Before attachHelpers the value is only kept for the tracker it builds. After it, the
        // attached tracker is replaced by one with the new limit and the same listener.
        if (this.pageTracker != null) {
            this.recyclerView.removeOnScrollListener(this.pageTracker);
            this.attachPageListener(this.recyclerView, this.listener);
        }
    }
    
    public void attachPageListener(final RecyclerView recyclerView, final PagerSnapListener listener) {
        this.pageTracker = new CarouselPageTracker(recyclerView, listener, this.maxFlingPages);
    }
    
    public void attachSnapHelper(final RecyclerView recyclerView, final PagerSnapListener listener) {
        new PagerSnapTracker(recyclerView, listener).attachToRecyclerView(recyclerView);
    }
}
