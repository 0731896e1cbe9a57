package unnamed;

import com.veldefen.news.framework.exceptions.EncodingException;

/**
 * The base of the news listeners and sources. A news source or attribute encodes itself as the JSON text that the news
 * server takes; a plain listener has no encoding.
 */
public interface BaseListener {

    default String encode() throws EncodingException {
        throw new EncodingException(new UnsupportedOperationException(getClass().getName() + " has no encoding"));
    }
}
