/*
 * Tests IndexedItemList, a list that also indexes each item by a key taken from it, here the text
 * before the colon. Every case checks both the position of the items and the key-to-index lookups.
 * Inserts, replacements, removals and moves all shift positions, and the index has to follow them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class IndexedItemListTest {

    /** Items are strings "key:value"; the key is the part before the colon. */
    private static IndexedItemList newList() {
        // split(":")[0] returns the whole string when there is no colon.
        return new IndexedItemList(new Transformer2() {
            @Override
            public Object apply(Object input) {
                return ((String) input).split(":")[0];
            }
        });
    }

    @Test
    public void addAllReplacesExistingKeysInPlace() {
        IndexedItemList list = newList();
        list.add("A:1");
        list.add("B:1");
        // Trace: [A:1, B:1] gets C:1 inserted at 1, giving [A:1, C:1, B:1]. A:2 shares key A, so
        // it overwrites slot 0 instead of being inserted.
        list.addAll(1, Arrays.asList("C:1", "A:2"));

        assertEquals(3, list.getSize());
        assertEquals("A:2", list.getItem(0));
        assertEquals("C:1", list.get(1));
        assertEquals("B:1", list.getItem(2));
        // The insert pushed B from 1 to 2, and the index follows.
        assertEquals(Integer.valueOf(2), list.findIndex("B"));
    }

    @Test
    public void replaceItemPutsTheNewItemInTheOldSlot() {
        IndexedItemList list = newList();
        list.add("A:1");
        list.add("B:1");
        // The new item comes first and the old item second.
        list.replaceItem("X:1", "A:1");

        assertEquals("X:1", list.getItem(0));
        assertEquals(Integer.valueOf(0), list.findIndex("X"));
        assertNull(list.findIndex("A"));
        assertEquals("B:1", list.getByKey("B"));
    }

    @Test
    public void removingAnItemReindexesTheRest() {
        IndexedItemList list = newList();
        list.add("A:1");
        list.add("B:1");
        list.add("C:1");
        // Removal goes by key, so the value after the colon does not need to match.
        list.onRemove("A:9");

        assertEquals(2, list.getSize());
        assertEquals(Integer.valueOf(0), list.findIndex("B"));
        // indexOfKey takes an item, not a key, and derives the key itself.
        assertEquals(Integer.valueOf(1), list.indexOfKey("C:5"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void removingAnUnknownKeyFails() {
        IndexedItemList list = newList();
        list.add("A:1");
        list.onRemove("Z:1");
    }

    @Test
    public void movedItemsAreFoundAtTheirNewPositions() {
        IndexedItemList list = newList();
        list.add("A:1");
        list.add("B:1");
        list.add("C:1");
        // Moving A from 0 to 2 gives [B, C, A], and removing A then leaves C at 1.
        list.move(0, 2);
        list.onRemove("A:9");

        assertEquals(Arrays.asList("B:1", "C:1"), Arrays.asList(list.getItem(0), list.getItem(1)));
        assertEquals(Integer.valueOf(1), list.findIndex("C"));
    }
}
