/*
 * Bitmap transformation that fits a bitmap to the requested width and height through
 * BitmapFitting. Every instance is equal to every other and shares one hash and one digest key.
 */
package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public class FitCenterTransform extends vi {
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(DigestableKey.UTF_8_CHARSET);

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Feeds the fixed identifier bytes so this transform's cache keys differ from other
        // transforms.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(si bitmapPool, Bitmap bitmap, int width, int height) {
        return BitmapFitting.fitToSize(bitmapPool, bitmap, width, height);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FitCenterTransform;
    }

    @Override
    public int hashCode() {
        return 1572326941;
    }
}
