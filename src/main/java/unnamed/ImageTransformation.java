/*
 * Transforms a decoded resource for a target width and height in a given context, and also serves
 * as a DigestableKey.
 */
package unnamed;

import android.content.Context;

public interface ImageTransformation
extends DigestableKey {
    public DecodedResource transform(Context context, DecodedResource resource, int width, int height);
}
