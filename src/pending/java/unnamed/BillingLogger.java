/*
 * Billing callback that turns each non-null status, details or history payload into one zziv
 * record and passes it to a BillingLogSink built from the context. Each handler follows the same
 * steps: start a builder from zziv.zzv(), add logWriter when it is non-null, add the payload,
 * build, and log. A null payload is ignored.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zzio;
import com.google.android.gms.internal.play_billing.zziu;
import com.google.android.gms.internal.play_billing.zziv;
import com.google.android.gms.internal.play_billing.zziz;

public final class BillingLogger implements BillingCallback {
   public final BillingLogSink clientInfo;
   public final zzio logWriter;

   public BillingLogger(Context context, zzio logWriter) {
      this.clientInfo = new BillingLogSink(context);
      this.logWriter = logWriter;
   }

   @Override
   public final void onStatus(zzhy status) {
      if (status != null) {
         // Any Throwable while building or logging is caught and reported under the BillingLogger
         // tag, so a logging failure does not reach the caller.
         try {
            zziu builder = zziv.zzv();
            zzio writer = this.logWriter;
            // The writer is optional; the record is still built and logged without it.
            if (writer != null) {
               builder.zzk(writer);
            }

            builder.zzi(status);
            this.clientInfo.log((zziv)builder.zzc());
         } catch (Throwable e) {
            zzb.zzk("BillingLogger", "Unable to log.");
         }

      }
   }

   @Override
   public final void onDetails(zziz details) {
      if (details != null) {
         try {
            zziu builder = zziv.zzv();
            zzio writer = this.logWriter;
            if (writer != null) {
               builder.zzk(writer);
            }

            builder.zzl(details);
            this.clientInfo.log((zziv)builder.zzc());
         } catch (Throwable e) {
            zzb.zzk("BillingLogger", "Unable to log.");
         }

      }
   }

   @Override
   public final void onHistory(zzic history) {
      if (history != null) {
         try {
            zziu builder = zziv.zzv();
            zzio writer = this.logWriter;
            if (writer != null) {
               builder.zzk(writer);
            }

            builder.zzj(history);
            this.clientInfo.log((zziv)builder.zzc());
         } catch (Throwable e) {
            zzb.zzk("BillingLogger", "Unable to log.");
         }

      }
   }
}
