package unnamed;

/**
 * Told by a tree adapter when its content changes between empty and filled, so the screen can
 * show or hide its empty view: state 1 means the tree is empty, state 2 that it has rows.
 */
public interface ChangeListener {

    void onStateChanged(int state);
}
