/*
 * Supplies an array of news update records together with a count.
 */
package unnamed;

public interface RecordSource {

	public abstract NewsUpdate[] getRecords();

	public abstract int getCount();

}
