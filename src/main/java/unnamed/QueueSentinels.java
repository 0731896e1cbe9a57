/*
 * Two shared marker instances; getClosedEmptyMarker returns the same CLOSED_EMPTY object on every
 * call.
 */
package unnamed;

public abstract class QueueSentinels {

	public static final BracketedText REMOVED_TASK = new BracketedText("REMOVED_TASK");
	public static final BracketedText CLOSED_EMPTY = new BracketedText("CLOSED_EMPTY");


	public static final BracketedText getClosedEmptyMarker() { return CLOSED_EMPTY; }
}
