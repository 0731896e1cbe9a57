/*
 * Wraps another channel. Send, receive, offer, poll, iterator, close, invokeOnClose and
 * isClosedForSend pass straight to the delegate. The wrapper keeps its own job state through
 * AbstractChannelBase. Cancelling cancels the delegate first and then this job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.JobCancellationException;

public abstract class DelegatingChannel extends AbstractChannelBase implements Channel {
    public final Channel delegate;

    public DelegatingChannel(CoroutineContext parentContext,
                             Channel delegate, boolean active,
                             boolean initParentJob) {
        super(parentContext, active, initParentJob);
        this.delegate = delegate;
    }

    @Override
    public void cancelWith(Throwable cause) {
        // The cause is converted to a CancellationException, and the delegate gets the same
        // instance this job records.
        CancellationException wrappedCause = CoroutineUtils.toCancellationException$default(this, cause, null, 1, null);
        this.getDelegate().cancel(wrappedCause);
        this.cancelImpl(wrappedCause);
    }

    public final Channel getDelegate() {
        return this.delegate;
    }

    @Override
    public final void cancel(CancellationException cause) {
        // Ignored while already cancelling, so repeated calls do nothing. A null cause is replaced
        // by a JobCancellationException named after this channel.
        if(!isCancelling()) {
            CancellationException exception = cause != null?cause:new JobCancellationException(CoroutineUtils.nameOf(this), null, this);
            this.cancelWith((Throwable)exception);
        }
    }

    @Override
    public Object receive(Completion $completion) {
        return this.delegate.receive($completion);
    }

    @Override
    public Object offer(Object element) {
        return this.delegate.offer(element);
    }

    @Override
    public void invokeOnClose(ValueFunction handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public Object send(Object element, Completion $completion) {
        return this.delegate.send(element, $completion);
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object poll() {
        return this.delegate.poll();
    }

    @Override
    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
