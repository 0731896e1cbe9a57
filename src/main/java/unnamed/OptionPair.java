/*
 * Mutable pair of two strings, readable through public fields or getters.
 */
package unnamed;

public class OptionPair {

	public String first;
	public String second;
	
	public OptionPair(String first, String second){
		this.first = first;
		this.second = second;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}
	
}
