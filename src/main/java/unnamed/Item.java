/*
 * Holds an item's fixed id and name plus mutable offset, slot, index, level, label and
 * enabled/selected flags. Every field is public, and all but id and name also have a setter. The
 * accessors only read or assign a field and do no checks.
 */
package unnamed;

/**
 * Represents an item with an id, a name and a label.
 * 
 */
public class Item {

    public final short id;
    public final String name;
    public int offset;
    public int slot;
    public int index;
    public int level;
    public boolean enabled;
    public String label;
    public boolean selected;

    /**
     * Index and slot start at -1 and label at an empty string; offset and level default to 0, and
     * both flags default to false.
     */
    public Item(final short id, final String name) {
        this.id = id;
        this.name = name;
        this.label = "";
        this.index = -1;
        this.slot = -1;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getSlot() {
        return this.slot;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public short getId() {
        return id;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setOffset(final int offset) {
        this.offset = offset;
    }

    public void setSlot(final int slot) {
        this.slot = slot;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Being final, every subclass prints in this form, using its own simple name with only id and
     * name, e.g. "Item[id=7, name=sword]".
     */
    @Override
    public final String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + "]";
    }
}
