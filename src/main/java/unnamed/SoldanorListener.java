package unnamed;

/**
 * Receives the events of one table subscription of the Soldanor push client (TableSubscription):
 * the updates of its items, the end of an item's snapshot, lost updates, the end of an item, and
 * the end of the subscription.
 */
public interface SoldanorListener {
    void onUpdate(int itemPos, String itemName, LabelProvider update);

    void onEndOfSnapshot(int itemPos, String itemName);

    void onLostUpdates(int itemPos, String itemName, int lostUpdates);

    void onItemEnd(int itemPos, String itemName);

    void onUnsubscribed();
}
