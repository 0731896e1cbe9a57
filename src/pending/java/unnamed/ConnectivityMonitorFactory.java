/*
 * Builds the network monitor depending on whether the app holds ACCESS_NETWORK_STATE. It returns a
 * DefaultNetworkMonitor wired to the listener when the permission is granted, and a
 * NoOpNetworkMonitor otherwise. The decision is logged under the "ConnectivityMonitor" tag when
 * debug logging is enabled.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class ConnectivityMonitorFactory implements ViewFactory {
   @Override
   public NetworkMonitor createView(Context context, NetworkMonitor.Listener listener) {
      boolean granted;
      // 0 is PackageManager.PERMISSION_GRANTED.
      if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") == 0) {
         granted = true;
      } else {
         granted = false;
      }

      // 3 is Log.DEBUG. The message is chosen and logged only when that level is enabled for the
      // tag.
      if (Log.isLoggable("ConnectivityMonitor", 3)) {
         String message;
         if (granted) {
            message = "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor";
         } else {
            message = "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor";
         }

         Log.d("ConnectivityMonitor", message);
      }

      NetworkMonitor monitor;
      if (granted) {
         monitor = new DefaultNetworkMonitor(context, listener);
      } else {
         // Without the permission, callers still get a monitor rather than null.
         monitor = new NoOpNetworkMonitor();
      }

      return monitor;
   }
}
