// Stand-in for Glide's ImageHeaderParser (Glide is not served here): reads an image's type and EXIF
// orientation from its first bytes. The array pool is the app's own copy of Glide's ArrayPool
// (unnamed.ObjectPool2).
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import unnamed.ObjectPool2;

public interface ImageHeaderParser {
    ImageType getType(InputStream is) throws IOException;

    ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(InputStream is, ObjectPool2 byteArrayPool) throws IOException;

    int getOrientation(ByteBuffer byteBuffer, ObjectPool2 byteArrayPool) throws IOException;

    enum ImageType {
        GIF,
        JPEG,
        RAW,
        PNG_A,
        PNG,
        WEBP_A,
        WEBP,
        ANIMATED_WEBP,
        AVIF,
        ANIMATED_AVIF,
        UNKNOWN
    }
}
