/*
 * Records which access level a user has to an account; the nested Access enum converts each level
 * to a byte code and back through a lookup map that the constants fill as they are built.
 */
package cfh.trading.commons.model;

import java.util.HashMap;
import java.util.Map;

public class UserAccountAccess {
    private int userID;
    private int accountID;
    private Access access;

    @Override
	public String toString() {
        return "UserAccountAccess [userID=" + userID + ", accountID=" + accountID + ", access=" + access + "]";
    }
    
    public enum Access {
        READ ((byte)0),
        TRADE ((byte)1);
        
        private byte value;
        private static Map<Byte, Access> valueMap;
        
        /**
         * Created lazily because enum constructors run before the enum's own static initializers,
         * so a map assigned at declaration would not exist yet when the constants register.
         */
        private static synchronized Map<Byte, Access> getValueMap() {
            if(valueMap == null) {
                valueMap = new HashMap<Byte, Access>();
            }
            return valueMap;
        }

        private Access(byte value) {
            this.value = value;
            getValueMap().put(value, this);
        }
        
        public byte getValue() {
            return value;
        }
        
        /**
         * A byte with no constant, such as 2, returns null.
         */
        public static Access fromValue(byte key) {
            return getValueMap().get(key);
        }
    }
}
