package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class FileUtils {

    /**
     * Overwrites destFile with the rest of inputStream. The file stream is closed even on failure,
     * but inputStream is left open for the caller.
     */
    public static void copyToFile(InputStream inputStream, File destFile)
            throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 only at end of stream; a zero-length read writes nothing and loops
            // again.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Unlike copyToFile, this closes the caller's output, even when a read or write throws; input
     * stays open.
     */
    public static void copyStream(InputStream input, FileOutputStream output)
            throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Returns false without touching dst when src is missing, not a regular file or unreadable;
     * otherwise overwrites dst and returns true, with I/O errors propagated.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        if (!src.exists() || !src.isFile()) {
            return false;
        } else if (!src.canRead()) {
            return false;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            return true;
        } finally {
            // Nested finally so out is still closed when closing in throws.
            try {
                if (in != null)
                    in.close();
            } finally {
                if (out != null)
                    out.close();
            }
        }
    }

    /**
     * Copies src's children into an existing dst directory, recursing into subdirectories. Returns
     * false only when either argument is not a directory; results for individual entries are not
     * checked, so true does not mean every file was copied.
     */
    public static boolean copyDirectory(File src, File dst) throws IOException {
        if (!src.isDirectory() || !dst.isDirectory()) {
            return false;
        }
        File[] dirContains = src.listFiles();
        for (int index = 0; index < dirContains.length; index++) {
            if (dirContains[index].isDirectory()) {
                File newFile = new File(dst, dirContains[index].getName());
                // The directory must exist first, or the recursive call returns false and copies
                // nothing.
                newFile.mkdir();
                copyDirectory(dirContains[index], newFile);

            } else {
                File newLastFile = new File(dst, dirContains[index].getName());
                copyFile(dirContains[index], newLastFile);
            }
        }
        return true;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. Failed deletes are ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return;

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Delete a file with the file name
     *
     * @param name name of the file in the app's files directory.
     * @param ctx context whose files directory is searched.
     * @return the result of deleting the first file with that name; false when no such file exists.
     */
    public static boolean deleteFileNamed(String name, Context ctx) {
        // Only the top level of the files directory is searched; listFiles gives null if it cannot
        // be read.
        File[] files = ctx.getFilesDir().listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(name)) {
                    return file.delete();
                }
            }
        }
        return false;
    }

    /**
     * Clear the target directory of any files.
     *
     * @param directory directory to clear.
     */
    public static void clearDirectory(File directory) {
        // Removes the contents but keeps the directory itself; a missing or empty directory is
        // left untouched.
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * Checks for an unzip path traversal vulnerability against the given directory. This must be called before writing an entry.
     *
     * @param zipEntry entry to be checked.
     * @param pathToCheck path which the entry should fall under, typically dir.getCanonicalPath().
     * @throws Exception At this point we know the zip file is possibly malicious and we couldn't ensure the safety of the given entry.
     */
    public static void checkZipEntryPath(File zipEntry, String pathToCheck) throws Exception {
        // Ensure that the entry has the correct canonical path.
        File dirFile = new File(pathToCheck);
        // Both paths are canonicalized so ".." segments and symbolic links are resolved before the
        // prefix comparison.
        String canonicalDestinationDirPath = dirFile.getCanonicalPath();
        String canonicalTargetPath = zipEntry.getCanonicalPath();

        if (!canonicalTargetPath.equals(canonicalDestinationDirPath)
                && !canonicalTargetPath.startsWith(canonicalDestinationDirPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalTargetPath));
        }
    }

    /**
     * Returns whether the given String is a valid name.
     * @param name Name to be checked.
     * @param allowSpaces Whether spaces are to be allowed in the String.
     * @return Whether the given String is a valid name.
     */
    public static boolean isValidName(String name, boolean allowSpaces) {
        // Empty names are invalid. Example: "rate_2-a" passes, "my rates" passes only with
        // allowSpaces, and "a.b" fails.
        if (name.length() > 0) {
            for (int i = 0; i < name.length(); i++) {
                final char c = name.charAt(i);
                if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_' && c != '-' && (!allowSpaces || c != ' ')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Unzips the given zip from android internal storage into the app's internal files. Zip slip
     * vulnerability is checked at each entry.
     * @param source Zip from Android internal storage to be unzipped.
     * @param destination Not used; entries are checked against the app's files directory, where they are written.
     * @return A list of all XML files from the zip, or null if an entry falls outside the destination.
     * @throws IOException Zip could not be unzipped from android internal storage.
     */
    public static List<String> unzipFromInternal(String source, File destination, Context context) throws IOException {
        InputStream is = context.openFileInput(source);
        ZipInputStream zis = new ZipInputStream(is);

        List<String> xmlFileList = new ArrayList<String>();
        int size;
        byte[] buffer = new byte[1024];
        ZipEntry entry;

        try {
            while ((entry = zis.getNextEntry()) != null) {
                // Ensure that the entry has the correct canonical path.
                File targetFile = new File(context.getFilesDir(), entry.getName());
                try {
                    // Checked before any of the entry's bytes are read.
                    checkZipEntryPath(targetFile, context.getFilesDir().getCanonicalPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stops at the first rejected entry; files already written remain.
                    return null;
                }

                if (!entry.isDirectory()) {
                    // Add a list of all XML file names in the zip.
                    if (entry.getName().endsWith(".xml")) {
                        // Names are recorded as they appear in the zip, including any folder prefix.
                        xmlFileList.add(entry.getName());
                    }

                    // Write then close the output stream.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((size = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, size);
                    }

                    // Output goes to the app's private files directory under the entry name, not into
                    // destination.
                    targetFile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    try {
                        fos.write(baos.toByteArray());
                    } finally {
                        fos.close();
                    }
                    zis.closeEntry();
                }
            }
        } finally {
            zis.close();
        }

        return xmlFileList;
    }

    /**
     * Unzips the given zip into the root of the given destination directory. Zip slip vulnerability is checked at each entry.
     *
     * @param source      Zip to be unzipped.
     * @param destination The directory where the unzipped files will be output.
     * @throws IOException Zip could not be unzipped.
     */
    public static void unzip(File source, File destination) throws IOException {
        InputStream is = new FileInputStream(source);
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry entry;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                File targetFile = new File(destination, entry.getName());

                // Ensure that the entry has the correct canonical path.
                try {
                    checkZipEntryPath(targetFile, destination.getCanonicalPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The outer finally still closes both streams; entries written earlier remain.
                    return;
                }

                // Build the directory of the entry if it's not there.
                File entryDirectory = entry.isDirectory() ? targetFile : targetFile.getParentFile();
                if (!entryDirectory.isDirectory()) {
                    entryDirectory.mkdirs();
                }

                if (!entry.isDirectory()) {
                    int size;
                    byte[] buffer = new byte[1024];

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((size = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, size);
                    }

                    FileOutputStream fos = new FileOutputStream(targetFile);
                    try {
                        fos.write(baos.toByteArray());
                    } finally {
                        // fos is closed even when the write throws.
                        fos.close();
                    }

                    zis.closeEntry();
                }

            }
        } finally {
            // Nested finally so is is closed even when closing zis throws.
            try {
                zis.close();
            } finally {
                is.close();
            }
        }
    }
}
