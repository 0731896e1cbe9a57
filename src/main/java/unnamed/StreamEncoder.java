/*
 * Copies an InputStream into a file in 65536-byte chunks, using a buffer borrowed from a shared
 * pool. It returns true only when all data was written and the file was closed.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamEncoder implements FileAcceptor {
    public final ObjectPool2 byteArrayPool;

    public StreamEncoder(ObjectPool2 byteArrayPool) {
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean accept(Object data, File file, LoadOptions loadOptions) {
        // data must be an InputStream; anything else throws ClassCastException.
        return writeStream((InputStream) data, file, loadOptions);
    }

    public boolean writeStream(InputStream inputStream, File file, LoadOptions loadOptions) {
        byte[] bArr = (byte[]) this.byteArrayPool.take(65536, byte[].class);
        boolean z = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(bArr);

                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            // Closing inside the try makes a failing close count as failure. The second close in
            // finally is harmless.
            fileOutputStream.close();
            z = true;
        } catch (IOException e) {
            // 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled for this
            // tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused) {
                }
            }
            // The buffer goes back to the pool on every path.
            this.byteArrayPool.put(bArr);
        }
        return z;

    }
}
