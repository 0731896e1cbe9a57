/*
 * Mutable name paired with a SearchDirectory value; both stay null until set.
 */
package unnamed;

public class ExchangeSearchEntry {
	public SearchDirectory value;
	public String name;

	public SearchDirectory getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	public void setValue(SearchDirectory value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
}
