/*
 * Keeps a key and the data split on literal '|' characters, escaped because split takes a regex;
 * split drops trailing empty fields.
 */
package unnamed;

public class PipeRecord
{
  public final String key;
  public final String[] parts;

  public PipeRecord(String key, String data)
  {
    this.key = key;
    parts = data.split("\\|");
  }

  public String getKey() {
    return key; }

  public String[] getParts() {
    return parts;
  }
}
