/*
 * Holds one color int, black by default, and gives it as hex through ArgbColorUtils.
 */
package unnamed;

import android.graphics.Color;

public class ColorSetting {
	
	private int color = Color.BLACK;
	
	public int getColor() {
		return color;
	}
	
	public String getColorHex() {
		return ArgbColorUtils.toHexString(getColor());
	}
	
	public void setColor(int color) {
		this.color = color;
	}
}
