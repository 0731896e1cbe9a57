/*
 * Contract for a data set exposing its rows and an index map.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface Dataset {
    List getRows();

    Map getIndex();
}
