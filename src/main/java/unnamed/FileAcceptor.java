/*
 * Decides whether a file, given data and load options, is accepted.
 */
package unnamed;

import java.io.File;

public interface FileAcceptor {
    public boolean accept(Object data, File file, LoadOptions info);
}
