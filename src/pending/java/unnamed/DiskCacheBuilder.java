/*
 * Builds a FileCacheStore capped at maxSize in the provider's directory, creating the directory
 * when it is missing. It returns null instead of throwing when the provider gives no directory or
 * the directory cannot be created, including when the path exists as a regular file.
 */
package unnamed;

import java.io.File;

public abstract class DiskCacheBuilder implements FileCacheStore.Builder {

	public final long maxSize;
	public final DirectoryProvider directoryProvider;

	public DiskCacheBuilder(DirectoryProvider directoryProvider, long maxSize) {
		this.maxSize = maxSize;
		this.directoryProvider = directoryProvider;
	}
	
	public FileCacheStore build() {
		File cacheDir = directoryProvider.getDirectory();
		if(cacheDir == null)
			return null;
		if(!cacheDir.isDirectory()) {
			if(!cacheDir.mkdirs())
				return null;
		}

		return FileCacheStores.create(cacheDir, maxSize);
	}

	public interface DirectoryProvider {
		File getDirectory();
	}
}
