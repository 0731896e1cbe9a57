package unnamed;

/**
 * Blocks are stored under a uuid with a data string and an int flag. insert and update both report
 * through a callback. update also takes a limit, start index and item count, and returns the
 * number of rows affected.
 */
public interface StorageApi {
	/**
	 * Returns an array of the stored ids
	 * 
	 * @return array of id's
	 */
	public long[] getIds();

	/**
	 * Returns an array of timestamps
	 * 
	 * @return array of timestamps
	 */
	public long[] getTimestamps();

	/**
	 * Inserts a new block
	 * 
	 * @param uuid
	 *            the unique id
	 * @param data
	 *            the data to store
	 * @param dataFlag
	 *            optional user data
	 * @param listener
	 *            callback listener
	 */
	public int insert(String uuid, String data, int dataFlag, ItemCallback listener);

	/**
	 * Sets the mode for this alert center
	 * 
	 * @param mode
	 *            the mode
	 */
	public void setMode(int mode);

	/**
	 * Updates rows with given arguments
	 * 
	 * @param uuid
	 *            the unique id
	 * @param data
	 *            the data to store
	 * @param dataFlag
	 *            optional user data
	 * @param limit
	 *            the limit
	 * @param index
	 *            start index
	 * @param count
	 *            how many items to get
	 * @param listener
	 *            callback listener
	 * @return the number of rows affected
	 */
	public int update(String uuid, String data, int dataFlag, int limit, int index, int count, ItemListener listener,
			ChartSeriesState listValues);
}
