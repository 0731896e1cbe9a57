package unnamed;

/**
 * An item of a TimedItemList: something that happened at the list's timestamp.
 */
public interface TimelineItem {
}
