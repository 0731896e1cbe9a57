/*
 * Declares a release method and a getSession accessor that returns a RequestBody.
 */
package unnamed;

public interface ResourceProvider {
  void release();

  RequestBody getSession();
}
