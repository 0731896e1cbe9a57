/*
 * Starts coroutines and runs blocks in a derived context. The launch and async helpers merge the
 * scope's context with the given one, build a lazy or eager coroutine object by start mode, and
 * start it with itself as receiver and completion. The mask variants put defaults in place of
 * omitted arguments before delegating to CoroutineBuildersKt. runInContext picks one of three
 * paths: it runs in place, runs undispatched on the current thread, or starts a dispatched
 * coroutine and reads its result, depending on how the merged context differs from the caller's.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class CoroutineLaunchers {


    /**
     * A lazy start wraps the block in ScopedCoroutineJob so it can run later; any other start
     * creates a DeferredCoroutine with true as its second argument. start() then applies the start
     * mode, passing the coroutine as both receiver and completion.
     */
    public static final ResultJob launchCoroutine(ContextProvider scope, CoroutineContext context, CoroutineStart start, BinaryOperation block) {
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        DeferredCoroutine coroutine;
        DeferredCoroutine deferredCoroutine;
        if (start.isLazy()) {
            deferredCoroutine = new ScopedCoroutineJob(newContext, block);
        } else {
            deferredCoroutine = new DeferredCoroutine(newContext, true);
        }
        coroutine = deferredCoroutine;
        coroutine.start(start, coroutine, block);
        return coroutine;
    }

    /**
     * Bit 0 of mask swaps the context for EmptyCoroutineContext, and bit 1 swaps start for
     * CoroutineStart.DEFAULT. Example: mask 3 resets both, while mask 2 keeps the given context.
     */
    public static ResultJob launchWithDefaults(ContextProvider scope, CoroutineContext context, CoroutineStart start, BinaryOperation block, int mask, Object o) {

        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }

        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }

        return CoroutineBuildersKt.launch(scope, context, start, block);


    }

    /**
     * Same shape as launchCoroutine for result-returning coroutines: lazy starts get a
     * LazyDeferredCoroutine holding the block, and others get a CoroutineErrorHandler.
     */
    public static final Continuation asyncCoroutine(ContextProvider scope, CoroutineContext context, CoroutineStart start, BinaryOperation block) {
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        DeferredBase coroutine;
        DeferredBase deferredCoroutine;
        if (start.isLazy()) {
            deferredCoroutine = new LazyDeferredCoroutine(newContext, block);
        } else {
            deferredCoroutine = new CoroutineErrorHandler(newContext, true);
        }
        coroutine = deferredCoroutine;
        coroutine.start(start, coroutine, block);
        return coroutine;

    }

    /**
     * Applies the same mask bits as launchWithDefaults before delegating to async.
     */
    public static Continuation asyncWithDefaults(ContextProvider contextProvider, CoroutineContext context, CoroutineStart start, BinaryOperation block, int mask, Object o) {


        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }

        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }

        return CoroutineBuildersKt.async(contextProvider, context, start, block);
    }


    public static final Object runInContext(CoroutineContext context,

                                            BinaryOperation block,
                                            Context2 context2) {
        Object result;
        CoroutineContext oldContext = context2.getContext();
        // The caller's context, taken from context2, is merged with the given context, and
        // JobKt.ensureActive is called on the result before a path is chosen.
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(oldContext, context);
        JobKt.ensureActive(newContext);
        // When the merged context is the same object, the block runs directly in a
        // ResumeCallerContinuation without changing dispatcher.
        if (newContext == oldContext) {

            ResumeCallerContinuation coroutine = new ResumeCallerContinuation(newContext, context2);

            result = CoroutineUtils.runInScope(coroutine, coroutine, block);

        } else {
            // Same dispatcher: run undispatched with the new context installed on this thread.
            DispatcherInterceptor.Key key = DispatcherInterceptor.KEY;
            if (Preconditions.areEqual(newContext.get(key), oldContext.get(key))) {

                UndispatchedCoroutine coroutine = new UndispatchedCoroutine(newContext, context2);
                CoroutineContext coroutineContext = coroutine.getContext();
                // Installs the new context's thread-local elements and keeps the previous values;
                // the finally block restores them even when the block throws.
                Object oldValue = ThreadContextKt.updateThreadContext(coroutineContext, null);
                try {
                    result = CoroutineUtils.runInScope(coroutine, coroutine, block);
                } finally {
                    ThreadContextKt.restoreThreadContext(coroutineContext, oldValue);
                }

            } else {

                // When the dispatcher differs, a BlockingCoroutine is started with the block and
                // its result is read back through getResult.
                BlockingCoroutine coroutine = new BlockingCoroutine(newContext, context2);

                CoroutineHelpersKt.startCoroutine(block, coroutine, coroutine, null, 4, null);

                result = coroutine.getResult();
            }
        }
        // Only a suspended result is reported to the debug probe, with the caller's continuation.
        if (result == IntrinsicsKt.getCoroutineSuspended()) {
            DebugProbes.probeCoroutineSuspended(context2);
        }
        return result;
    }

}
