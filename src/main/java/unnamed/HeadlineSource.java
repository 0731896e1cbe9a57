package unnamed;

import com.veldefen.news.framework.model.send.source.HeadlineFormat;

/**
 * Defines a source of headlines.
 */
public interface HeadlineSource extends BaseListener {

    /**
     * Returns the format of headlines produced by this source.
     * 
     * @return the format of headlines produced by this source.
     */
    HeadlineFormat getFormat();

    /**
     * Attaches a listener to this source.
     * 
     * @param l the listener to attach.
     */
    void attach(JsonEventListener l);
    
    /**
     * Returns whether this source equals another, logically.
     * 
     * @param source  the other source to compare.
     * @return true if this source is logically equal to the other source.
     */
    boolean matches(HeadlineSource source);
    
}
