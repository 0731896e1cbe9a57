/*
 * Subclasses supply transform and collectFrom, which walks the sequence's iterator with a context;
 * collect drops the walk's own result unless it is the suspension marker.
 */
package unnamed;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public abstract class AbstractCollector {

    // Passes the suspension marker through, otherwise completes with Unit
    public final Object collect(Sequence iterable, Context2 context) {
        Object result = this.collectFrom(iterable.iterator(), context);
        return result == CoroutineMarkers.suspended() ? result : UnitSingleton.INSTANCE;
    }

    public abstract Object transform(Object value, Context2 context);

    public abstract Object collectFrom(Iterator iterator, Context2 context);
}
