/*
 * Discovers all ServiceExtension implementations once, when the class loads, and keeps them as a
 * fixed collection; it also passes throwables to the current thread's uncaught exception handler.
 */
package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

/**
 * {@summary Global, internal repository for service extension points.}
 */
public abstract class ServiceRegistry {
   public static final Collection services;

   public static final Collection getServices() {
      return services;
   }

   public static final void reportUncaught(Throwable th) {
      Thread thread = Thread.currentThread();
      Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
      handler.uncaughtException(thread, th);
   }

   static {
      // The loader is taken from ServiceExtension's class, and the lazy iterator is read to the
      // end here, so loading errors surface during class initialisation.
      services = (Collection) SequenceUtils.toList(SequenceUtils.asSequence(
            ServiceLoader.load(ServiceExtension.class, ServiceExtension.class.getClassLoader()).iterator()));
   }
}
