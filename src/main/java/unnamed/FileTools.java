package unnamed;

import java.io.File;

/**
 * File helpers of the trading provider installer.
 */
public final class FileTools {

    private FileTools() {
    }

    /** Deletes the file, or the folder with everything below it; a missing file is ignored. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
