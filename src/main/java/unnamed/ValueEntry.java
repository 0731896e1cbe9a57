/*
 * Mutable holder for a named level: name, display text, numeric value and enabled flag.
 * StudyInstance stores these by key, and getDoubleValue returns the value.
 */
package unnamed;

public class ValueEntry {

    public String name;
    public String text;
    /**
     * Stays 0.0 until setValue is called.
     */
    public double value;
    public boolean enabled;


    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
