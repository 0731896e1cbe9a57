/*
 * Declares a file cache keyed by DigestableKey; storeFile takes a FileAcceptor that returns a
 * boolean telling whether it accepts a file.
 */
package unnamed;

import java.io.File;

public interface FileCacheStore {

    File getFile(DigestableKey cacheKey);

    void storeFile(DigestableKey cacheKey, FileAcceptor acceptor);

    interface FileAcceptor {
        boolean accepts(File file);
    }

    interface Builder {
        FileCacheStore build();
    }
}
