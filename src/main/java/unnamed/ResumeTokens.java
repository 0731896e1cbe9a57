/*
 * Holds one shared BracketedText constant labelled RESUME_TOKEN; the abstract class cannot be
 * instantiated directly.
 */
package unnamed;

public abstract class ResumeTokens {

    public static final BracketedText RESUME_TOKEN = new BracketedText("RESUME_TOKEN");
}
