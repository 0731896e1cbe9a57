/*
 * Supplies Glide with image orientation read from EXIF data, while reporting every image type as
 * unknown. The ByteBuffer overload wraps the buffer in a stream and uses the stream path.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ExifOrientationParser implements ImageHeaderParser {
	@NonNull
	@Override
	public ImageType getType(@NonNull InputStream is) {
		return ImageType.UNKNOWN;
	}

	@NonNull
	@Override
	public ImageType getType(@NonNull ByteBuffer byteBuffer) {
		return ImageType.UNKNOWN;
	}

	@Override
	public int getOrientation(@NonNull InputStream is, @NonNull ObjectPool2 byteArrayPool)
			throws IOException {
		// Orientation defaults to ORIENTATION_NORMAL when the tag is absent.
		ExifInterface exifInterface = new ExifInterface(is);
		int result =
				exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
		// A stored 0, ExifInterface's undefined orientation, becomes -1, the unknown orientation
		// value of Glide's ImageHeaderParser.
		return result == 0 ? -1 : result;
	}

	@Override
	public int getOrientation(@NonNull ByteBuffer byteBuffer, @NonNull ObjectPool2 byteArrayPool)
			throws IOException {
		return getOrientation(ByteBufferStreams.toInputStream(byteBuffer), byteArrayPool);
	}
}
