package unnamed;

/**
 * Adds no state or behaviour; constructs exactly as StringPair2.
 */
public class StringPair3 extends StringPair2 {
    public StringPair3(String left, String right) {
        super(left, right);
    }
}
