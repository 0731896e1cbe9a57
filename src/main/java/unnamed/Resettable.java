/*
 * Declares count() returning an int and a no-argument reset().
 */
package unnamed;

public interface Resettable {
	public int count();
	public void reset();
}
