/*
 * Holds a map from string id to InterestSubscription next to a separate item list; the two are
 * independent, and items stays null until setItems is called.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

public class KeyedContactList
{
    public HashMap entries;
    public List items;

    public KeyedContactList()
    {
        entries = new HashMap();
    }

    public void putEntry(String id, InterestSubscription sub)
    {
        entries.put(id, sub);
    }

    public List getItems()
    {
        return items;
    }

    public InterestSubscription getEntry(String id)
    {
        return (InterestSubscription) entries.get(id);
    }

    public void setItems(List i)
    {
        items = i;
    }
}
