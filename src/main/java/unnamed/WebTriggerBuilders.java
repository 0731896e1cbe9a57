/*
 * Static factory for WebTriggerParams.Builder, seeded with the trigger destination Uri.
 */
package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public abstract class WebTriggerBuilders {
    /** Returns a new {@link WebTriggerParams.Builder}. */
    public static WebTriggerParams.Builder createBuilder(Uri triggerDestination) {
        return new WebTriggerParams.Builder(triggerDestination);
    }
}
