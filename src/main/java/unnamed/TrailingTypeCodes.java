package unnamed;

import com.veldefen.trade.commons.order.TrailingType;

/**
 * The numbers under which trailing modes are stored in the order settings files: the mode's
 * position in TrailingType (NONE 0, DYNAMIC 1, FIXED 2). Settings without a mode are stored as
 * NONE.
 */
public final class TrailingTypeCodes {

    private TrailingTypeCodes() {
    }

    public static int toCode(TrailingType type) {
        return type == null ? TrailingType.NONE.ordinal() : type.ordinal();
    }

    public static TrailingType fromCode(int code) {
        return TrailingType.values()[code];
    }
}
