/*
 * Runnable that, when run, cancels a still-pending future with interruption, passes a
 * BillingClient-tagged message to zze.zzl, then runs the optional onTimeout callback. A future
 * already done or cancelled is left alone and no callback runs.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zze;

import java.util.concurrent.Future;

public final class CancelOnTimeout implements Runnable {
   public final Future future;
   public final Runnable onTimeout;

   public CancelOnTimeout(Future future, Runnable onTimeout) {
      this.future = future;
      this.onTimeout = onTimeout;
   }

   @Override
   public final void run() {
      Future future = this.future;
      if (!future.isDone() && !future.isCancelled()) {
         Runnable onTimeout = this.onTimeout;
         future.cancel(true);
         zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
         if (onTimeout != null) {
            onTimeout.run();
         }

      }
   }
}
