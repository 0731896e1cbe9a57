package com.pridaria.messaging.util;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Url element of the host xml definitions.
 */
public class UrlElement extends ConfigElement implements IHostXDefs
{
    public UrlElement()
    {
        super( "url" );
    }

    /**
     * Retrieves the name of the element.
     * 
     * @return name of the element or null
     */
    public String getName()
    {
        return getAttribute( "name" );
    }

    /**
     * Retrieves the parameters as properties. Parameters are separated by ';'.
     * 
     * @return parameters or null
     */
    public Hashtable getParams()
    {
        // A missing attribute makes the method return null.
        String varParams = getAttribute( "params" );
        Properties rval = null;

        if( varParams != null )
        {
            // Line breaks become spaces first, so that only ';' separates entries.
            varParams = varParams.replace( '\r', ' ' );
            varParams = varParams.replace( '\n', ' ' );
            // Each ';' becomes a line end for Properties.load. For example, "a=1;b=2" loads as a=1
            // and b=2.
            varParams = varParams.replace( ';', '\n' );
            Properties props = new Properties();
            // A trailing newline terminates the last entry.
            varParams += "\n";
            StringReader is = null;

            try
            {
                is = new StringReader( varParams );
                // Properties.load also treats ':' and whitespace as key separators and '\' as an
                // escape. A load error is ignored, and entries parsed before it remain.
                props.load( is );
            }
            catch( Exception ex )
            {
            }
            finally
            {
                if( is != null )
                {
                    try
                    {
                        is.close();
                    }
                    catch( Exception x )
                    {
                    }
                }
            }

            // If no entries were parsed, null is returned rather than an empty table.
            if( props.size() > 0 )
            {
                rval = props;
            }
        }

        return rval;
    }

    /**
     * Retrieves protocol attribute.
     * 
     * @return protocol
     */
    public String getProtocol()
    {
        return getAttribute( "protocol" );
    }

    public String getSecure()
    {
        return getAttribute( "secure" );
    }

    /**
     * Retrieves the urlString.
     * 
     * @return urlString string or null
     */
    public String getUrlString()
    {
        return getAttribute( "urlString" );
    }

}
