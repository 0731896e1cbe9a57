/*
 * Mutable holder for four integer paddings and an alignment string, read and written through plain
 * getters and setters.
 */
package unnamed;

public class PaddingStyle {
	public int paddingRight;
	public String alignment;
	public int paddingTop;
	public int paddingLeft;
	public int paddingBottom;
	
	/**
	 * All four paddings keep the Java default of 0; only alignment gets an explicit starting
	 * value, "left".
	 */
	public PaddingStyle() {
		alignment = "left";
	}
	
	public int getPaddingRight() {
		return paddingRight;
	}
	
	public String getAlignment() {
		return alignment;
	}
	
	public int getPaddingBottom() {
		return paddingBottom;
	}
	
	public int getPaddingLeft() {
		return paddingLeft;
	}
	
	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

}
