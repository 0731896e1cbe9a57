/*
 * Callback receiving a single Duplicable item as its result.
 */
package unnamed;

public interface ResultCallback {

    void onResult(Duplicable item);
}
