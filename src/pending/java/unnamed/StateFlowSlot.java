/*
 * Per-collector slot for StateFlowImpl from kotlinx.coroutines, holding one state that is updated
 * atomically. The state is null when the slot is free, the none marker when it is allocated and
 * idle, and the pending marker when an update arrived with nobody waiting. Otherwise it holds a
 * suspended CancellableContinuation2. d allocates a free slot and f frees it; e waits until g
 * signals, and h consumes a pending signal.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;

import kotlinx.coroutines.flow.StateFlowImpl;

public final class StateFlowSlot extends FlowSlot {
   private volatile Object _state = null;
   public static final AtomicReferenceFieldUpdater a = AtomicReferenceFieldUpdater.newUpdater(StateFlowSlot.class, Object.class, "_state");

   public static final AtomicReferenceFieldUpdater c() {
      return a;
   }

   @Override
   public boolean a(Object flow) {
      return this.d((StateFlowImpl)flow);
   }

   @Override
   public Context2[] b(Object flow) {
      return this.f((StateFlowImpl)flow);
   }

   public boolean d(StateFlowImpl flow) {
      // A slot that is already allocated refuses, so each slot serves one collector at a time.
      if (c().get(this) != null) {
         return false;
      }

      c().set(this, StateFlowUtilKt.getNoneState());
      return true;
   }

   public final Object e(Context2 continuation) {
      CancellableContinuation2 cancellable = new CancellableContinuation2(IntrinsicsKt.b(continuation), 1);
      cancellable.prepare();
      // The CAS succeeds only from the none state. If g has already marked the slot pending, the
      // continuation is resumed at once so the caller does not suspend, and the pending marker
      // stays in place.
      if (!c().compareAndSet(this, StateFlowUtilKt.getNoneState(), cancellable)) {
         Result.a companion = Result.c;
         cancellable.resumeWith(Result.a(UnitSingleton.INSTANCE));
      }

      Object result = cancellable.getResult();
      if (result == IntrinsicsKt.c()) {
         DebugProbes.c(continuation);
      }

      // When the continuation suspended, the IntrinsicsKt.c() marker is passed up; otherwise the
      // call has completed and Unit is returned.
      return result == IntrinsicsKt.c() ? result : UnitSingleton.INSTANCE;
   }

   public Context2[] f(StateFlowImpl flow) {
      // Clearing the state to null makes the slot free again for d.
      c().set(this, (Object)null);
      return EmptyArrays.EMPTY;
   }

   // Resumes a waiting continuation, or marks the slot pending when nothing waits.
   public final void g() {
      // Loops until a CAS succeeds against concurrent changes. Null and pending states need no
      // action.
      do {
         Object state = c().get(this);
         if (state == null) {
            return;
         }

         if (state == StateFlowUtilKt.getPendingState()) {
            return;
         }

         if (state == StateFlowUtilKt.getNoneState()) {
            if (c().compareAndSet(this, state, StateFlowUtilKt.getPendingState())) {
               return;
            }
         } else if (c().compareAndSet(this, state, StateFlowUtilKt.getNoneState())) {
            Result.a companion = Result.c;
            ((CancellableContinuation2)state).resumeWith(Result.a(UnitSingleton.INSTANCE));
            return;
         }
      } while (true);
   }

   // Resets the slot and reports whether it had been marked pending.
   public final boolean h() {
      // checkNotNull fails if the slot was freed, since an allocated slot never holds null.
      Object previous = c().getAndSet(this, StateFlowUtilKt.getNoneState());
      Preconditions.checkNotNull(previous);
      return previous == StateFlowUtilKt.getPendingState();
   }
}
