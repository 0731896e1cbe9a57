/*
 * Wraps a function and passes it the cancel cause at most once, however often or from however many
 * threads it is invoked. An atomic compare-and-set of _invoked from 0 to 1 lets only the first
 * call through.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnceHandler extends CancelNode {
   private volatile int _invoked;
   public final ValueFunction handler;

   public InvokeOnceHandler(ValueFunction handler) {
      this.handler = handler;
   }

   @Override
   public Object invoke(Object cause) {
      this.onCancel((Throwable)cause);
      return UnitSingleton.INSTANCE;
   }

   @Override
   public void onCancel(Throwable cause) {
      if(invokedUpdater.compareAndSet(this, 0, 1)) {
         this.handler.invoke(cause);
      }

   }

   static {
      AtomicIntegerFieldUpdater value = AtomicIntegerFieldUpdater.newUpdater(InvokeOnceHandler.class, "_invoked");
      invokedUpdater = value;
   }
   public static final AtomicIntegerFieldUpdater invokedUpdater;
}
