/*
 * Reads a file's whole text, or writes bytes or text to it, opening and closing the stream within
 * each call. The $default variants substitute DefaultCharsets.DEFAULT when the charset bit is set
 * in mask. NullChecks rejects null arguments before any file is opened.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class FileUtilsKt extends FilesKtBase {
   public static final String readText(File file, Charset charset) throws IOException {
      NullChecks.checkNotNullParameter(file, "<this>");
      NullChecks.checkNotNullParameter(charset, "charset");
      InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
      String text;
      try {
         text = IoStreamsKt.readText(reader);
      } catch (Throwable e) {
         try {
            // Rethrows the original failure, and the finally block closes the reader with that
            // failure passed along before the exception leaves.
            throw e;
         } finally {
            Closer.closeQuietly(reader, e);
         }
      }
      // Normal path: the reader is closed with no pending failure.
      Closer.closeQuietly(reader, null);
      return text;
   }

   public static String readText$default(File file, Charset charset, int mask, Object marker) throws IOException {
      // A set mask & 1 means the caller left charset out.
      if ((mask & 1) != 0) {
         charset = DefaultCharsets.DEFAULT;
      }

      return readText(file, charset);
   }

   public static final void writeBytes(File file, byte[] array) throws IOException {
      NullChecks.checkNotNullParameter(file, "<this>");
      NullChecks.checkNotNullParameter(array, "array");
      // FileOutputStream truncates an existing file, so the array replaces its whole content.
      FileOutputStream stream = new FileOutputStream(file);
      try {
         stream.write(array);
         UnitSingleton unit = UnitSingleton.INSTANCE;
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            // Closes the stream with the write failure passed along while that failure propagates.
            Closer.closeQuietly(stream, e);
         }
      }
      Closer.closeQuietly(stream, null);
   }

   public static final void writeText(File file, String text, Charset charset) throws IOException {
      NullChecks.checkNotNullParameter(file, "<this>");
      NullChecks.checkNotNullParameter(text, "text");
      NullChecks.checkNotNullParameter(charset, "charset");
      // Encodes with the given charset before writing; for example, "é" becomes two bytes in
      // UTF-8.
      byte[] bytes = text.getBytes(charset);
      NullChecks.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
      writeBytes(file, bytes);
   }

   public static void writeText$default(File file, String text, Charset charset, int mask, Object marker) throws IOException {
      // A set mask & 2 means the caller left charset out.
      if ((mask & 2) != 0) {
         charset = DefaultCharsets.DEFAULT;
      }

      writeText(file, text, charset);
   }
}
