package unnamed;

/**
 * Told when the user taps the buy button of a product in the purchase list.
 */
public interface ProductClickListener {
    void onProductClicked(ManagedProduct product);
}
