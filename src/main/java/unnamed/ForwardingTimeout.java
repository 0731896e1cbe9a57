/*
 * Wraps an okio Timeout and forwards every deadline and timeout operation to the current delegate.
 * The delegate can be replaced later with setDelegate, and both the constructor and the setter
 * reject null.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Timeout;

/**
 * A timeout which delegates all operations to another timeout.
 */
public class ForwardingTimeout extends Timeout
{
	public Timeout delegate;

	public ForwardingTimeout(Timeout delegate)
	{
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}
		this.delegate = delegate;
	}

	@Override
	public Timeout clearDeadline()
	{
		// This returns whatever the delegate returns, so a chained call continues on the delegate
		// rather than on this wrapper; the same holds for the other forwarding setters.
		return delegate.clearDeadline();
	}

	@Override
	public Timeout clearTimeout()
	{
		return delegate.clearTimeout();
	}

	@Override
	public long deadlineNanoTime()
	{
		return delegate.deadlineNanoTime();
	}

	@Override
	public Timeout deadlineNanoTime(long interval)
	{
		return delegate.deadlineNanoTime(interval);
	}

	@Override
	public boolean hasDeadline()
	{
		return delegate.hasDeadline();
	}

	public final Timeout getDelegate()
	{
		return delegate;
	}

	@Override
	public void throwIfReached() throws IOException
	{
		delegate.throwIfReached();
	}

	@Override
	public Timeout timeout(long timeout, TimeUnit unit)
	{
		return delegate.timeout(timeout, unit);
	}

	/** Sets the delegate timeout. */
	public final ForwardingTimeout setDelegate(Timeout delegate)
	{
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}
		this.delegate = delegate;
		// Returns this wrapper so that calls can be chained after the swap.
		return this;
	}
}
