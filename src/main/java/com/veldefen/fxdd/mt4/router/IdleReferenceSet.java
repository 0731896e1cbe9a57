/*
 * HashSet of holder objects that records when it last became empty through remove(Object), so
 * callers can ask whether it has stayed idle since a given time.
 */
package com.veldefen.fxdd.mt4.router;

import java.util.HashSet;

public class IdleReferenceSet extends HashSet<Object> {

    /**
     * Long.MAX_VALUE means not idle. With that value isIdleSince is false for any moment,
     * including for a new set that was never used.
     */
    private volatile long idleMomment = Long.MAX_VALUE;

    public boolean isIdleSince(long moment) {
        return isEmpty() && (idleMomment < moment);
    }

    @Override
    public boolean add(Object holder) {
        System.out.println("Adding holder " + holder);
        // Any add, even of a duplicate, clears the idle timestamp.
        idleMomment = Long.MAX_VALUE;
        return super.add(holder);
    }

    @Override
    public boolean remove(Object holder) {
        System.out.println("Removing holder " + holder);
        if (!super.remove(holder)) {
            return false;
        }
        // Only a removal that actually empties the set records the time. Other ways of emptying
        // the set leave the timestamp unchanged.
        if (isEmpty()) {
            idleMomment = System.currentTimeMillis();
        }
        return true;
    }

}
