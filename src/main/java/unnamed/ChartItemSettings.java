/*
 * Plain holder for a chart item's settings: the owning series, a name and a visibility flag, kept
 * in public fields with matching accessors.
 */
package unnamed;

public class ChartItemSettings {
	public ValueSeries owner;
	public String name;
	public boolean visible;
	
	public ChartItemSettings(){}
	
	public ValueSeries getOwner() {
		return owner;
	}
	public String getName() {
		return name;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setOwner(ValueSeries owner) {
		this.owner = owner;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
