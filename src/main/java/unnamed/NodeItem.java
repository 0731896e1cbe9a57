package unnamed;

/**
 * An item of a tree list: its name, its level (0 at the top) and the item it sits under (null at the
 * top).
 */
public interface NodeItem {
    String getName();

    int getLevel();

    NodeItem getParent();
}
