/*
 * Writes a collection of market items as one XML document, using the serializer and index map
 * inherited from XmlConfigWriter. serialize opens the config and writes a recent element. That
 * element holds the items' chart studies first, then a visible list that refers back to each item
 * by its index in idMap. It then finishes and returns the XML text. Every element of the
 * collection must be a MarketItem.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * XML serializer for recent or historically selected items.
 */
public class RecentItemsSerializer
    extends
        XmlConfigWriter
{
    public RecentItemsSerializer(
        ChartStudies baseStudies
        )
        throws IOException
    {
        super( baseStudies );
    }

    /**
     * Every item must be a MarketItem, or the cast throws ClassCastException.
     */
    public final void writeItems(
        Collection items
        )
        throws IOException
    {
        serializer.startTag( "", "its" );
        // The shared OHLCV chart entry is written once, before the per-item studies, which all use
        // the same CHART name.
        writeChart( null, null, "CHART", ChartStudies.getOhlcvNames(), null );

        for ( Iterator it = items.iterator(); it.hasNext(); )
        {
            MarketItem item = (MarketItem)it.next();
            writeParentStudies( "CHART", item.getStudy(), item );
        }

        serializer.endTag( "", "its" );
    }

    /**
     * Serializes the recently accessed items.
     * 
     * @param recent
     *            Items.
     * @return XML.
     * @throws IOException
     */
    public String serialize(
        Collection recent
        )
        throws IOException
    {

        // startConfig and finish bracket all tag output, and toXmlString is read only after
        // finish.
        startConfig();

        serializer.startTag( "", "recent" );
        writeItems( recent );
        writeVisible( recent );
        serializer.endTag( "", "recent" );

        finish();
        return toXmlString();
    }

    public final void writeVisible(
        Collection items
        )
        throws IOException
    {
        serializer.startTag( "", "visible" );

        for ( Iterator it = items.iterator(); it.hasNext(); )
        {
            MarketItem item = (MarketItem)it.next();
            // The item's text must already have an index in idMap. A null lookup makes
            // itemIndex.toString() throw NullPointerException.
            Integer itemIndex = (Integer)idMap.get( item.getJavaText() );

            serializer.startTag( "", "it" );
            serializer.attribute( "", "ref", itemIndex.toString() );

            // freq carries the item's revision number as a decimal string.
            int frequency = item.getRevision();
            serializer.attribute( "", "freq", Integer.toString( frequency ) );
            serializer.endTag( "", "it" );
        }
        serializer.endTag( "", "visible" );
    }
}
