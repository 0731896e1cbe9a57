/*
 * Holds a list of factories for each header name and turns them into a name-to-value map on first
 * request. getHeaders builds that map once, using double-checked locking on a volatile field. It
 * joins each list's non-empty values with commas and leaves out names whose joined value is empty.
 * The nested Builder starts from default headers, which carry the sanitized system User-Agent when
 * one is set. StringHeaderFactory supplies fixed values. Equality and hashing use only the factory
 * map, never the cached result.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable implementation of {@link Headers} that lazily creates its header map with a
 * single call to {@link HeaderFactory#getValue} per header field.
 */
public final class LazyHeaders implements Headers
{
    public final Map <String, List<HeaderFactory>> headers;
    /**
     * volatile lets the unsynchronized first check see a map fully built and published by another
     * thread.
     */
    public volatile Map <String, String> cachedHeaders;

    public LazyHeaders( Map <String, List<HeaderFactory>> headers )
    {
        this.headers = Collections. <String, List<HeaderFactory>>unmodifiableMap(headers);
    }

    @Override
    public Map <String, String> getHeaders()
    {
        // The second check inside the lock stops two threads that both saw null from each building
        // the map.
        if ( cachedHeaders == null )
        {
            synchronized ( this )
            {
                if ( cachedHeaders == null )
                {
                    cachedHeaders = Collections.unmodifiableMap( buildHeaders() );
                }
            }
        }
        return cachedHeaders;
    }

    /**
     * Every element must be a HeaderFactory, or the cast throws. Example: values "a", "" and "b"
     * give "a,b". The empty value is skipped, and no comma is added after the last index.
     */
    public final <T> String buildHeaderValue( List<T> factories )
    {
        final StringBuilder sb = new StringBuilder();
        final int size = factories.size();
        for ( int i = 0; i < size; i++ )
        {
            final String header = ( (HeaderFactory)factories.get( i ) ).getValue();
            if ( !TextUtils.isEmpty( header ) )
            {
                sb.append( header );
                if ( i != factories.size() - 1 )
                {
                    sb.append( ',' );
                }
            }
        }
        return sb.toString();
    }

    /**
     * A name whose factories all yield empty text is left out of the result.
     */
    public final Map <String, String> buildHeaders()
    {
        Map <String, String> result = new HashMap <>();
        for ( Map.Entry <String, List<HeaderFactory>> entry : headers.entrySet() )
        {
            final String result1 = buildHeaderValue( entry.getValue() );
            if ( !TextUtils.isEmpty( result1 ) )
            {
                result.put( entry.getKey(), result1 );
            }
        }
        return result;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o instanceof LazyHeaders )
        {
            final LazyHeaders other = (LazyHeaders)o;
            return headers.equals( other.headers );
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return headers.hashCode();
    }

    @Override
    public String toString()
    {
        return "LazyHeaders{" + "headers=" + headers + '}';
    }

    /**
     * A builder for creating new {@link LazyHeaders} allowing multiple
     * {@link HeaderFactory}s for a single header field.
     */
    public static final class Builder
    {
        @SuppressWarnings ( "checkstyle:visibilitymodifier" )
        public static final String DEFAULT_USER_AGENT = sanitizeUserAgent();

        @SuppressWarnings ( "checkstyle:visibilitymodifier" )
        public static final Map<String, List<HeaderFactory>> DEFAULT_HEADERS;
        static
        {
            Map <String, List<HeaderFactory>> temp = new HashMap <>( 2 );
            // Without an agent, DEFAULT_HEADERS is an empty unmodifiable map.
            if ( !TextUtils.isEmpty( DEFAULT_USER_AGENT ) )
            {
                temp.put( "User-Agent", Collections
                    .<HeaderFactory>singletonList( new StringHeaderFactory( DEFAULT_USER_AGENT ) ) );
            }
            DEFAULT_HEADERS = Collections.unmodifiableMap( temp );
        }

        /**
         * Replaces control characters (except tab) and non-ASCII characters of the
         * system http agent with '?'.
         */
        public static String sanitizeUserAgent()
        {
            // A null or empty property is returned unchanged, so DEFAULT_USER_AGENT may be null.
            String rawAgent = System.getProperty( "http.agent" );
            if ( TextUtils.isEmpty( rawAgent ) )
            {
                return rawAgent;
            }
            final int length = rawAgent.length();
            StringBuilder sb = new StringBuilder( rawAgent.length() );
            for ( int i = 0; i < length; i++ )
            {
                char c = rawAgent.charAt( i );
                // Example: "app\nv1é" becomes "app?v1?". Each UTF-16 unit is tested on its own, so
                // a surrogate pair becomes two '?' characters.
                if ( ( c > '\u001f' || c == '\t' ) && c < '\u007f' )
                {
                    sb.append( c );
                }
                else
                {
                    sb.append( '?' );
                }
            }
            return sb.toString();
        }

        public boolean copyOnModify = true;
        public boolean defaultHeadersEnabled = true;
        /**
         * Starts as the shared unmodifiable defaults until it is reassigned.
         */
        public Map <String, List<HeaderFactory>> extraHeaders = DEFAULT_HEADERS;

        public LazyHeaders build()
        {
            copyOnModify = true;
            // The factories are not evaluated here. Their values are first read when getHeaders is
            // called on the result.
            return new LazyHeaders( extraHeaders );
        }
    }

    /**
     * A trivial {@link HeaderFactory} that returns a single constant String value as the header field.
     */
    public static final class StringHeaderFactory implements HeaderFactory
    {
        public final String value;

        /**
         * value must be non-null for equals and hashCode, which both dereference it.
         */
        public StringHeaderFactory( String value )
        {
            this.value = value;
        }

        @Override
        public String getValue()
        {
            return value;
        }

        @Override
        public boolean equals( Object o )
        {
            if ( o instanceof StringHeaderFactory )
            {
                final StringHeaderFactory other = (StringHeaderFactory)o;
                return value.equals( other.value );
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return value.hashCode();
        }

        @Override
        public String toString()
        {
            return "StringHeaderFactory{" + "value='" + value + '\'' + '}';
        }
    }
}
