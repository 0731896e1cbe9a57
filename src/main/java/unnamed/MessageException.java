/*
 * An Identifier subclass built from a single message string, which is passed straight to the
 * superclass.
 */
package unnamed;

public class MessageException
extends Identifier {
    public MessageException(String message) {
        super(message);
    }
}
