package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * A timeout which delegates all operations to another timeout.
 */
public class ForwardingTimeout extends ee2
{
	/**
	 * Every operation forwards to this delegate and returns its result, so chained calls return
	 * the delegate, not this wrapper.
	 */
	public ee2 delegate;

	public ForwardingTimeout(ee2 delegate)
	{
		// Only a direct write to the field can make the delegate null.
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}
		this.delegate = delegate;
	}

	@Override
	public ee2 a()
	{
		return delegate.a();
	}

	@Override
	public ee2 b()
	{
		return delegate.b();
	}

	@Override
	public long c()
	{
		return delegate.c();
	}

	@Override
	public ee2 d(long interval)
	{
		return delegate.d(interval);
	}

	@Override
	public boolean e()
	{
		return delegate.e();
	}

	public final ee2 getDelegate()
	{
		return delegate;
	}

	@Override
	public void f() throws InterruptedIOException
	{
		delegate.f();
	}

	@Override
	public ee2 g(long timeout, TimeUnit unit)
	{
		return delegate.g(timeout, unit);
	}

	/** Sets the delegate timeout. */
	public final ForwardingTimeout setDelegate(ee2 delegate)
	{
		if (delegate == null) {
			throw new IllegalArgumentException("delegate == null");
		}
		// Returns this for chaining; all later calls go to the new delegate.
		this.delegate = delegate;
		return this;
	}
}
