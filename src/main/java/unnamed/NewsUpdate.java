package unnamed;

import java.util.List;

/**
 * A news source as consumed by the news framework.
 */
public interface NewsUpdate {


    /**
     * The id of this source
     *
     * @return the id
     */
    int getSourceId();

    /**
     * The name of the source provider.
     *
     * @return the name
     */
    String getName();

    /**
     * @return the url of this source
     */
    String getUrl();

    /**
     * @return {@code true} if this source is enabled
     */
    boolean isEnabled();

    /**
     * Get the content published in this source
     *
     * @return the items
     */
    List getItems();

    /**
     * @return the source text
     */
    String getSource();

    /**
     * @return the timestamp of this source
     */
    int getTimeStamp();
}
