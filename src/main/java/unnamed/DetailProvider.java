/*
 * A PeProvider that can also hand out an AccountRecord through getDetails.
 */
package unnamed;

public interface DetailProvider extends PeProvider {
  AccountRecord getDetails();
}
