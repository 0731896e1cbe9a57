/*
 * Named holder for two optional raw lists. The list references are read and replaced under the
 * instance lock, so each read sees the latest write, but the lists' own contents are not guarded.
 * hasLists is true once either list is set.
 */
package unnamed;

import java.util.List;

public class NamedListHolder {

    public final String name;

    public List secondaryList;
    public List primaryList;

    public NamedListHolder(final String name) {
        this.name = name;
    }

    public synchronized boolean hasLists() {
        return secondaryList != null || primaryList != null;
    }

    public String getName() {
        return name;
    }

    public synchronized List getPrimaryList() {
        return primaryList;
    }

    public synchronized List getSecondaryList() {
        return secondaryList;
    }

    public synchronized void setPrimaryList(final List primaryList) {
        this.primaryList = primaryList;
    }

    public synchronized void setSecondaryList(final List secondaryList) {
        this.secondaryList = secondaryList;
    }
}
