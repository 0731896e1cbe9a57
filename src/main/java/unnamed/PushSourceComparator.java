/*
 * Orders push sources by ascending priority, so priority 1 sorts before 5 and equal priorities
 * compare as 0; both arguments to compare must be PushSource instances.
 */
package unnamed;

import com.veldefen.swsapi.PushSource;

import java.util.Comparator;

public class PushSourceComparator implements Comparator {
    public int compareSources(PushSource pushSource, PushSource pushSource2) {
        if (pushSource.getPriority() < pushSource2.getPriority()) {
            return -1;
        }
        return pushSource.getPriority() > pushSource2.getPriority() ? 1 : 0;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareSources((PushSource) obj, (PushSource) obj2);
    }
}
