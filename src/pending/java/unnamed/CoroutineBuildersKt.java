/*
 * Static entry points that forward coroutine builders to other classes. launch and async go to
 * CoroutineLaunchers, runBlocking goes to BlockingRunner, and withContext goes to
 * CoroutineLaunchers.runInContext. Each builder except withContext has a plain form and a $default
 * form. The $default form passes its extra int and Object along unchanged with the other
 * arguments.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public abstract class CoroutineBuildersKt {
    /**
     * Returns the ResultJob from CoroutineLaunchers as is; nothing here checks or changes the
     * context, start mode or operation.
     */
    public static ResultJob launch$default(ContextProvider contextProvider, CoroutineContext coroutineContext, CoroutineStart coroutineStart, BinaryOperation binaryOperation, int i, Object obj) {
        return CoroutineLaunchers.launchCoroutine$default(contextProvider, coroutineContext, coroutineStart, binaryOperation, i, obj);
    }

    public static final ResultJob launch(ContextProvider contextProvider, CoroutineContext coroutineContext, CoroutineStart coroutineStart, BinaryOperation binaryOperation) {
        return CoroutineLaunchers.launchCoroutine(contextProvider, coroutineContext, coroutineStart, binaryOperation);
    }

    /**
     * Same forwarding as launch$default, but the callee is asyncCoroutine$default and the result
     * is a DeferredResult.
     */
    public static DeferredResult async$default(ContextProvider contextProvider, CoroutineContext coroutineContext, CoroutineStart coroutineStart, BinaryOperation binaryOperation, int i, Object obj) {
        return CoroutineLaunchers.asyncCoroutine$default(contextProvider, coroutineContext, coroutineStart, binaryOperation, i, obj);
    }

    public static final DeferredResult async(ContextProvider contextProvider, CoroutineContext coroutineContext, CoroutineStart coroutineStart, BinaryOperation binaryOperation) {
        return CoroutineLaunchers.asyncCoroutine(contextProvider, coroutineContext, coroutineStart, binaryOperation);
    }

    /**
     * No ContextProvider is taken here; only the context, the operation and the two extra values
     * reach BlockingRunner.
     */
    public static Object runBlocking$default(CoroutineContext coroutineContext, BinaryOperation binaryOperation, int i, Object obj) {
        return BlockingRunner.runBlocking$default(coroutineContext, binaryOperation, i, obj);
    }

    /**
     * Whatever Object BlockingRunner.runBlocking returns is handed back to the caller unchanged.
     */
    public static final Object runBlocking(CoroutineContext coroutineContext, BinaryOperation binaryOperation) {
        return BlockingRunner.runBlocking(coroutineContext, binaryOperation);
    }

    /**
     * The Context2 is passed to runInContext as its last argument, in the same place it was
     * received.
     */
    public static final Object withContext(CoroutineContext coroutineContext, BinaryOperation binaryOperation, Context2 context2) {
        return CoroutineLaunchers.runInContext(coroutineContext, binaryOperation, context2);
    }
}
