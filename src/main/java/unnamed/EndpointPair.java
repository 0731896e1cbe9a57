/*
 * Immutable pair of two account trading sessions; the constructor takes the first session, then
 * the second.
 */
package unnamed;

/**
 * Holds two session manager instances.
 */
public class EndpointPair
{
	public final AccountTradingSession second;
	public final AccountTradingSession first;

	public EndpointPair(AccountTradingSession first, AccountTradingSession second)
	{
		this.second = second;
		this.first = first;
	}

	public AccountTradingSession getFirst()
	{
		return first;
	}

	public AccountTradingSession getSecond()
	{
		return second;
	}
}
