package unnamed;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;

/**
 * A coroutine context element that handles exceptions thrown in a coroutine context.
 */
public interface ExceptionHandler extends CoroutineContext.Element {

    /**
     * The key under which an exception handler is stored in a coroutine context.
     */
    final class ExceptionHandlerKey implements CoroutineContext.Key {
        /**
         * One shared key instance means a coroutine context holds at most one ExceptionHandler,
         * since elements are keyed.
         */
        public static final ExceptionHandlerKey INSTANCE = new ExceptionHandlerKey();
    }

    /**
     * The key of this handler.
     */
    public static final ExceptionHandlerKey DEFAULT = ExceptionHandlerKey.INSTANCE;

    /**
     * Handles the given exception thrown in the given context.
     */
    void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
