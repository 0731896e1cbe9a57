package unnamed;

/**
 * Text Items
 *
 */
public interface TextSource {

    /**
     * Returns the primary text
     * 
     * @return the primary text of type String
     */
    public String getPrimaryText();

    /**
     * Returns the secondary text
     * 
     * @return the secondary text of type String
     */
    public String getSecondaryText();

    /**
     * Returns the tertiary text
     * 
     * @return the tertiary text of type String
     */
    public String getTertiaryText();
}
