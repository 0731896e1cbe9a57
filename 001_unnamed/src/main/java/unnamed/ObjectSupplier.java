package unnamed;

/**
 * Function of no arguments that returns an untyped Object.
 */
public interface ObjectSupplier extends BaseFunction {
	public Object invoke();
}
