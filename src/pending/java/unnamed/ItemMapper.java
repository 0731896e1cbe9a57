/*
 * Single factory method building a pa1 from the given ic1.
 */
package unnamed;

public interface ItemMapper {

    pa1 create(ic1 multiFactory);
}
