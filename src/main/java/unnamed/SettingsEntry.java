/*
 * A mutable settings entry with a fixed name and an optional WorkspaceDTO target, plus a label,
 * level, rank and enabled flag that can be changed through setters.
 */
package unnamed;

public class SettingsEntry {

	public String name;
	public String label;
	public int level;
	/**
	 * There is no setter for this field, so it is set only through the public field.
	 */
	public WorkspaceDTO target;
	public boolean enabled;
	public int rank;

	public SettingsEntry(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public WorkspaceDTO getTarget() {
		return target;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
