/*
 * Extends GlideRegistrationModule with an empty configure hook and returns true from
 * shouldParseManifest.
 */
package unnamed;

import android.content.Context;

public abstract class ConfigModule extends GlideRegistrationModule {

    public void configure(Context context, com.bumptech.glide.GlideBuilder registryFactory) {
    }

    public boolean shouldParseManifest() {
        return true;
    }
}
