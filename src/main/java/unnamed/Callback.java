/*
 * Single-method callback that receives one result object of any type.
 */
package unnamed;

public interface Callback
{
    void onResult(final Object p0);
}
