package unnamed;

import java.util.Set;

/**
 * Told by PositionTracker which position keys came and went.
 */
public interface PositionChangeListener {
    void onPositionsRemoved(Set removed);

    void onPositionsAdded(Set added);
}
