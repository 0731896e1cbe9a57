package unnamed;

public class ItemsMessage extends TypedCode {

    public WorkspaceItem[] items;
    public int count;

    /**
     * The typeCode argument is stored as count. The code passed to super is always 13.
     */
    public ItemsMessage(int typeCode, WorkspaceItem[] items) {
        super((byte) 13);
        count = typeCode;
        this.items = items;
    }

    public WorkspaceItem[] getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

}
