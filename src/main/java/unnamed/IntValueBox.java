package unnamed;

/**
 * Container for an int value; defaults to -1.
 */
public class IntValueBox {
	public int value;

	/**
	 * Stores the value as given; negative values are accepted.
	 */
	public IntValueBox(int value) {
		this.value = value;
	}

	public IntValueBox() {
		this.value = -1;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
