/*
 * Holds image tiles in two stores. Two priority queues, active and recycled, are ordered by
 * rotation and guarded by lock, and the list allTiles is guarded by its own monitor. putTile trims
 * the queues before adding, recycleActiveTiles moves the active tiles to the recycled queue, and
 * reuseTile brings a matching recycled tile back. trackTile, containsTile and getTileList touch
 * only allTiles. Tiles dropped from either store have their bitmaps recycled.
 */
package unnamed;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class TileCache {
    /**
     * Guards only the two queues; allTiles is locked on itself, so work on one store does not
     * block the other.
     */
    public final Object lock = new Object();
    public final TileComparator comparator = new TileComparator();
    /**
     * Both queues use the rotation comparator, so poll takes the lowest rotation first: with
     * rotations 3, 1 and 2 it returns the tile with 1.
     */
    public final PriorityQueue activeTiles = new PriorityQueue(((ChartDefaults.Sizes) null).width, this.comparator);
    public final PriorityQueue recycleTiles = new PriorityQueue(((ChartDefaults.Sizes) null).width, this.comparator);
    public final List allTiles = new ArrayList();

    /**
     * Matches by equals rather than by the comparator, and returns the stored instance so the
     * caller can remove or reuse that exact object.
     */
    public static ImageTile findTile(PriorityQueue priorityQueue, ImageTile imageTile) {
        Iterator<ImageTile> it = priorityQueue.iterator();
        while (it.hasNext()) {
            ImageTile next = it.next();
            if (next.equals(imageTile)) {
                return next;
            }
        }
        return null;
    }

    public void putTile(ImageTile imageTile) {
        synchronized (this.lock) {
            trimPool();
            // trimPool runs first under the same reentrant lock, so the pooled total is below the
            // limit before this tile is offered.
            this.activeTiles.offer(imageTile);
        }
    }

    // Keeps at most a fixed number of tiles, dropping the oldest one first.
    public void trackTile(ImageTile imageTile) {
        synchronized (this.allTiles) {
            // The evicted tile's bitmap is recycled as it leaves the list.
            if (this.allTiles.size() >= ((ChartDefaults.Sizes) null).spacing) {
                ((ImageTile) this.allTiles.remove(0)).getBitmap().recycle();
            }
            this.allTiles.add(imageTile);
        }
    }

    public boolean containsTile(int i, int j, float f, float g, RectF rectF) {
        // The probe has a null bitmap and is used only for equals against each tracked tile.
        ImageTile imageTile = new ImageTile(i, j, null, f, g, rectF, true, 0);
        synchronized (this.allTiles) {
            for (Object tile : this.allTiles) {
                if (((ImageTile) tile).equals(imageTile)) {
                    return true;
                }
            }
            return false;
        }
    }

    public List snapshotTiles() {
        synchronized (this.lock) {
            // Recycled tiles come first, then active ones; each part follows the queue's iteration
            // order, which is not sorted by rotation.
            ArrayList arrayList = new ArrayList(this.recycleTiles);
            arrayList.addAll(this.activeTiles);
            return arrayList;
        }
    }

    public List getTileList() {
        List list;
        synchronized (this.allTiles) {
            // The copy is taken under the lock so callers can iterate it without holding the lock.
            list = new ArrayList(this.allTiles);
        }
        return list;
    }

    // Frees recycled tiles first, then active ones, until there is room for one more tile.
    public final void trimPool() {
        synchronized (this.lock) {
            // Example with a limit of 4: 2 active plus 3 recycled makes 5, so two recycled tiles
            // are polled and the total becomes 3. With 4 active and none recycled, the second loop
            // polls one active tile.
            while (this.activeTiles.size() + this.recycleTiles.size() >= ((ChartDefaults.Sizes) null).width && !this.recycleTiles.isEmpty()) {
                ((ImageTile) this.recycleTiles.poll()).getBitmap().recycle();
            }
            while (this.activeTiles.size() + this.recycleTiles.size() >= ((ChartDefaults.Sizes) null).width && !this.activeTiles.isEmpty()) {
                ((ImageTile) this.activeTiles.poll()).getBitmap().recycle();
            }
        }
    }

    public void recycleActiveTiles() {
        synchronized (this.lock) {
            // Tiles keep their rotation, and the clear right after leaves no tile in both queues.
            this.recycleTiles.addAll(this.activeTiles);
            this.activeTiles.clear();
        }
    }

    public void clearAll() {
        synchronized (this.lock) {
            // Each bitmap is recycled before its collection is cleared; the queues and then the
            // list are emptied under their own locks, one after the other.
            Iterator<ImageTile> it = this.recycleTiles.iterator();
            while (it.hasNext()) {
                it.next().getBitmap().recycle();
            }
            this.recycleTiles.clear();
            Iterator<ImageTile> it2 = this.activeTiles.iterator();
            while (it2.hasNext()) {
                it2.next().getBitmap().recycle();
            }
            this.activeTiles.clear();
        }
        synchronized (this.allTiles) {
            Iterator it3 = this.allTiles.iterator();
            while (it3.hasNext()) {
                ((ImageTile) it3.next()).getBitmap().recycle();
            }
            this.allTiles.clear();
        }
    }

    // Moves a matching recycled tile back to the active queue; reports whether the tile is available.
    public boolean reuseTile(int i, int j, float f, float g, RectF rectF, int rotation) {
        ImageTile imageTile = new ImageTile(i, j, null, f, g, rectF, false, 0);
        synchronized (this.lock) {
            ImageTile tile = findTile(this.recycleTiles, imageTile);
            if (tile != null) {
                this.recycleTiles.remove(tile);
                // The rotation is set before offer so the tile takes its place in the heap by the
                // new value; changing it after insertion would leave the queue order stale.
                tile.setRotation(rotation);
                this.activeTiles.offer(tile);
                return true;
            } else if (findTile(this.activeTiles, imageTile) != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public class TileComparator implements Comparator {
        public int compareTiles(ImageTile first, ImageTile second) {
            // Equal rotations return 0, so the queues give no set order among tiles with the same
            // rotation.
            if (first.getRotation() == second.getRotation()) {
                return 0;
            }
            return first.getRotation() > second.getRotation() ? 1 : -1;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return compareTiles((ImageTile) obj, (ImageTile) obj2);
        }
    }
}
