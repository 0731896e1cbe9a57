/*
 * Wraps a continuation in an ErrorSuppressor job; the three-argument form passes null instead when
 * bit 0 of someFlag is set, and ignores someFreq.
 */
package unnamed;

public abstract class HandleFactory {
    
    public static final Job createHandle(Continuation continuation) {
        return new ErrorSuppressor(continuation);
    }
    
    public static Job createHandle(Continuation continuation, int someFlag, Object someFreq) {
        return createHandle((someFlag & 1) != 0 ? null : continuation);
    }
}
