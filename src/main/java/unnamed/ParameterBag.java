/*
 * Mutable bag of a name, a description, visible, enabled and selected flags, and a map of extra
 * properties. Each value has a plain accessor except the map, which has no setter and is created
 * when first read.
 */
package unnamed;

import java.util.HashMap;

public class ParameterBag {
    public String description;
    public String name;
    public boolean visible;
    public boolean enabled;
    public boolean selected;

    /**
     * Stays null until getProperties is first called, so code that reads the field directly must
     * handle null.
     */
    public HashMap properties;
	

	/**
	 * The first call creates an empty map and later calls return that same map, so callers can
	 * fill it in place.
	 */
	public HashMap getProperties() {
        if (properties==null) properties = new HashMap();
		return properties;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		return selected;
	}



	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
