/*
 * Tracks a fixed set of required keys and reports, just once, the moment all of them have been
 * marked completed.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class CompletionTracker {
    public boolean done = false;
    public final Set required = new HashSet();
    public final Set completed = new HashSet();
    
    public CompletionTracker(Object... objects) {
        for (Object arg : objects) {

            this.required.add(arg);
        }

    }

    /**
     * Synchronized so the add and the check act as one step. With required {a, b}, marking a gives
     * false, b gives true, and any later call gives false because done is set. With an empty
     * required set, the first call returns true.
     */
    public synchronized boolean markCompleted(Object categoryName) {
        if(done) {
            return false;
        } else {
            completed.add(categoryName);
            for(Object categoryName2 : required) {
                if(!completed.contains(categoryName2)) {
                    return false;
                }
            }
            done = true;
            return true;
        }
    }
}
