/*
 * Collects news query attributes through the listener callbacks and encodes them as a JSON object
 * with short keys. Each list callback replaces one field with the caller's list, while onMessage
 * appends one instrument per call. toJson writes only the fields that are set, turning each list
 * into a JSON array through toJsonArray, and encode and toString both build on toJson.
 */
package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News query attributes that are serialized to a JSON string.
 */
public class NewsSourceAttributes implements JsonEventListener
{

    public List newsSources;
    public boolean featuredContent;
    public List newsTypes;
    public List instruments;

    public String language;
    public List countries;

    @Override
    public void onItemsLoaded( List items )
    {
        newsSources = items;
    }

    @Override
    public void onItemsRemoved( List items )
    {
        // Stores the list as countries, encoded under key c; the reference is kept, so later
        // changes to the caller's list appear in the next encoding.
        countries = items;
    }

    @Override
    public void setReady( boolean ready )
    {
        featuredContent = ready;
    }

    @Override
    public void onError( String errorMessage )
    {
        // The message becomes the query language sent under key l.
        language = errorMessage;
    }

    @Override
    public void onMessage( String isin, String exchange, String symbol )
    {
        // Created on the first call, so instruments stays null and key i is left out until at
        // least one instrument arrives; repeated instruments are all kept.
        if ( instruments == null )
        {
            instruments = new ArrayList();
        }
        instruments.add( new NewsQueryInstrument( isin, exchange, symbol ) );
    }

    @Override
    public void onItemsChanged( List items )
    {
        newsTypes = items;
    }

    @Override
    public JSONObject toJson() throws EncodingException
    {
        try
        {
            JSONObject json = new JSONObject( );

            if ( newsSources != null )
            {
                JSONArray array = toJsonArray( newsSources );
                json.put( "s", array );
            }

            if ( instruments != null )
            {
                JSONArray array = toJsonArray( instruments );
                json.put( "i", array );
            }

            if ( newsTypes != null )
            {
                JSONArray array = toJsonArray( newsTypes );
                json.put( "t", array );
            }

            if ( countries != null )
            {
                JSONArray array = toJsonArray( countries );
                json.put( "c", array );
            }

            // Written even when language is null; org.json then removes the key instead of storing
            // a null, so l is absent.
            json.put( "l", language );

            // Only a true flag is written, so ft is missing rather than false in the output.
            if ( featuredContent )
            {
                json.put( "ft", featuredContent );
            }

            return json;
        }
        catch ( JSONException e )
        {
            throw new EncodingException( e );
        }
    }

    public final JSONArray toJsonArray( List items ) throws EncodingException
    {
        // Order follows the list; JsonSerializable items nest as JSON objects, BaseListener items
        // become their encoded string, and anything else is put as is.
        JSONArray array = new JSONArray();
        for ( int i = 0; i < items.size(); i++ )
        {
            Object item = items.get( i );
            if ( item instanceof JsonSerializable )
            {
                array.put( ( ( JsonSerializable ) item ).toJson() );
            }
            else if ( item instanceof BaseListener )
            {
                array.put( ( ( BaseListener ) item ).encode() );
            }
            else
            {
                array.put( item );
            }
        }
        return array;
    }

    @Override
    public String encode() throws EncodingException
    {
        return toJson().toString();
    }

    @Override public String toString()
    {
        final StringBuffer sb = new StringBuffer( "NewsSourceAttributeJson{" );
        sb.append( "newsSources=" ).append( newsSources );
        sb.append( ", featuredContent=" ).append( featuredContent );
        sb.append( ", newsTypes=" ).append( newsTypes );
        sb.append( ", instruments=" ).append( instruments );
        sb.append( ", language='" ).append( language ).append( '\'' );
        sb.append( ", countries=" ).append( countries );
        try
        {
            sb.append( ", encode()=" ).append( encode() );
        }
        catch ( EncodingException e )
        {
            e.printStackTrace();
            sb.append( e.getMessage() );
        }
        sb.append( '}' );
        return sb.toString();
    }
}
