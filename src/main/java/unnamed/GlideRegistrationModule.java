/*
 * Abstract Glide hook whose registerComponents does nothing unless a subclass overrides it to add
 * components to the Registry.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideRegistrationModule {
   public void registerComponents(Context context, Glide glide, Registry registry) {
   }
}
