/*
 * Three shared status markers, each built once as a BracketedText from a fixed label.
 */
package unnamed;

public abstract class StatusConstants {
    public static final BracketedText nullStatus = new BracketedText("NULL");
    public static final BracketedText uninitializedStatus = new BracketedText("UNINITIALIZED");
    public static final BracketedText doneStatus = new BracketedText("DONE");
}
