/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type, reading
 * from a file descriptor rewinder, an input stream or a byte buffer. Each source method wraps the
 * source in a g (orientation) or h (type) callback that hands a parser the data and then restores
 * the read position, so every parser sees the same bytes. d and h run the callback over the
 * parsers and stop at the first answer that is not -1 or UNKNOWN; a null stream or buffer returns
 * that same no-answer value at once.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.BufferUtils;
import unnamed.ObjectPool;

public abstract class a {

    /**
     * Each parser gets a fresh buffered stream over the rewound descriptor's file; the finally
     * block calls release() on that stream and rewinds the descriptor again, whether or not the
     * parser threw, so the next parser and the caller find it at the start.
     */
    public static int a(List parsers, final ParcelFileDescriptorRewinder descriptorRewinder, final ObjectPool pool) throws IOException {
        return d(parsers, new g() {
            @Override
            public int a(ImageHeaderParser parser)
                    throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(
                            new FileInputStream(descriptorRewinder.rewindAndGet().getFileDescriptor()),
                            pool);
                    int orientation = parser.getOrientation(bufferedStream, pool);
                    return orientation;
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    descriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int b(List parsers, InputStream stream, final ObjectPool pool) throws IOException {
        if (stream == null) {
            return -1;
        }
        // Parsers are tried one after another on the same stream, so it must support mark/reset; a
        // stream that does not is wrapped in a RecyclableBufferedInputStream.
        if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, pool);
        }
        final InputStream markedStream = stream;
        // The mark allows 5242880 bytes (5 MiB) of reading; per the InputStream contract, a parser
        // that reads further may make reset() throw an IOException.
        stream.mark(5242880);
        return d(parsers, new g() {
            @Override
            public int a(ImageHeaderParser parser)
                    throws IOException {
                try {
                    int orientation = parser.getOrientation(markedStream, pool);
                    return orientation;
                } finally {
                    // Returns the stream to the mark after every parser, including one that threw,
                    // so the next parser reads from the same point.
                    markedStream.reset();
                }
            }
        });
    }

    public static int c(List parsers, final ByteBuffer buffer, final ObjectPool pool) throws IOException {
        // A null buffer gives -1, the same answer as when no parser recognises the image.
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g() {
            @Override
            public int a(ImageHeaderParser parser)
                    throws IOException {
                try {
                    int orientation = parser.getOrientation(buffer, pool);
                    return orientation;
                } finally {
                    BufferUtils.rewind(buffer);
                }
            }
        });
    }

    // returns the first result that is not -1
    public static int d(List parsers, g reader) throws IOException {
        int size = parsers.size();
        // An empty parser list returns -1; an IOException from any parser ends the search and
        // propagates to the caller.
        for (int i = 0; i < size; i++) {
            int orientation = reader.a((ImageHeaderParser) parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same per-parser descriptor handling as the orientation lookup, but each parser is asked for
     * the image type.
     */
    public static ImageHeaderParser.ImageType e(List parsers, final ParcelFileDescriptorRewinder descriptorRewinder, final ObjectPool pool) throws IOException {
        ImageHeaderParser.ImageType imageType = h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser)
                    throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(
                            new FileInputStream(descriptorRewinder.rewindAndGet().getFileDescriptor()),
                            pool);
                    ImageHeaderParser.ImageType parsedType = parser.getType(bufferedStream);
                    return parsedType;
                } finally {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    descriptorRewinder.rewindAndGet();
                }
            }
        });
        return imageType;
    }

    public static ImageHeaderParser.ImageType f(List parsers, InputStream stream, ObjectPool pool) throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, pool);
        }
        final InputStream markedStream = stream;
        stream.mark(5242880);
        return h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser)
                    throws IOException {
                try {
                    ImageHeaderParser.ImageType imageType = parser.getType(markedStream);
                    return imageType;
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Unlike the other type lookups, this one takes no pool because the buffer goes to the parsers
     * directly.
     */
    public static ImageHeaderParser.ImageType g(List parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser)
                    throws IOException {
                try {
                    ImageHeaderParser.ImageType imageType = parser.getType(buffer);
                    return imageType;
                } finally {
                    BufferUtils.rewind(buffer);
                }
            }
        });
    }

    // returns the first result that is not UNKNOWN
    public static ImageHeaderParser.ImageType h(List parsers, h reader) throws IOException {
        int size = parsers.size();
        // With no parsers, or none that recognise the format, the result is UNKNOWN.
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = reader.a((ImageHeaderParser) parsers.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Callback that asks one parser for an image type; the implementations here restore their
     * source afterwards so h can try the next parser.
     */
    public interface h {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser)
                throws IOException;
    }

    /**
     * Callback that asks one parser for an orientation, with -1 meaning no answer, as d treats it.
     */
    public interface g {
        int a(ImageHeaderParser parser)
                throws IOException;
    }
}
