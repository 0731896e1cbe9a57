package unnamed;

/**
 * Holds two session manager instances.
 */
public class EndpointPair
{
	public final TradingSessionManager2 second;
	public final TradingSessionManager2 first;

	/**
	 * Arguments come first, then second, matching getFirst and getSecond.
	 */
	public EndpointPair(TradingSessionManager2 first, TradingSessionManager2 second)
	{
		this.second = second;
		this.first = first;
	}

	public TradingSessionManager2 getFirst()
	{
		return first;
	}

	public TradingSessionManager2 getSecond()
	{
		return second;
	}
}
