package unnamed;

/**
 * One user interest of the config (an interest element of userInterests): its name, the types it
 * covers (a regular expression over the workspace tabs, kept as the raw attribute) and whether the
 * user selected it.
 */
public class InterestCategory {

    public final String name;
    public String types;
    public boolean selected;

    public InterestCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getTypes() {
        return this.types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
