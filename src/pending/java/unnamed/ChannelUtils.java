/*
 * Cancels a channel with a CancellationException cause. A cause that already is one is used as is,
 * any other throwable is wrapped in a new one with a fixed message, and null cancels with no
 * cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ChannelUtils {
    public static final void closeWithCause(final ConsumableChannel receiveChannel, Throwable cancellationException)
    {
        CancellationException cause = null;
        if (cancellationException != null)
        {
            if (cancellationException instanceof CancellationException)
            {
                cause = (CancellationException) cancellationException;
            }

            if (cause == null)
            {
                cause = CancellationUtil.newCancellationException("Channel was consumed, consumer had failed", cancellationException);
            }
        }

        receiveChannel.cancel(cause);
    }
}
