/*
 * Tree node that holds a title and subtitle, child ItemGroup2 groups and PurchaseCategory entries.
 * Both lists start empty. The getters return the live lists, so callers who change them change the
 * node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TreeNode2 {

    public String title;
    public String subtitle;

    public List children;

    public List entries;

    public TreeNode2() {
        children = new ArrayList();
        entries = new ArrayList();
    }

    public void addEntry(PurchaseCategory record) {
        entries.add(record);
    }

    public void addChild(ItemGroup2 child) {
        children.add(child);
    }

    public List getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Scans every child and returns the last one whose code equals currencyCode, or null if none
     * does. With duplicate codes the later child wins, and a child with a null code makes equals
     * throw NullPointerException.
     */
    public ItemGroup2 findChild(String currencyCode) {
        ItemGroup2 found = null;

        for (int i = 0; i < children.size(); i++) {

            ItemGroup2 z = (ItemGroup2)children.get(i);

            if (z.getCode().equals(currencyCode))
                found = z;
        }

        return found;
    }

    public List getChildren() {
        return children;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String val) {
        title = val;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

}
