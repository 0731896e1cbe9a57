/*
 * Holds summary fields of a portfolio, namely name, id, XML path, default and visibility flags and
 * an int timestamp. They sit in public mutable fields with plain getters and setters.
 */
package unnamed;

public class PortfolioSummaryDto {

    public String name;
    public String id;
    public String xmlPath;
    /**
     * This flag is read through isDefault() and written through setDefault(boolean).
     */
    public boolean isDefault;
    public boolean visible;
    public int timestamp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    @Override
    public String toString() {
        // Builds a debug string with the string fields in single quotes; a null field prints as
        // the word null, so a null name gives name='null'.
        return new StringBuffer("PortfolioSummaryDto{")
                .append("name='").append(name).append('\'')
                .append(", id='").append(id).append('\'')
                .append(", xmlPath='").append(xmlPath).append('\'')
                .append(", isDefault=").append(isDefault)
                .append(", visible=").append(visible)
                .append(", timestamp=").append(timestamp)
                .append('}').toString();
    }
}
