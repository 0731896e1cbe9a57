package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Provides access to newer executor features when available at runtime.
 * Enables the remove-on-cancel policy for supported scheduled thread pool
 * executors without introducing a hard API-level dependency.
 */
public abstract class ExecutorCompat {

   /**
    * Attempts to enable remove-on-cancel for the supplied executor when that feature is available.
    *
    * @return {@code true} if the policy was applied successfully; {@code false} otherwise
    */
   public static final boolean enableRemoveOnCancel(final Executor executor) {
      try {
         if(!(executor instanceof ScheduledThreadPoolExecutor)) {
            return false;
         }
         ScheduledThreadPoolExecutor scheduledExecutor = (ScheduledThreadPoolExecutor)executor;
         if(removeOnCancelMethod == null) {
            return false;
         }
         // Cancelled tasks are then removed from the work queue right away instead of waiting for
         // their delay.
         removeOnCancelMethod.invoke(scheduledExecutor, Boolean.TRUE);
         return true;
      } catch (Throwable thr) {
         return false;
      }
   }

   public static final Method removeOnCancelMethod;
   static {
      Method m = null;
      try {
         // Looked up once at class load. It stays null when the runtime lacks the method, and then
         // enableRemoveOnCancel always returns false.
         m = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
      } catch (Throwable ignore) {
      }
      removeOnCancelMethod = m;
   }
}
