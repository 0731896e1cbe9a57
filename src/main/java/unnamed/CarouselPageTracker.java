/*
 * Tracks which RecyclerView items are on screen as it scrolls and how far each sits from the
 * screen centre. The constructor preallocates one ViewSlot per expected visible element and
 * registers itself as the scroll listener. On every scroll, onScrolled refills those same slots
 * with the position, the view, the centre offset, the signed distance from the screen centre and a
 * weight, then rebuilds visibleItems from them. Because the slots are reused, the entries in
 * visibleItems are overwritten by the next scroll.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.ui.views.carousel.RVPageScrollState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarouselPageTracker extends RecyclerView.OnScrollListener{

    public List itemPool;
    public List visibleItems;
    public static List ACTIVE_STATES = Arrays.asList(RVPageScrollState.Idle,RVPageScrollState.Dragging,RVPageScrollState.Settling);

    public CarouselPageTracker(RecyclerView recyclerView, PagerSnapListener pageCallback,int numberOfVisibleElements) {
        visibleItems = new ArrayList(numberOfVisibleElements);
        itemPool = new ArrayList(numberOfVisibleElements);
        for(int i=0; i<numberOfVisibleElements; i++){
            ViewSlot viewSort = new ViewSlot(0,recyclerView, 0, 0,0);
            itemPool.add(viewSort);
        }
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast requires the RecyclerView to use a LinearLayoutManager.
        LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleProduct = mgr.findFirstVisibleItemPosition();
        int lastVisibleProduct = mgr.findLastVisibleItemPosition();
        int width = recyclerView.getContext().getResources().getDisplayMetrics().widthPixels;
        // Uses the screen width, not the RecyclerView width; for example, 1080 px gives a centre
        // of 540.
        double center = width / 2;
        visibleItems.clear();
        // When nothing is laid out, the first position is NO_POSITION and the loop does not run,
        // leaving visibleItems empty.
        for (int i = firstVisibleProduct; i != RecyclerView.NO_POSITION && i <= lastVisibleProduct; i++) {
            View view = mgr.findViewByPosition(i);
            int childWidth = view.getMeasuredWidth();
            float viewX = view.getX();

            // Keeps any view that overlaps the screen at all, including views that are only partly
            // visible.
            if (viewX + childWidth >= 0 && viewX <= width) {
                float halfChildWidth = view.getMeasuredWidth() / 2f;
                ViewSlot viewSlot = (ViewSlot) itemPool.get(i - firstVisibleProduct);
                viewSlot.setIndex(i);
                viewSlot.setView(view);

                int offset = (int) (viewX+ childWidth /2f);
                viewSlot.setOffset(offset);
                viewSlot.setSize((int) (viewSlot.getOffset() - center));
                // With a centre of 540 and a 300 px view at x=390, the offset is 540, the size is
                // 0 and the weight is (540+150)/(540+150)=1. A view further to the right gives a
                // weight above 1.
                float weight = (float) ((viewSlot.getOffset() + halfChildWidth)/(center+ halfChildWidth));
                viewSlot.setWeight(weight);
                visibleItems.add(viewSlot);
            }
        }
    }


}
