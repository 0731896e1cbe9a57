/*
 * Accepts any File source and decodes it into a LocalFileResource that wraps the file, ignoring
 * the requested width, height and options. isFileAccepted and createResource are the hooks to
 * override, and a source that is not a File fails the cast.
 */
package unnamed;

import java.io.File;

public class FileModelLoader implements SourceDecoder {
    
    @Override
    public boolean canDecode(Object source, LoadOptions options) {
        return isFileAccepted((File) source, options);
    }
    
    @Override
    public DecodedResource decode(Object source, int width, int height, LoadOptions options) {
        File f = (File) source;
        return createResource(f, width, height, options);
    }

    public DecodedResource createResource(File file, int width, int height, LoadOptions options) {
        return new LocalFileResource(file);
    }

    public boolean isFileAccepted(File file, LoadOptions options) {
        return true;
    }
}
