/*
 * Abstract base holding an integer code, a text label and a visibility flag, each exposed through
 * two accessor pairs.
 */
package unnamed;

public abstract class LabeledEntry {

    public int code;
    public String label;
    public boolean visible;

    public LabeledEntry(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    /**
     * getId and setId read and write the same code field as getCode and setCode, so both pairs
     * change one value.
     */
    public int getId() {
        return this.code;
    }

    public void setId(int value) {
        this.code = value;
    }

    public String getName() {
        return this.label;
    }

    public void setName(String value) {
        this.label = value;
    }

    /**
     * isActive and setActive share the visible flag, which starts false.
     */
    public boolean isActive() {
        return this.visible;
    }

    public void setActive(boolean value) {
        this.visible = value;
    }

}
