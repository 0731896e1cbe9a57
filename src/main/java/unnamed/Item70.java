package unnamed;

/**
 * A value with its list of Item69 entries (Item70Codec).
 */
public class Item70 {
    private int value;
    private Item69[] items;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Item69[] getItems() {
        return items;
    }

    public void setItems(Item69[] items) {
        this.items = items;
    }
}
