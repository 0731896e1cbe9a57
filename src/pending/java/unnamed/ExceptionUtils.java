/*
 * Attaches one throwable to another as suppressed through DefaultsHolder's implementation. It
 * rejects null arguments and skips adding a throwable to itself.
 */
package unnamed;

public abstract class ExceptionUtils {

    public static void addSuppressedException(Throwable receiver, Throwable exception) {
        NullChecks.checkNotNullParameter(receiver, "<this>");
        NullChecks.checkNotNullParameter(exception, "exception");
        if (receiver != exception) {
            DefaultsHolder.implementation.addSuppressed(receiver, exception);
        }
    }

}
