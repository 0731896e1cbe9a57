/*
 * A file cache that stores nothing: lookups return null and the acceptor is never called.
 */
package unnamed;

import java.io.File;

public class NullCache implements FileCacheStore {
    @Override
    public File getFile(DigestableKey key) {
        return null;
    }

    @Override
    public void storeFile(DigestableKey key, FileCacheStore.FileAcceptor acceptor) {
    }

}
