/*
 * Contract for objects set up by a single initialize call.
 */
package unnamed;

public interface Initializable {

    void initialize();
}
