/*
 * Holds a quote page, its Quote2 group, a display name and a selection flag; only the group is
 * final.
 */
package unnamed;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;

public class FullQuoteEntry {
    public FullQuotePageDTO quotePage;
    public String name;
    public boolean selected;
    public final Quote2 group;

    public FullQuoteEntry(FullQuotePageDTO quoteGroup, Quote2 group, String name, boolean selected) {
        quotePage = quoteGroup;
        this.name = name;
        this.selected = selected;
        this.group = group;
    }

    public Quote2 getGroup() {
        return group;
    }
}
