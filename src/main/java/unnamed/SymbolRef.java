package unnamed;

/**
 * Data class containing symbol ref
 *
 */

public class SymbolRef {

	/**
	 * Public final fields, so both direct reads and the getters return the values set at
	 * construction.
	 */
	public final int code;
	public final String message;

	/**
	 * Constructor
	 *
	 * @param code SymbolRef code
	 * @param message SymbolRef message
	 */
	public SymbolRef(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Returns the code of the symbol ref
	 *
	 * @return the code of the symbol ref
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the message of the symbol ref
	 *
	 * @return the message of the symbol ref
	 */
	public String getMessage() {
		return message;
	}

}
