package unnamed;

/**
 * Helper class to provide short-term 'storage' of a single query result value
 *
 */
public class ValueHolder2
{

	public String value;

	/**
	 * With no argument the holder starts with a null value.
	 */
	public ValueHolder2()
	{
		this(null);
	}

	public ValueHolder2(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}


}
