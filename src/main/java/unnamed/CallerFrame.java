/*
 * Lets an implementer return another CallerFrame, so frames can be followed one to the next as a
 * chain.
 */
package unnamed;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
