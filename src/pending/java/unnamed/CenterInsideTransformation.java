/*
 * A Glide bitmap transformation that hands resizing to BitmapScaling.centerInside with the
 * requested width and height. Its cache identity is the fixed ID string: updateDigest feeds those
 * encoded bytes into the key digest, so every instance yields the same key.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.graphics.Bitmap;

import java.security.MessageDigest;

public class CenterInsideTransformation extends BitmapTransformation
{
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.CenterInside";
    public static final byte[] ID_BYTES = ID.getBytes(DigestableKey.UTF_8_CHARSET);

    @Override
    public void updateDigest(MessageDigest messageDigest)
    {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform( BitmapPool pool,
                             Bitmap toTransform,
                             int outWidth,
                             int outHeight)
    {
        return BitmapScaling.centerInside(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CenterInsideTransformation;
    }

    @Override
    public int hashCode()
    {
        // A constant hash stays consistent with equals, which treats any two instances of this
        // class as equal.
        return -670243078;
    }
}
