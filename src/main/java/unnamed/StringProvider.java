/*
 * Looks up text by name and formats a string with arguments.
 */
package unnamed;

public interface StringProvider {
  String getText(String name);

  String getFormatted(String str, Object... args);
}
