/*
 * Tracks one table subscription. Each incoming event is routed by item number to a per-item state
 * created on first use, which merges the new field values with the last ones and hands the
 * listener the old and new rows. When snapshot is true, the per-item state also applies add,
 * update and delete commands to rows keyed by the first field. The itemStates list is guarded by
 * locking on itself and shared with unsubscribe. unsubscribe sets stopped so later events are
 * dropped, then reports the end of each known item and the unsubscription. Listener failures are
 * swallowed throughout.
 */
package unnamed;

import com.soldanor.ls_client.PushServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table type subscriptions
 */
public class TableSubscription implements Subscription4
{
    /**
     * Shared by all instances and reached from the inner state classes through getLogger.
     */
    public static Logger logger = Logger.getLogger("com.soldanor.ls_client.actions");

    // Field positions; always null.
    public final Map fieldPositions;

    // The subscription configuration.
    public final Subscription5 config;

    // True when items are handled with COMMAND logic.
    public final boolean snapshot;

    // A list of structures for each of the subscription items.
    public final ArrayList itemStates = new ArrayList();

    // Set once unsubscribed; later updates are discarded.
    public boolean stopped = false;

    // The listener of updates.
    public final SoldanorListener listener;

    /**
     * Constructor.
     *
     * @param config
     *                    the Subscription object with the specs of the subscription.
     * @param listener
     *                    The newly created Subscription will manage the events using
     *                    this listener.
     * @param snapshot
     *                    is true if items are handled with COMMAND logic
     */
    public TableSubscription(final Subscription5 config, final SoldanorListener listener,
                             final boolean snapshot) {
        // Keeps the object returned by clone rather than the caller's instance; the getters below
        // read this stored config.
        this.config = (Subscription5) config.clone();
        this.snapshot = snapshot;
        this.fieldPositions = null;

        this.listener = listener;
    }

    /**
     * Dispatches an update for an item.
     *
     * @param update
     * @param cursor
     *            the item reference
     * @param itemIndex
     *            the position of the item's state
     * @throws PushServerException
     */
    public void dispatchUpdate(final TradeEvent update, final int cursor, final int itemIndex) throws PushServerException {
        ItemState state;
        // The stopped check and slot creation share one lock with unsubscribe, so an event either
        // gets a state that unsubscribe will see or is dropped.
        synchronized (this.itemStates) {
            if (this.stopped) {
                // Already unsubscribed; the update is discarded.
                return;
            }

            // Pads the list with nulls up to the slot; with size 1 and itemIndex 3 it adds three
            // nulls, so set(3) is valid.
            while (itemStates.size() <= itemIndex) {
                itemStates.add(null);
            }

            state = (ItemState) this.itemStates.get(itemIndex);
            if (state == null) {
                // The snapshot flag picks command-keyed state; the state stores cursor, which is
                // the item number, not the zero-based slot.
                if (this.snapshot) {
                    state = this.new CommandItemState(cursor, null);
                } else {
                    state = this.new ItemState(cursor, null);
                }
                itemStates.set(itemIndex, state);
            }
        }

        // A flagged event ends the snapshot; otherwise a positive column value reports that many
        // lost updates; anything else carries field values.
        if (update.isFlagged()) {
            // end of snapshot
            state.snapshotPending = false;

            // Listener exceptions are discarded so a failing callback does not stop dispatch.
            try {
                this.listener.onEndOfSnapshot(cursor, null);
            } catch (Throwable t) {
            }

        } else if (update.getColumn() > 0) {
            // Lost-update notices are only accepted for an unfiltered configuration; for any other
            // configuration it throws instead of calling the listener.
            if (!this.config.isUnfiltered()) {
                throw new PushServerException(7);
            }

            logger.warning("Got notification of updates lost for item " + state);

            try {
                this.listener.onLostUpdates(cursor, null, update.getColumn());
            } catch (Throwable t) {
            }

        } else {
            String[] values;

            values = update.getValues();

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Got event for item " + state + " with values " + Arrays.toString(values));
            }

            // Read before update, because in MERGE mode update clears snapshotPending on the first
            // values.
            boolean wasSnapshot = state.snapshotPending;

            String[] oldValues = state.update(values);
            // Only CommandItemState returns null, for a DELETE of an unknown key, and the event is
            // then dropped without notifying anyone.
            if (oldValues == null) {
                return;
            }

            SnapshotEvent eventObj = new SnapshotEvent(state, oldValues, values, wasSnapshot);

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("Notifying event for item " + state + " with values " + eventObj);
            }

            try {
                // Delivers the item number, a null item name, and an event holding the old row,
                // the new values and whether the snapshot was still pending.
                this.listener.onUpdate(cursor, null, eventObj);
            } catch (Throwable t) {
            }
        }
    }

    // Methods to access immutable Subscription data.

    @Override
    public String getItemGroup() {
        return this.config.itemGroup;
    }

    @Override
    public String getFields() {
        return this.config.fieldSchema;
    }

    @Override
    public String getDataAdapter() {
        return this.config.dataAdapter;
    }

    @Override
    public String getMode() {
        return this.config.mode;
    }

    @Override
    public String getSelector() {
        return this.config.selector;
    }

    @Override
    public Integer getCommandPosition() {
        return this.config.commandPosition;
    }

    @Override
    public Integer getKeyPosition() {
        return this.config.keyPosition;
    }

    @Override
    public Integer getStart() {
        return this.config.start;
    }

    @Override
    public Integer getEnd() {
        return this.config.end;
    }

    @Override
    public Double getFrequency() {
        return this.config.frequency;
    }

    @Override
    public boolean isActive() {
        return this.config.snapshotRequested;
    }

    @Override
    public boolean isSubscribed() {
        return this.config.subscribed;
    }

    @Override
    public void unsubscribe() {
        ItemState[] oldStates;
        synchronized (this.itemStates) {
            // Copies the states and sets stopped under the lock, then calls the listener outside
            // it so the callbacks do not block dispatchUpdate.
            oldStates = (ItemState[]) this.itemStates.toArray(new ItemState[0]);
            this.stopped = true;
        }

        // notify the end of each item

        for (int i = 0; i < oldStates.length; i++) {
            ItemState state = oldStates[i];
            // Null entries are padding slots that no event reached; each real state reports its
            // item number and name.
            if (state != null) {
                this.notifyItemEnd(state.itemIndex, state.itemName);
            }
        }

        try {
            // Sent last, after every item end.
            this.listener.onUnsubscribed();
        } catch (Throwable t) {
        }
    }

    /**
     * Notifies end of tracking.
     *
     * @param key
     */
    public void notifyItemEnd(final int cursor, final String key) {
        try {
            this.listener.onItemEnd(cursor, key);
        } catch (Throwable t) {
        }
    }

    /**
     * Debug.
     */
    @Override
    public String toString() {
        // Builds text such as MERGE table [f ; g] from the mode, fields and item group.
        return getMode() + " table [" + getFields() + " ; " + getItemGroup() + "]";
    }

    /**
     * Last known values of one item; update turns each event into a full row and returns the
     * previous one.
     */
    public class ItemState {
        // The number of this item
        public final int itemIndex;
        // The name of this item, or null.
        public final String itemName;
        // True while the snapshot is still pending.
        public boolean snapshotPending;
        // The latest set of values for the item fields, with delta tracking.
        public String[] previousValues;

        public ItemState(final int cursor, final String key) {
            this.itemIndex = cursor;
            this.itemName = key;
            // Starts pending when the config requested a snapshot.
            this.snapshotPending = config.snapshotRequested;
        }

        /*
         * Handles an update: updating previousValues and returning old values if needed.
         */
        public String[] update(final String[] values) {
            if (this.previousValues == null) {
                // The first event sets the row width; later value arrays must be at least this
                // long, since the loop indexes values up to it.
                this.previousValues = new String[values.length];
            }

            String[] toReturn = this.previousValues;
            // A new array is allocated on each call, so the returned old array is not modified by
            // later calls of this method.
            this.previousValues = new String[toReturn.length];
            for (int i = 0; i < previousValues.length; i++) {
                String value = values[i];
                // Compared by reference, so only the UNCHANGED_VALUE constant keeps the old field;
                // old [a, b] with [UNCHANGED_VALUE, c] gives [a, c] and returns [a, b].
                if (value != TradeEvent.UNCHANGED_VALUE) {
                    previousValues[i] = value;
                } else {
                    previousValues[i] = toReturn[i];
                }
            }
            // In MERGE mode the first values end the snapshot; other modes wait for the flagged
            // end-of-snapshot event.
            if (this.snapshotPending && config.mode.equals("MERGE")) {
                this.snapshotPending = false;
            }

            return toReturn;
        }

        /**
         * Used in log text: the item name when set, otherwise its number.
         */
        public String toString() {
            if (this.itemName != null) {
                return this.itemName;
            } else {
                return Integer.toString(this.itemIndex);
            }
        }
    }

    /**
     * Command-logic state with the key in field 0 and the command in field 1, keeping the last
     * full row for each key in keyedRows.
     */
    public class CommandItemState extends ItemState {
        public final int commandIndex;
        public final int keyIndex;

        public HashMap keyedRows = new HashMap();

        public CommandItemState(final int cursor, final String key) {
            super(cursor, key);

            keyIndex = 0;
            commandIndex = 1;
        }

        /*
         * Handles an update: updating previousValues and returning old values if needed.
         */
        @Override
        public String[] update(final String[] values) {
            // The base call merges the event into previousValues first; its returned old row is
            // ignored because old values come from keyedRows.
            super.update(values);
            String key;
            // A key column outside the row makes every row share the null key, which HashMap
            // accepts.
            if (keyIndex < 0 || keyIndex >= this.previousValues.length) {
                getLogger().warning("key field not subscribed for item " + this
                        + " - null key forced for command logic");
                key = null;
            } else {
                key = previousValues[keyIndex];
            }

            Object command;
            if (commandIndex < 0 || commandIndex >= this.previousValues.length) {
                getLogger().warning("command field not subscribed for item " + this
                        + " - trying to add/update for command logic");
                command = null;
            } else if ((command = previousValues[commandIndex]) == null) {
                getLogger()
                        .warning("No value found for command field for item " + this + " - trying to add/update for command logic");
            } else {
                // Replaces the field text with the matching literal so the == tests below compare
                // by identity; any other command becomes null and is handled as add or update.
                if (command.equals("DELETE")) {
                    command = "DELETE";
                } else if (command.equals("ADD")) {
                    command = "ADD";
                } else if (command.equals("UPDATE")) {
                    command = "UPDATE";
                } else {
                    getLogger().warning("Invalid value for command field for item " + this
                            + " - trying to add/update for command logic");
                    command = null;
                }
            }

            // Previous full row for this key, or null if the key is new or was deleted.
            String[] oldStuff = (String[]) keyedRows.get(key);
            if (command == "DELETE") {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().finest(
                                       "Processing DELETE event in COMMAND logic for item " + this + " and key "
                                                    + key);
                }
                String[] toReturn;
                // A DELETE of an unknown key returns null, and dispatchUpdate then drops the
                // event.
                if (oldStuff == null) {
                    getLogger().warning(
                                        "Unexpected DELETE command for item " + this + " - discarding the command");
                    return null;
                } else {
                    keyedRows.remove(key);
                    toReturn = oldStuff;
                    // Rewrites the caller's values in place as the new row: key unchanged, command
                    // DELETE, other fields null; the removed row is returned as the old one.
                    for (int i = 0; i < this.previousValues.length; i++) {
                        if (i == keyIndex) {
                            values[i] = TradeEvent.UNCHANGED_VALUE;
                        } else if (i == commandIndex) {
                            values[i] = "DELETE";
                        } else {
                            values[i] = null;
                        }
                    }
                }
                return toReturn;
            } else {
                if (getLogger().isLoggable(Level.FINEST)) {
                    getLogger().finest(
                                       "Processing ADD/UPDATE event in COMMAND logic for item " + this
                                                    + " and key " + key);
                }
                String[] toReturn = null;
                // For a new key, the merged row with command ADD is written into values and
                // stored; the all-null array returned as old makes every field look new.
                if (oldStuff == null) {
                    if (command == "UPDATE") {
                        getLogger().warning(
                                            "Unexpected UPDATE command for item " + this
                                                         + " - command changed into ADD");
                    }
                    for (int i = 0; i < this.previousValues.length; i++) {
                        if (i == commandIndex) {
                            values[i] = "ADD";
                        } else {
                            values[i] = this.previousValues[i];
                        }
                    }
                    keyedRows.put(key, values);

                    toReturn = new String[this.previousValues.length];

                } else {
                    if (command == "ADD") {
                        getLogger().warning(
                                            "Unexpected ADD command for item " + this
                                                         + " - command changed into UPDATE");
                    }
                    // For a known key, values becomes a delta: stored [k, ADD, 10] and merged [k,
                    // UPDATE, 10] give [UNCHANGED, UPDATE, UNCHANGED].
                    for (int i = 0; i < this.previousValues.length; i++) {
                        if (i == keyIndex) {
                            values[i] = TradeEvent.UNCHANGED_VALUE;
                        } else if (i == commandIndex) {
                            // The command reads UPDATE only right after an ADD; later updates mark
                            // it unchanged.
                            values[i] = (oldStuff[i] == "ADD" ? "UPDATE" : TradeEvent.UNCHANGED_VALUE);
                        } else {
                            String val = previousValues[i];
                            if (val == null && oldStuff[i] == null) {
                                values[i] = TradeEvent.UNCHANGED_VALUE;
                            } else if (val != null && oldStuff[i] != null) {
                                if (val.equals(oldStuff[i])) {
                                    values[i] = TradeEvent.UNCHANGED_VALUE;
                                } else {
                                    values[i] = this.previousValues[i];
                                }
                            } else {
                                // can't tell if unchanged or not, send value
                                values[i] = val;
                            }
                        }
                    }

                    // For ADD or no command, the stored row is a fresh copy with command UPDATE.
                    // For UPDATE, previousValues itself is stored, and the next merge replaces it
                    // with a new array rather than changing it.
                    if (command != "UPDATE") {
                        // let's build a complete value now
                        String[] completeRow = new String[this.previousValues.length];
                        for (int i = 0; i < this.previousValues.length; i++) {
                            if (i == commandIndex) {
                                completeRow[i] = "UPDATE";
                            } else {
                                completeRow[i] = this.previousValues[i];
                            }
                        }
                        keyedRows.put(key, completeRow);
                    } else {
                        keyedRows.put(key, this.previousValues);
                    }

                    toReturn = oldStuff;

                }
                return toReturn;
            }
        }

    }
    @Override
    public void addListener(TradeEvent r) throws PushServerException {
        // Item numbers count from 1: number 1 fills slot 0 and the number itself is passed on as
        // cursor, so an item number must be at least 1.
        int itemIndex = r.getItemNumber();
        dispatchUpdate(r, itemIndex, itemIndex - 1);
    }

    /**
     * Static access for the log calls in the inner state classes.
     */
    public static Logger getLogger() {
        return logger;
    }

}
