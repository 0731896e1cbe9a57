/*
 * Carries a name, a list and a count under type code 8; the count is passed in separately and is
 * not derived from the list's size.
 */
package unnamed;

import java.util.List;

public class NamedListMessage extends TypedCode
{
    public int count;
    public String name;
    public List items;
    
    public NamedListMessage(final String s, final List list, final int n) {
        super((byte)8);
        this.count = n;
        this.name = s;
        this.items = list;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public String getName() {
        return this.name;
    }
}
