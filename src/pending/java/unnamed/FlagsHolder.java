/*
 * A final class whose only member is a constructor taking two flags and an Options value.
 */
package unnamed;

public final class FlagsHolder {
  public FlagsHolder(final boolean write, final boolean read, final Options options) {
  }
}
