/*
 * Trading permission states for an account; AccountData starts at ENABLED_FOR_TRADING.
 */
package com.veldefen.trade.api.account;

public enum AccountTradingRights {
    
    ENABLED_FOR_TRADING,
    DISABLED_UNTIL_EOD,
    DISABLED_UNTIL_MANUAL_INTERVENTION, 
    READ_ONLY_INVESTOR;
    
}
