/*
 * Contract for a flag that can be reset and read as a boxed Boolean, so a read may give null.
 */
package unnamed;

public interface ResettableFlag {

    void reset();

    Boolean getFlag();

}
