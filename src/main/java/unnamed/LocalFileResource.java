package unnamed;

import java.io.File;

/**
 * A decoded resource that is a file on the device: get returns the file itself, which costs no memory of
 * its own (size 1), and there is nothing to recycle.
 */
public class LocalFileResource implements DecodedResource<File> {
    public final File file;

    public LocalFileResource(File file) {
        this.file = Preconditions2.checkNotNull(file);
    }

    @Override
    public Class<File> getResourceClass() {
        return (Class<File>) file.getClass();
    }

    @Override
    public File get() {
        return file;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
