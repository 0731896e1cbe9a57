package unnamed;

public class RoundButtonStyle {

	/**
	 * -1 means no index has been set.
	 */
	public int index = -1;

	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	
}
