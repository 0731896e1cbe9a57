/*
 * Keeps an "application" subdirectory under the inherited storageDir, creating it on construction
 * when absent, and checks whether a named file exists inside it.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class AppFileStorage extends AppStorage {
   public final File appDir = new File(storageDir, "application");

   public AppFileStorage(Context context) {
      super(context);
      if (!this.appDir.exists()) {
         this.appDir.mkdir();
      }

   }

   public boolean fileExists(String name) {
      return (new File(this.appDir, name)).exists();
   }
}
