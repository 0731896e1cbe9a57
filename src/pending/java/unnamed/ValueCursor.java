/*
 * Cursor contract: next returns an Object, and select returns one for a Context2.
 */
package unnamed;

public interface ValueCursor {

    public Object next();

    public Object select(Context2 ctx);
}
