/*
 * Wraps File creation, existence checks and length as instance methods.
 */
package unnamed;

import java.io.File;

public class FileHelper {
    public boolean exists(File oldTarget) {
        return oldTarget.exists();
    }

    public File newFile(String filename) {
        return new File(filename);
    }

    public long length(File target) {
        return target.length();
    }
}
