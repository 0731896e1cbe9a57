/*
 * Holds one shared DefaultSuppressionHelper created when the class initializes.
 */
package unnamed;

public abstract class DefaultsHolder {
	public static final SuppressionHelper implementation = new DefaultSuppressionHelper();
}
