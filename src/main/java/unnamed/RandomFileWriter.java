/*
 * Writes bytes to a file through a buffer while allowing jumps to any position. The buffered
 * stream and the random-access file share one file descriptor. Buffered bytes therefore land
 * wherever the file pointer stands when they are flushed.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileWriter implements SeekableSink {
    public final RandomAccessFile file;
    public final FileDescriptor fileDescriptor;
    public final BufferedOutputStream output;

    public RandomFileWriter(File file) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.fileDescriptor = this.file.getFD();
        this.output = new BufferedOutputStream(new FileOutputStream(this.file.getFD()));
    }

    public static SeekableSink open(File file) throws IOException {
        return new RandomFileWriter(file);
    }

    // Flushes buffered data and syncs it to the underlying device.
    @Override
    public void start() throws IOException {
        this.output.flush();
        this.fileDescriptor.sync();
    }

    @Override
    public void seek(long position) throws IOException {
        // Flush before moving the pointer so pending bytes land at the old position; writing 10
        // bytes from offset 0 and then seeking to 100 puts them at 0 to 9.
        this.output.flush();
        this.file.seek(position);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        this.output.write(data, offset, length);
    }

    @Override
    public void close() throws IOException {
        // The buffered stream is closed first so its remaining bytes are written before the file
        // closes.
        this.output.close();
        this.file.close();
    }
}
