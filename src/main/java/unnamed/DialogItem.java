package unnamed;

/**
 * One button of an options dialog (DialogBuilder / OptionsDialog): its label, the id the item
 * filter switches on, the filter told of a click (null: the click just closes the dialog) and the
 * key the buttons are ordered by.
 */
public class DialogItem {
    public final String label;
    public final int id;
    public final ItemFilter filter;
    public final int sortKey;

    public DialogItem(String label, int id, ItemFilter filter, int sortKey) {
        this.label = label;
        this.id = id;
        this.filter = filter;
        this.sortKey = sortKey;
    }
}
