/*
 * A StringPair2 that adds nothing, passing both strings to the superclass constructor.
 */
package unnamed;

public class ProviderCopyright extends StringPair2 {
    public ProviderCopyright(String left, String right) {
        super(left, right);
    }
}
