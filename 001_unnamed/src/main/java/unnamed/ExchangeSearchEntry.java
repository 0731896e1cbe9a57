package unnamed;

/**
 * A mutable name and value pair; both fields stay null until set.
 */
public class ExchangeSearchEntry {
	public SymbolInfo4 value;
	public String name;

	public SymbolInfo4 getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	public void setValue(SymbolInfo4 value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
}
