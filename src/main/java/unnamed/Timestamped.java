/*
 * Declares one accessor giving an implementing object's timestamp as a long.
 */
package unnamed;

public interface Timestamped {
	long getTimestamp();

}
