/*
 * Holds two lists as given, under the names active and inactive.
 */
package unnamed;

import java.util.List;

public class ListPair {
    public List active;
    public List inactive;

    public ListPair(List list, List list2) {
        this.active = list;
        this.inactive = list2;
    }
}
