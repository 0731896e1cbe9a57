/*
 * Marker interface that declares nothing of its own and only extends Product.
 */
package unnamed;

public interface AlertMapListener extends Product {
}
