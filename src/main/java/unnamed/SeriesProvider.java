/*
 * Supplies the item stored under a given short identifier.
 */
package unnamed;

public interface SeriesProvider
{

    public Item getItem(short id);
}
