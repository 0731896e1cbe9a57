/*
 * Lets callers tell an unset slot from a stored zero, with per-slot getters returning fixed
 * fallbacks when unset and a merge that copies only set slots.
 */
package unnamed;

import java.util.Arrays;

/**
 * Ten int slots; a bit in the presence mask marks each slot that has been set.
 */
public final class SparseSlots {
    public final int[] values = new int[10];
    public int presenceMask;

    public void clear() {
        presenceMask = 0;
        Arrays.fill(values, 0);
    }

    public int get(int slot) {
        // Reads the raw array regardless of the mask, so an unset slot reads 0.
        return values[slot];
    }

    public int getSlot1() {
        // Unset returns -1 here and 0xFFFF in getSlot7.
        if ((presenceMask & (1 << 1)) == 0) return -1;
        return values[1];
    }

    public int getSlot7() {
        if ((presenceMask & (1 << 7)) == 0) return 0xFFFF;
        return values[7];
    }

    public int getSlot4OrDefault(int defaultValue) {
        if ((presenceMask & (1 << 4)) == 0) return defaultValue;
        return values[4];
    }
    public int getSlot5OrDefault(int defaultValue) {
        if ((presenceMask & (1 << 5)) == 0) return defaultValue;
        return values[5];
    }

    public boolean hasSlot(int slot) {
        return (presenceMask & (1 << slot)) != 0;
    }

    /**
     * Only slots set in the source overwrite this one; others keep their values and presence bits.
     */
    public void mergeFrom(SparseSlots slots) {
        for (int i = 0; i < 10; i++) {
            if (slots.hasSlot(i)) {
                set(i, slots.get(i));
            }
        }
    }

    public SparseSlots set(int slot, int value) {
        // Out-of-range slots are ignored silently and the instance is still returned for chaining.
        if (slot < 0 || slot >= values.length) return this;
        presenceMask |= 1 << slot;
        values[slot] = value;
        return this;
    }

    public int count() {
        return Integer.bitCount(presenceMask);
    }
}
