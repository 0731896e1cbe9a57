package com.pridaria.messaging.util;

import java.util.Vector;

/**
 * List of url definitions.
 */
public class UrlList extends ConfigElement implements IHostXDefs
{
    public UrlList()
    {
        super( "urls" );
    }

    /**
     * Retrieves the url for the specified name.
     * 
     * @param name as string
     * @return the url element with the specified name or null
     */
    public UrlElement getUrl( String name )
    {
        try
        {
            // The first matching element is returned. With no match, elementAt throws, and the
            // catch returns null instead.
            return (UrlElement)getElements( "url", "name", name ).elementAt( 0 );
        }
        catch( Exception ex )
        {
        }

        return null;
    }

    /**
     * Retrieves the list of urls.
     * 
     * @return vector of urls
     */
    public Vector getUrls()
    {
        return getElements( "url" );
    }
}
