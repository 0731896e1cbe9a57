/*
 * A typed message with the fixed type byte 13, carrying an array of tagged values and an int; the
 * constructor's typeCode argument is stored as count.
 */
package unnamed;

public class ItemsMessage extends TypedCode {

    public TaggedValue[] items;
    public int count;

    public ItemsMessage(int typeCode, TaggedValue[] items) {
        super((byte) 13);
        count = typeCode;
        this.items = items;
    }

    public TaggedValue[] getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

}
