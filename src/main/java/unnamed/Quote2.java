/*
 * Wraps a workspace instrument as a display row. It holds formatted text per column, keyed by a
 * short index, plus a lookup source and highlight and comment flags. The code-only constructor
 * makes a detached object with no instrument and no span map. The instrument constructor starts
 * with an empty Hashtable of spans and takes the comment flag from the instrument name. The
 * instrument getters, span methods and toString dereference these fields, so they throw
 * NullPointerException on a detached quote. copyFrom pulls another quote's source and a snapshot
 * of its spans into this one.
 */
package unnamed;

import android.text.SpannableString;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Quote2
{    
    
    public final WorkspaceInstrument basicQuote;
    
    /**
     * hash table of strings which have one or more formatting spans set
     */
    public final Map spans;

    public int code;
        
    public ItemLookup source;
    
    public boolean highlighted;
    
    public boolean comment;
    
    public final boolean detached;

    public Quote2( int code )
    {
        basicQuote = null;
        spans = null;
        detached = true;
        this.code = code;
    }
    
    public Quote2( WorkspaceInstrument basicQuote )
    {
        if( basicQuote == null ) {
            throw new NullPointerException("The basic quote cannot be null.");
        }

        this.basicQuote = basicQuote;
        this.spans = new Hashtable();
        this.highlighted = false;
        this.comment = false;
        
        // names starting with ";--" mark a comment line
        if( !StringUtils3.isBlank( basicQuote.getName() )) {
            this.comment = basicQuote.getName().startsWith(";--");
        }
        detached = false;
    }
    
    public ItemLookup getSource()
    {
        return source;
    }
    
    /**
     * The short argument is boxed to Short, which matches the keys stored by putSpan and putSpans.
     * A missing index returns null.
     */
    public SpannableString getSpan( short index )
    {
        return (SpannableString)spans.get(index);
    }
    
    /**
     * Returns a new set of the current entries, so removing from that set leaves this quote's map
     * unchanged.
     */
    public Set copySpans()
    {
        return new HashSet( spans.entrySet() );
    }

    public String getCodeString()
    {
        return String.valueOf(this.code);
    }
    
    public String getSymbolName()
    {
        return basicQuote.getMarket();
    }
    
    public WorkspaceInstrument getBasicQuote()
    {
        return this.basicQuote;
    }
    
    public int getExchange()
    {
        return this.basicQuote.getInstrumentId();
    }
    
    public String getCurrency()
    {
        return this.basicQuote.getSymbol();
    }
    
    public boolean isDetached()
    {
        return detached || basicQuote == null;
    }
    
    public boolean isComment()
    {
        return this.comment;
    }

    /**
     * Each entry needs a Short key and a SpannableString value, or the cast throws
     * ClassCastException. Hashtable rejects a null value with NullPointerException. Indexes
     * already present are overwritten and all others are kept.
     */
    public void putSpans( Set spans )
    {
        for( Iterator i = spans.iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            this.spans.put((Short)entry.getKey(), (SpannableString)entry.getValue());
        }
    }
    
    public void setSource( ItemLookup source )
    {
        this.source = source;
    }
    
    public void putSpan( short index, SpannableString span )
    {
        this.spans.put(index, span);
    }

    public void setHighlighted( boolean highlighted )
    {
        this.highlighted = highlighted;
    }
    
    public void copyFrom( Quote2 q )
    {
        // The source is replaced, even by null, while spans are merged over this quote's own.
        setSource( q.getSource() );
        putSpans( q.copySpans() );
    }
    
    @Override
    public String toString()
    {
        return new StringBuffer()
        .append("Quote{")
        .append("symbolProvider=")
        .append(this.basicQuote.getFullKey())
        .append('}')
        .toString();
    }

}
