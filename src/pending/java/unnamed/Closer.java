/*
 * Closes a Closeable and does nothing for null. With no receiver, a failure from close is rethrown
 * unchanged through sneakyThrow, even when it is a checked exception. With a receiver, a close
 * failure is attached to it as a suppressed exception and not thrown.
 */
package unnamed;

import java.io.Closeable;

public abstract class Closer {
    public static final void closeQuietly(Closeable closeable, Throwable receiver) {
        try {
            if (closeable != null) {
                if (receiver == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        ThrowableUtil.addSuppressedException(receiver, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
