/*
 * Menu model entry marked as a section that keeps its own title and a list of entries, starting
 * empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A section item that groups one or more entries.
 */
public class SectionItem extends MenuItemModel {

    public String label;

    public List entries;


    public SectionItem(String label) {
        super(label);
        this.isSection = true;
        this.label = label;
        entries = new ArrayList();
    }

    @Override
    public String getTitle() {
        return label;
    }

    /**
     * Title reads and writes use label only; the value passed to the superclass constructor is
     * left as it was.
     */
    @Override
    public void setTitle(String title) {
        this.label = title;
    }


    public List getEntries() {
        return entries;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }
}
