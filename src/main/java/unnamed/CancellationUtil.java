package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Utilities to cancelation.
 */
public abstract class CancellationUtil {

     /**
      * Returns cancelation exception with cause.
      *
      * @param msg   error message
      * @param cause original cause
      * @return cancellation exception
      */
     public static final CancellationException newCancellationException(String msg, Throwable cause) {
         // CancellationException has no constructor taking a cause, so the cause is attached
         // afterwards with initCause.
         final CancellationException result = new CancellationException(msg);

         result.initCause(cause);
         return result;
     }
}
