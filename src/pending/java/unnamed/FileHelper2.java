/*
 * Static pass-throughs to FileUtilsKt and FileUtilsKt2 for reading and writing file text with a
 * given charset. The offset and obj arguments are forwarded unchanged.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileHelper2 extends FileUtilsKt2 {

    public static void writeFileWithCharset(File filePath, String content, Charset charset, int offset,
                                     Object obj) throws IOException {
        FileUtilsKt.writeText(filePath, content, charset, offset, obj);
    }

    public static String readFileWithCharset(File filePath, Charset charset, int offset,
                                      Object obj) throws IOException {
        return FileUtilsKt.readText(filePath, charset, offset, obj);
    }

    /**
     * This and readFileAsText call two different FileUtilsKt2 helpers and add nothing of their
     * own.
     */
    public static String readFileAsString(File file) {
        return FileUtilsKt2.readStringFromFile(file);
    }


    public static String readFileAsText(File file) {
        return FileUtilsKt2.readTextFromFile(file);
    }
}
