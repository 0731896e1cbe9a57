/*
 * Listener for changes to one series, index selection and bulk item updates with an int argument.
 */
package unnamed;

import java.util.List;

public interface SeriesListener extends BaseListener
{
    void onSeriesChanged(final TaggedItem p0, final boolean p1, final int p2);
    
    void onIndexSelected(final int p0);
    
    void onItemsUpdated(final List<TaggedItem> p0, final int p1);
}
