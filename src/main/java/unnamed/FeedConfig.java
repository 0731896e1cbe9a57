/*
 * Holds feed connection settings as public mutable fields with default values, and gives them
 * value semantics. The timing defaults are written as a number of seconds times 1000. equals
 * compares most fields, treating a null mode as "DEFAULT" through getMode. clone copies the object
 * and its options.
 */
package unnamed;

public class FeedConfig implements Cloneable
{
	public long pingInterval = 3 * 1000;
	public long retryDelay = 2 * 1000;
	public long initialDelay = 0 * 1000;
	public long timeout = 5 * 1000;
	public boolean enabled = true;
	public boolean autoReconnect = true;

	public long readTimeout = 5 * 1000;
	public long maxBytes = 50000000;
	public String host = null;
	public String user = null;
	public String password = null;
	public String server = null;
	public String mode = null;
	public boolean secure = false;
	public long offset = 0;
	public long idleTimeout = 30 * 1000;
	public BandwidthConstraint options = new BandwidthConstraint();

	/**
	 * Null-safe comparison: two nulls are equal, and a single null is unequal to anything.
	 */
	public final boolean objectsEqual(Object first, Object second)
	{
		if (first == null && second == null)
		{
			return true;
		}
		if (first == null || second == null)
		{
			return false;
		}
		return first.equals(second);
	}

	/**
	 * Object.clone copies every field, and options is then cloned so the copy does not share it.
	 * The class is Cloneable, so the catch branch is not reached.
	 */
	public Object clone()
	{
		try
		{
			FeedConfig clone = (FeedConfig)super.clone();
			clone.options = (BandwidthConstraint)clone.options.clone();
			return clone;
		}
		catch(CloneNotSupportedException e)
		{
			return null;
		}
	}


	/**
	 * A null mode reads as "DEFAULT", so equals and hashCode treat null and "DEFAULT" alike.
	 */
	public String getMode()
	{
		if(mode != null)
		{
			return mode;
		}
		return "DEFAULT";
	}

	/**
	 * Compares the primitive fields first, then the reference fields with null-safe equality.
	 */
	@Override public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		FeedConfig o = (FeedConfig)obj;

		if (o.pingInterval != this.pingInterval)
		{
			return false;
		}
		if (o.retryDelay != this.retryDelay)
		{
			return false;
		}
		if (o.initialDelay != this.initialDelay)
		{
			return false;
		}
		if (o.timeout != this.timeout)
		{
			return false;
		}
		if (o.enabled != this.enabled)
		{
			return false;
		}

		if (o.readTimeout != this.readTimeout)
		{
			return false;
		}
		if (o.maxBytes != this.maxBytes)
		{
			return false;
		}
		if (o.secure != this.secure)
		{
			return false;
		}
		if (o.offset != this.offset)
		{
			return false;
		}
		if (o.idleTimeout != this.idleTimeout)
		{
			return false;
		}


		if (!(objectsEqual(o.host, this.host)))
		{
			return false;
		}
		if (!(objectsEqual(o.user, this.user)))
		{
			return false;
		}
		if (!(objectsEqual(o.password, this.password)))
		{
			return false;
		}
		if (!(objectsEqual(o.server, this.server)))
		{
			return false;
		}
		if (!(objectsEqual(o.getMode(), this.getMode())))
		{
			return false;
		}
		if (!(objectsEqual(o.options, this.options)))
		{
			return false;
		}
		return true;
	}

	@Override public int hashCode()
	{
		// XORs the long fields and truncates the result to int, then folds in the two booleans as
		// 1 and 2. The password and options are compared by equals but left out here, so equal
		// objects still get equal hashes.
		int h = (int)(pingInterval ^ retryDelay ^ initialDelay ^ timeout ^ readTimeout ^ maxBytes ^ offset ^ idleTimeout);
		h = 31 * h + (enabled ? 1 : 0) + (secure ? 2 : 0);
		h = 31 * h + (host == null ? 0 : host.hashCode());
		h = 31 * h + (user == null ? 0 : user.hashCode());
		h = 31 * h + (server == null ? 0 : server.hashCode());
		h = 31 * h + getMode().hashCode();
		return h;
	}

	@Override public String toString()
	{
		// A null host prints as "null".
		return host+" - "+options.toString();
	}
}
