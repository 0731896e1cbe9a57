/*
 * Splits a file's name around its last dot, after NullChecks confirms the file and its name.
 * extension passes '.' and an empty default to TextUtilsKt.substringAfterLast;
 * nameWithoutExtension calls substringBeforeLast$default with ".".
 */
package unnamed;

import java.io.File;

public abstract class FileUtilsKt2 extends FileBase {
   public static String extension(File file) {
      NullChecks.checkParameter(file, "<this>");
      String name = file.getName();
      NullChecks.checkExpression(name, "name");
      return TextUtilsKt.substringAfterLast(name, '.', "");
   }

   public static String nameWithoutExtension(File file) {
      NullChecks.checkParameter(file, "<this>");
      String name = file.getName();
      NullChecks.checkExpression(name, "name");
      return TextUtilsKt.substringBeforeLast$default(name, ".", null, 2, null);
   }
}
