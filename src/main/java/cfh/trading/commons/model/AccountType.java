/*
 * Account type constants, each bound to a numeric id that is registered in a shared id-to-type map
 * as the constant is built.
 */
package cfh.trading.commons.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of account types.
 */
public enum AccountType {

    
    UNKNOWN_TYPE(-1),TRADING_ACCOUNT_TYPE(0), COMMISSION_ACCOUNT_TYPE(1), ROLLOVER_ACCOUNT_TYPE(2), CASH_ACCOUNT_TYPE(3), CONVERSION_ACCOUNT_TYPE(4), FUNDING_ACCOUNT_TYPE(5), MI_TRADING_ACCOUNT_TYPE(
            6), FM_TRADING_ACCOUNT_TYPE(7), DEPOSIT_ACCOUNT(9), REVERSE_GIVEUP_ACCOUNT_TYPE(14), RETAIL_TRADING_ACCOUNT_TYPE(
            16);

    private int accountTypeID;

    public static Map idMap;

    /**
     * Private enum constructor.
     * 
     * @param accountTypeID
     */
    private AccountType(int accountTypeID) {
        this.accountTypeID = accountTypeID;
        // The constructor goes through getIdMap, which creates the map on first use, because the
        // constants are built before other static fields are initialized; an initializer on idMap
        // would run afterwards and replace the filled map.
        getIdMap().put(accountTypeID, this);
    }

    public synchronized static Map getIdMap() {
        if (idMap == null)
            idMap = new HashMap();
        return AccountType.idMap;

    }

    public int getAccountTypeID() {
        return accountTypeID;
    }

}
