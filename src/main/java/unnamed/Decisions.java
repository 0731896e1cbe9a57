/*
 * Holds one shared sentinel object, a BracketedText wrapping NO_DECISION.
 */
package unnamed;

public abstract class Decisions {

    public static final Object noDecision = new BracketedText("NO_DECISION");
}
