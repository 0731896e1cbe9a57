package unnamed;

/**
 * Message that carries an array of records and a count.
 */
public class ItemArrayMessage extends TypedCode
{
	public WrappedRecord[] items;
	public int count;

	public ItemArrayMessage(WrappedRecord[] items, int count)
	{
		super((byte) 15);
		this.items = items;
		// count is stored as given and not checked against items.length.
		this.count = count;
	}

	public WrappedRecord[] getItems()
	{
		return items;
	}

	public int getCount()
	{
		return count;
	}
}
