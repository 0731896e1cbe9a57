/*
 * Tracks one subscribed table: keeps per-item state, merges each incoming UpdateEvent into that
 * item's last values and hands an ItemUpdateInfo to an ItemEventListener. In command mode, item
 * state is the subclass a, which keeps one row per key value and rewrites each update as an ADD,
 * UPDATE or DELETE for that row. The item list f is guarded by synchronizing on f. Closing through
 * b() sets g under that lock, so p drops updates that arrive afterwards, then reports each created
 * item and the table as closed. Listener callbacks run outside the lock, and any Throwable they
 * throw is caught and dropped.
 */
package com.soldanor.ls_client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.ItemEventListener;
import unnamed.ItemUpdateInfo;
import unnamed.ManagedTable;
import unnamed.NamedTableSpec;
import unnamed.TableSpec;
import unnamed.UpdateEvent;

public class FullTableManager implements ManagedTable {

    public static Logger h = Logger.getLogger("com.soldanor.ls_client.actions");

    /**
     * Keeps the last known field values of a single item.
     */
    public class b {

        /**
         * The item index exactly as given to p, taken from the event.
         */
        public final int a;
        /**
         * The item name from the named spec, or null when the spec has no names.
         */
        public final String b;
        /**
         * The last merged values; null until the first update arrives.
         */
        public String[] d;
        /**
         * True while the item's snapshot is being received. It starts from the spec's snapshot
         * flag and is cleared by an end-of-snapshot event or, in MERGE mode, by the first update.
         */
        public boolean c;

        public b(int itemIndex, String itemName) {
            this.a = itemIndex;
            this.b = itemName;
            this.c = FullTableManager.l(FullTableManager.this).snapshot;
        }

        /**
         * Merges the update into the stored values and returns the previous values.
         */
        public String[] a(String[] updates) {
            // The first update sets the stored length. The loop runs over the stored length, so a
            // later updates array must be at least as long.
            if (this.d == null) {
                this.d = new String[updates.length];
            }
            String[] oldValues = this.d;
            // A fresh array is built each time, so the returned previous values are never altered
            // afterwards.
            this.d = new String[oldValues.length];
            int size = this.d.length;
            for (int i = 0; i < size; i++) {
                // UNCHANGED is matched by reference. For example, stored [1, 2] with updates
                // [UNCHANGED, 5] becomes [1, 5] and returns [1, 2]; on the first update the
                // returned array holds only nulls.
                if (updates[i] != UpdateEvent.UNCHANGED)
                    this.d[i] = updates[i];
                else
                    this.d[i] = oldValues[i];
            }
            if (this.c && FullTableManager.l(FullTableManager.this).mode.equals("MERGE"))
                this.c = false;
            return oldValues;
        }
        
        @Override
        public String toString() {
            // Uses the name when there is one, else the index.
            return b != null ? b : Integer.toString(a);
        }
        
    }

    /**
     * Item state that applies the COMMAND logic, keeping one row of values per key.
     */
    public class a extends b {

        /**
         * Maps each key value, possibly null (HashMap allows a null key), to the row last stored
         * for that key.
         */
        public HashMap h = new HashMap();

        public final int g;
        public final int f;

        /**
         * With field names, the key and command positions come from the "key" and "command"
         * entries of the name map, or -1 when absent. Without names they are fixed at 0 and 1.
         */
        public a(int itemIndex, String itemName) {
            super(itemIndex, itemName);
            if (FullTableManager.k(FullTableManager.this) != null) {
                Integer keyIndex = (Integer) (FullTableManager.m(FullTableManager.this).get("key"));
                Integer commandIndex = (Integer) (FullTableManager.m(FullTableManager.this).get("command"));
                this.f = (keyIndex != null ? keyIndex.intValue() : -1);
                this.g = (commandIndex != null ? commandIndex.intValue() : -1);
            } else {
                this.f = 0;
                this.g = 1;
            }
        }

        @Override
        public String[] a(String[] updates) {
            // Merges first, so d holds complete current values with UNCHANGED already resolved.
            super.a(updates);

            String key;
            // When the key position is out of range, every row falls under the single null key.
            if (f >= 0 && f < d.length) {
                key = d[f];
            } else {
                key = null;
                FullTableManager.n().warning("key field not subscribed for item " + this + " - null key forced for command logic");
            }
            String cmd;
            if (g >= 0 && g < d.length) {
                String tmpCmd = d[g];
                if (tmpCmd == null) {
                    cmd = null;
                    FullTableManager.n().warning("No value found for command field for item " + this + " - trying to add/update for command logic");
                } else if (tmpCmd.equals("DELETE")) {
                    // cmd is set to string literals so the identity tests below (cmd == "DELETE"
                    // and the others) match. An unknown or null command never matches them and is
                    // handled as an add or update.
                    cmd = "DELETE";
                } else if (tmpCmd.equals("ADD")) {
                    cmd = "ADD";
                } else if (tmpCmd.equals("UPDATE")) {
                    cmd = "UPDATE";
                } else {
                    cmd = tmpCmd;
                    FullTableManager.n().warning("Invalid value for command field for item " + this + " - trying to add/update for command logic");
                }
            } else {
                cmd = null;
                FullTableManager.n().warning("command field not subscribed for item " + this + " - trying to add/update for command logic");
            }
            String[] prevValues = (String[]) h.get(key);
            if (cmd == "DELETE") {
                if (FullTableManager.n().isLoggable(Level.FINEST)) {
                    FullTableManager.n().finest("Processing DELETE event in COMMAND logic for item " + this + " and key " + key);
                }

                // Returning null makes p discard the event without calling the listener.
                if (prevValues == null) {
                    FullTableManager.n().warning("Unexpected DELETE command for item " + this + " - discarding the command");
                    return null;
                }

                h.remove(key);
                
                // Rewrites updates in place: the key stays UNCHANGED, the command becomes DELETE,
                // and every other field becomes null. The removed row is returned as the previous
                // values.
                for (int i = 0; i < d.length; i++) {
                    if (i == f) {
                        updates[i] = UpdateEvent.UNCHANGED;
                    } else if (i == g) {
                        updates[i] = "DELETE";
                    } else {
                        updates[i] = null;
                    }
                }
                return prevValues;
            } else {
                if (FullTableManager.n().isLoggable(Level.FINEST)) {
                    FullTableManager.n().finest("Processing ADD/UPDATE event in COMMAND logic for item " + this + " and key " + key);
                }

                // The first row for a key is always reported as ADD, whatever the incoming
                // command. The rewritten updates array itself is stored as the row, and an
                // all-null array is returned as the previous values.
                if (prevValues == null) {
                    if (cmd == "UPDATE")
                        FullTableManager.n().warning("Unexpected UPDATE command for item " + this + " - command changed into ADD");
                    for (int i = 0; i < d.length; i++) {
                        if (i == g) {
                            updates[i] = "ADD";
                        } else {
                            updates[i] = d[i];
                        }
                    }
                    
                    h.put(key, updates);
                    
                    return new String[d.length];
                } else {                    
                    if (cmd == "ADD") {
                        FullTableManager.n().warning("Unexpected ADD command for item " + this + " - command changed into UPDATE");
                    }
                    // Diffs against the stored row. For example, row [k, ADD, 10] and incoming [k,
                    // UPDATE, 12] give updates [UNCHANGED, UPDATE, 12]. A row whose command is not
                    // the "ADD" literal gets command UNCHANGED.
                    for (int i = 0; i < d.length; i++) {
                        if (i == f) {
                            updates[i] = UpdateEvent.UNCHANGED;
                        } else if (i == g) {
                            updates[i] = prevValues[i] == "ADD" ? "UPDATE" : UpdateEvent.UNCHANGED;
                        } else {
                            // A change from null to a value, or from a value to null, sends the
                            // new value; null to null counts as unchanged.
                            if (d[i] == null && prevValues[i] == null) {
                                updates[i] = UpdateEvent.UNCHANGED;
                            } else if (d[i] == null || prevValues[i] == null) {
                                updates[i] = d[i];
                            } else {
                                if (d[i].equals(prevValues[i])) {
                                    updates[i] = UpdateEvent.UNCHANGED;
                                } else {
                                    updates[i] = d[i];
                                }
                            }
                        }
                    }
                    // For an ADD or an unrecognised command, a copy is stored with its command set
                    // to "UPDATE", so the next event on this key is not reported as a fresh ADD.
                    if (cmd != "UPDATE") {
                        String[] mergedValues = new String[d.length];
                        for (int i = 0; i < d.length; i++) {
                            if (i == g) {
                                mergedValues[i] = "UPDATE";
                            } else {
                                mergedValues[i] = d[i];
                            }
                        }
                        
                        h.put(key, mergedValues);
                        
                        return prevValues;
                    } else {
                        // Storing d directly keeps its values safe from later updates, because
                        // each call to the base method replaces d with a new array.
                        h.put(key, d);

                        return prevValues;
                    }
                }
            }
        }
    }
    /**
     * A clone of the spec passed to the constructor; every getter reads from it.
     */
    public final TableSpec a;
    /**
     * The same object as a, cast, when the spec is named; otherwise null, and p then skips the
     * name and field-count checks.
     */
    public final NamedTableSpec b;
    /**
     * Maps each field name to its position, or is null without names.
     */
    public final Map e;
    public final ItemEventListener c;
    /**
     * When true, new item state is created as a (keyed command rows) instead of b.
     */
    public final boolean d;
    /**
     * Per-item state indexed by item index minus one, with null slots for items not seen yet. It
     * is also the lock object.
     */
    public final ArrayList f = new ArrayList();
    /**
     * The closed flag, written under the lock on f and checked by p before it creates or uses any
     * state.
     */
    public boolean g = false;

    public FullTableManager(TableSpec sub, ItemEventListener list, boolean commandMode) {
        a = (TableSpec) sub.clone();
        this.d = commandMode;
        if (sub instanceof NamedTableSpec) {
            b = (NamedTableSpec) a;
            // maps each field name to its position
            e = new HashMap() {

                {
                    for (int i = 0; i < FullTableManager.k(FullTableManager.this).fieldNames.length; i++) {
                        put(FullTableManager.k(FullTableManager.this).fieldNames[i], new Integer(i));
                    }
                }
            };
        } else {
            b = null;
            e = null;
        }
        c = list;
    }

    /**
     * Static accessors that let the inner classes reach the outer instance's private fields.
     */
    public static NamedTableSpec k(FullTableManager manager) {
        return manager.b;
    }

    public static Map m(FullTableManager manager) {
        return manager.e;
    }

    public static Logger n() {
        return h;
    }
    
    public static TableSpec l(FullTableManager manager) {
        return manager.a;
    }

    /**
     * The getters from here on return the cloned spec's fields unchanged.
     */
    @Override
    public Double a() {
        return a.maxFrequency;
    }

    /**
     * Copies the state list and sets the closed flag under the lock, then calls the listener
     * outside it. Empty slots are skipped, so only items that got an update are reported closed.
     */
    @Override
    public void b() {
        b[] snapshot;
        synchronized (f) {
            snapshot = (b[]) (f.toArray(new b[0]));
            g = true;
        }
        for (int i = 0; i < snapshot.length; i++) {
            if (snapshot[i] != null) {
                o(snapshot[i].a, snapshot[i].b);
            }
        }
        try {
            c.onClose();
        } catch (Throwable t) {
        }
    }

    @Override
    public void c(UpdateEvent evt) throws PushServerException {
        int itemIndex;
        itemIndex = evt.getItemIndex();
        p(evt, itemIndex, itemIndex - 1);
    }

    @Override
    public String d() {
        return a.dataAdapter;
    }

    @Override
    public Integer e() {
        return a.bufferSize;
    }

    @Override
    public String f() {
        return a.schema;
    }

    @Override
    public String g() {
        return a.group;
    }

    @Override
    public Integer getEnd() {
        return a.end;
    }

    @Override
    public String getMode() {
        return a.mode;
    }

    @Override
    public String getSelector() {
        return a.selector;
    }

    @Override
    public Integer getStart() {
        return a.start;
    }

    @Override
    public boolean h() {
        return a.snapshot;
    }

    @Override
    public boolean i() {
        return a.unfiltered;
    }

    @Override
    public Integer j() {
        return a.snapshotLength;
    }

    /**
     * Forwards to the listener; anything it throws is dropped.
     */
    public void o(int itemIndex, String itemName) {
        try {
            c.onItemClosed(itemIndex, itemName);
        } catch (Throwable t) {
        }
    }

    /**
     * With named items, an out-of-range slot throws PushServerException(2) before any state is
     * touched.
     */
    public void p(UpdateEvent upd, int itemIndex, int stateIndex) throws PushServerException {
        String itemName = null;
        if (b != null) {
            if (stateIndex < 0 || stateIndex >= b.itemNames.length) {
                throw new PushServerException(2);
            }
            itemName = b.itemNames[stateIndex];
        }
        b is;
        synchronized (f) {
            if (g) {
                return;
            }
            // Pads the list with nulls up to the slot: slot 4 on an empty list adds five nulls.
            while (f.size() <= stateIndex) {
                f.add(null);
            }
            is = (b) f.get(stateIndex);
            if (is == null) {
                if (d) {
                    is = new a(itemIndex, itemName);
                } else {
                    is = new b(itemIndex, itemName);
                }
                f.set(stateIndex, is);
            }
        }
        // End-of-snapshot and lost-update events never reach the merge, so they leave the stored
        // values unchanged.
        if (upd.isEndOfSnapshot()) {
            is.c = false;
            try {
                c.onSnapshotEnd(itemIndex, itemName);
            } catch (Throwable t) {
            }
        } else if (upd.getLostUpdates() > 0) {
            // Lost updates throw PushServerException(7) unless the spec allows them.
            if (!a.allowsLostUpdates()) {
                throw new PushServerException(7);
            }
            h.warning("Got notification of updates lost for item " + is);
            try {
                c.onLostUpdates(itemIndex, itemName, upd.getLostUpdates());
            } catch (Throwable t) {
            }
        } else {
            if (b != null) {
                // Under a named spec each update must carry exactly one value per field name, or
                // PushServerException(3) is thrown.
                if (upd.getValueCount() != b.fieldNames.length) {
                    throw new PushServerException(3);
                }
            }
            String[] values = upd.getValues();
            if (h.isLoggable(Level.FINEST)) {
                h.finest("Got event for item " + is + " with values " + Arrays.toString(values));
            }
            // The snapshot flag is read before merging, because in MERGE mode the merge clears it.
            boolean wasSnapshot = is.c;
            String[] lastValues = is.a(values);
            if (lastValues == null) {
                return;
            }
            ItemUpdateInfo event = new ItemUpdateInfo(is, lastValues, values, wasSnapshot);
            if (h.isLoggable(Level.FINEST)) {
                h.finest("Notifying event for item " + is + " with values " + event);
            }
            try {
                c.onUpdate(itemIndex, itemName, event);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public String toString() {
        // Shows the mode, the group and the schema.
        return getMode() + " table [" + g() + " ; " + f() + "]";
    }
}
