/*
 * Two-call lifecycle contract: implementations begin with start4 and end with stop.
 */
package unnamed;

public interface Lifecycle2 {
	public void start4();

	public void stop();
}
