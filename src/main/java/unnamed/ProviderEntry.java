/*
 * PriceRequest whose first constructor argument is always true.
 */
package unnamed;

public class ProviderEntry extends PriceRequest {

    public ProviderEntry(String id, String name, int count) {
        super(true, id, name, count);
    }
}
