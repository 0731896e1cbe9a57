package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;

/**
 * The positions list: holds the callback its rows' action buttons call for their position.
 */
public interface PositionsView {

    interface ActionListener {
        /** The action button of the position's row was tapped (the instrument is tradable). */
        void onPositionAction(PositionInfoWrapper position);
    }
}
