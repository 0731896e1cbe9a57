package unnamed;

/**
 * Listener that RecyclerViewPagerSnapper hands to its snap helper and page tracker when it is
 * attached to a horizontal list. Neither tracker calls back through it: they report the snapped
 * page through their own onPositionChanged.
 */
public interface PagerSnapListener {
}
