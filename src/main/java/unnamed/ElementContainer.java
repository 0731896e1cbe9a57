package unnamed;

/**
 * Mutable holder for a name, an array of ActivityRecord elements and an index that starts at 0.
 * The getter returns the stored array itself.
 */
public class ElementContainer {
    public ActivityRecord[] elements;
    public String name;
    public int index = 0;

    public String getName() {
        return this.name;
    }

    public ActivityRecord[] getElements() {
        return this.elements;
    }

    public int getIndex() {
        return this.index;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setElements(ActivityRecord[] elements) {
        this.elements = elements;
    }

    public void setIndex(int i) {
        this.index = i;
    }
}
