/*
 * Chooses an ImageTarget for an ImageView by the requested result class. Exactly Bitmap gives a
 * BitmapImageTarget, and Drawable or any subclass gives an ImageViewTarget. Any other class raises
 * IllegalArgumentException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class TargetFactory {
    public ImageTarget createTarget(ImageView imageView, Class clazz) {
        if (Bitmap.class.equals(clazz)) {
            return new BitmapImageTarget(imageView);
        } else if (Drawable.class.isAssignableFrom(clazz)) {
            return new ImageViewTarget(imageView);
        } else {
            throw new IllegalArgumentException("Unhandled class: " + clazz + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
    }
}
