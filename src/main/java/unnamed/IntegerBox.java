/*
 * Holds one Integer, which may be null, in a final public field with a getter.
 */
package unnamed;

public class IntegerBox {
	public final Integer value;

	public IntegerBox(Integer value) {
		this.value = value;
	}

	public Integer getValue(){
		return value;
	}
}
