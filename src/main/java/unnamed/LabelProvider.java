/*
 * Declares one method that maps an integer index to a label.
 */
package unnamed;

public interface LabelProvider {
    String label(int index);
}
