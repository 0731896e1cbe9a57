/*
 * Attaches a suppressed exception to a cause by calling Throwable's addSuppressed through
 * reflection. The method is located once, when the nested SuppressedMethods class initialises. If
 * no matching method is found, the call does nothing. Any failure is rethrown without being
 * wrapped. The class also supplies a Random backed by ThreadLocalRandomProvider.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.random.Random;

public abstract class SuppressionHelper {
  
  public void addSuppressed(Throwable cause, Throwable exception) {
    try {
      NullChecks.checkNotNullParameter(cause, "cause");
      NullChecks.checkNotNullParameter(exception, "exception");
      // A null method means no addSuppressed taking a Throwable was found, and the exception is
      // dropped without notice.
      Method method = SuppressedMethods.addSuppressedMethod;
      if (method != null) {
        method.invoke(cause, exception);
      }
    } catch (Throwable thrown) {
      // Also rethrows failures from the null checks, and any InvocationTargetException from
      // invoke, exactly as caught, without unwrapping them.
      throw sneakyThrow(thrown);
    }
  }
  public Random createRandom() {
		return new ThreadLocalRandomProvider();
	}

  // Rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T lets any Throwable be thrown without a throws clause; the
    // RuntimeException return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }

	/**
	 * Looks up Throwable's addSuppressed and getSuppressed methods once during class
	 * initialization; a field stays null when the method is not available.
	 */
	public static final class SuppressedMethods {
		public static final SuppressedMethods instance;
		public static final Method addSuppressedMethod;
		public static final Method getSuppressedMethod;

		static {
			instance = new SuppressedMethods();
			Method[] throwableMethods = Throwable.class.getMethods();
			NullChecks.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
			Method[] methods = throwableMethods;
			int length = methods.length;
			Method addSuppressed = null;

			for(int i = 0; i < length; ++i) {
				Method it = methods[i];
				if (NullChecks.areEqual(it.getName(), "addSuppressed")) {
					Class[] parameterTypes = it.getParameterTypes();
					NullChecks.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
					// Only the first parameter type is checked, so the first method in getMethods
					// order whose first parameter is Throwable is chosen.
					if (NullChecks.areEqual(ArrayOps.firstOrNull(parameterTypes), Throwable.class)) {
						addSuppressed = it;
						break;
					}
				}
			}

			addSuppressedMethod = addSuppressed;
			Method getSuppressed = null;

			// getSuppressed is matched by name alone.
			for(int index = 0; index < length; ++index) {
				Method it = methods[index];
				if (NullChecks.areEqual(it.getName(), "getSuppressed")) {
					getSuppressed = it;
					break;
				}
			}

			getSuppressedMethod = getSuppressed;
		}
	}
}
