/*
 * Builds its items by pairing the int array at key 2 with the object array at key 3, index by
 * index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PriceLadder {

    public List items = new ArrayList();

    public int type;

    public PriceLadder(int type, MapObject data) {

        this.type = type;

        int[] priceItem = data.getInts(2, null);

        MapObject[] PriceLadderItem = null;
        PriceLadderItem = data.getObjects(3, null);
        // If either array is missing, items stays empty and only type is set.
        if ((priceItem == null) || (PriceLadderItem == null)) {

            return;
        }

        for (int i = 0; i < priceItem.length; i++) {

            items.add(TemplateChangeEvent.create(priceItem[i], PriceLadderItem[i]));
        }
    }

    public List getItems() {

        return items;
    }
}
