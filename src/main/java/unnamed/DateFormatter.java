/*
 * Bundles date-label settings (pattern, offsets, size and mode) with two lazily created lists of
 * short values, a lazily created NamedValues, and a SessionIndex that stores items and finds them
 * by short id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DateFormatter
{
    public NamedValues namedValues;
    public String pattern = "dd. kk:mm:ss";
    /**
     * Created with the object and never replaced; item lookups and the workspace list go through
     * it.
     */
    public final SessionIndex index = new SessionIndex();
    public List listB;
    public List listA;
    public int mode;
    public int xOffset;
    public int yOffset;
    public int size;

    public DateFormatter()
    {
    }

    
    public void addToListA(short lA)
    {
        // Each short is boxed. The list is created on first use, so callers need no null check.
        getListA().add(Short.valueOf(lA));
    }

    public void addToListB(short lB)
    {
        getListB().add(Short.valueOf(lB));
    }
    
    
    public int getXOffset()
    {
        return xOffset;
    }

    public Item findItem(short id)
    {
        return index.findById(id);
    }
    
    
    public void addItem(Item item)
    {
        index.add(item);
    }

    public WorkspaceList getIndex()
    {
        return index.getIndex();
    }
    
    public String getPattern()
    {
        return pattern;
    }

    public NamedValues getNamedValues()
    {
        // Created on first request with a null argument when none has been set; setNamedValues can
        // replace it.
        if(namedValues == null)
            namedValues = new NamedValues(null);
        return namedValues;
    }
    
    public Collection getListA()
    {
        // getListA and getListB never return null, because a null field is replaced by a new list.
        if(listA == null)
            listA = new ArrayList();
        return listA;
    }

    public Collection getListB()
    {
        if(listB == null)
            listB = new ArrayList();
        return listB;
    }

    public int getSize()
    {
        return size;
    }

    public void setXOffset(int x)
    {
        xOffset = x;
    }

    public void setYOffset(int y)
    {
        yOffset = y;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    
    public void setMode(int newMode)
    {
        mode = newMode;
    }
    public void setNamedValues(NamedValues newNamedValues)
    {
        namedValues = newNamedValues;
    }
    
    public void setSize(int size)
    {
        this.size = size;
    }

}
