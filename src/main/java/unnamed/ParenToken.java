/*
 * Identifier token for a parenthesis, with shared instances for the opening and closing forms;
 * toString returns the inherited text unchanged.
 */
package unnamed;

/**
 * This class represent a parenthesis.
 */
public class ParenToken extends Identifier {
    public static final ParenToken OPEN_PAREN = new ParenToken("(");
    public static final ParenToken CLOSE_PAREN = new ParenToken(")");

    public ParenToken(String name) {
        super(name);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString();
    }
}
