/*
 * Callback that receives a Quote2 result through onResult.
 */
package unnamed;

public interface ResultListener {
  void onResult(Quote2 result);
}
