/*
 * Declares a sequence of image frames, stepped with next and read as a bitmap or a raw buffer,
 * with size, frame count and current index. A nested codec contract reads and writes int and byte
 * arrays and creates and stores bitmaps.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface ImageFrames {
    void clear();

    void release();

    void next();

    int getWidth();

    int getHeight();

    int getFrameCount();

    int getIndex();

    Bitmap getBitmap();

    ByteBuffer getData();

    void setConfig(final Bitmap.Config config);

    interface ImageCodec {
        void writeInts(int[] values);

        void writeBytes(byte[] values);

        int[] readInts(int count);

        byte[] readBytes(int count);

        Bitmap createBitmap(int width, int height, Bitmap.Config config);

        void store(Bitmap bitmap);
    }
}
