/*
 * Mutable holder of a login entry's name and label plus enabled and selected flags, a count, a
 * summary and a description. Name and label are set at construction and have no setters; the other
 * fields have getters and setters and, until set, keep Java defaults of false, zero and null.
 */
package unnamed;

public class LoginDetails {
    public String name;
    public String label;
    public boolean enabled;
    public int count;
    public String summary;
    public String description;
    public boolean selected;

    public LoginDetails(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
