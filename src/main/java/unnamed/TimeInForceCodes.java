/*
 * Two-way mapping between integer codes 1 to 6 and OrderTimeInForceType values, filled by a static
 * initializer. fromCode returns null for any unmapped code. toCode scans the entries and returns
 * -1 when the type is absent. If the enum does not have exactly six values, a warning is logged,
 * but the mapping is unchanged.
 */
package unnamed;

import android.util.Log;

import com.veldefen.trade.commons.order.OrderTimeInForceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class TimeInForceCodes {

    /**
     * Public and mutable; populateTypes clears and refills it, undoing any outside changes.
     */
    public static Map typesByCode = new HashMap();

    static {
        populateTypes();
    }

    public static OrderTimeInForceType fromCode(final int code) {
        return (OrderTimeInForceType) typesByCode.get(code);
    }

    public static void populateTypes() {
        if (OrderTimeInForceType.values().length != 6) { // This means TiF types have changed
            Log.w(TimeInForceCodes.class.getSimpleName(), "!!!!!!!!!!!!!!\tOrderTimeInForceType size changed\t!!!!!!!!!!!!!!!");
        }

        // Clearing first makes repeated calls leave exactly these six pairs.
        typesByCode.clear();

        typesByCode.put(1, OrderTimeInForceType.DAY);
        typesByCode.put(2, OrderTimeInForceType.FOK);
        typesByCode.put(3, OrderTimeInForceType.GTC);
        typesByCode.put(4, OrderTimeInForceType.GTD);
        typesByCode.put(5, OrderTimeInForceType.IOC);
        typesByCode.put(6, OrderTimeInForceType.GTT);
    }

    /**
     * Linear scan over the map; GTD gives 4, and a null type matches no entry and gives -1.
     */
    public static int toCode(OrderTimeInForceType type) {
        Iterator it = typesByCode.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((OrderTimeInForceType) entry.getValue()).equals(type)) {
                return (Integer) entry.getKey();
            }
        }
        return -1;
    }
}
