/*
 * Holds the default, line, up and down colours as ARGB ints, plus a flag that exchanges up and
 * down when they are read through the effective getters. The hex getters always report the stored
 * colours through ArgbColorUtils and ignore the flag.
 */
package unnamed;

import android.graphics.Color;

public class AnalysisLevelColors {

	public int defaultColor = Color.WHITE;
	public int lineColor = Color.parseColor("#007fff");
	public int upColor = Color.GREEN;
	public int downColor = Color.RED;
	public boolean swapColors = false;

	public int getDefaultColor() {
		return defaultColor;
	}

	public String getDefaultColorHex() {
		return ArgbColorUtils.toHex(defaultColor);
	}

	public int getLineColor() {
		return lineColor;
	}

	public String getLineColorHex() {
		return ArgbColorUtils.toHex(lineColor);
	}

	/**
	 * With swapColors true this returns downColor, which is red under the defaults instead of
	 * green.
	 */
	public int getEffectiveUpColor() {
		return swapColors ? downColor : upColor;
	}

	/**
	 * Reports the stored upColor whatever swapColors says, unlike getEffectiveUpColor.
	 */
	public String getUpColorHex() {
		return ArgbColorUtils.toHex(upColor);
	}

	public int getEffectiveDownColor() {
		return swapColors ? upColor : downColor;
	}

	public String getDownColorHex() {
		return ArgbColorUtils.toHex(downColor);
	}

	public void setSwapColors(boolean swapColors) {
		this.swapColors = swapColors;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setUpColor(int upColor) {
		this.upColor = upColor;
	}

	public void setDownColor(int downColor) {
		this.downColor = downColor;
	}
}
