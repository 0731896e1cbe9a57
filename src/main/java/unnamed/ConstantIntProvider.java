/*
 * Resettable whose count always returns the value fixed at construction; reset changes nothing.
 */
package unnamed;

public final class ConstantIntProvider implements Resettable {
	public final int ordinal;

	public ConstantIntProvider(int value) {
		this.ordinal = value;
	}


	@Override
	public void reset() {
	}


	@Override
	public int count() {
		return ordinal;
	}
}
