/*
 * Exposes ExceptionUtils.addSuppressedException through a subclass and passes both arguments on
 * unchanged.
 */
package unnamed;

public abstract class ThrowableUtil extends ExceptionUtils {
    public static void addSuppressedException(Throwable thrown, Throwable symptom) {
        ExceptionUtils.addSuppressedException(thrown, symptom);
    }
}
