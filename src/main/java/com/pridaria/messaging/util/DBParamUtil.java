/*
 * Applies one name/value setting to a TradingSessionStatus, matching names ignoring case.
 * MARKET_OPEN and SYSTEM_TYPE are translated into session status and mode constants.
 * MARKET_CLS_MSG becomes the status text. The time-zone pair sets the server time-zone name once
 * both are known, and most other recognised names are stored unchanged as Parameter entries. The
 * boolean result tells the caller whether the name was applied.
 */
package com.pridaria.messaging.util;

import com.pridaria.fix.Parameter;
import com.pridaria.fix.TradSesModeFactory;
import com.pridaria.fix.TradSesStatusFactory;
import com.pridaria.fix.pretrade.TradingSessionStatus;

public class DBParamUtil {

    /**
     * Returns true for a recognised name, and false for an unknown one and for NON_CHANGED_VALUE,
     * even when that value was stored; unknown names leave pTStatus untouched.
     */
    public static boolean fill(TradingSessionStatus pTStatus,String pName,String pValue) {
        boolean rc = true;
        if ("MARKET_OPEN".equalsIgnoreCase(pName)) {
            // Y and N compare ignoring case; any other value, null included, gives UNKNOWN.
            if ("Y".equalsIgnoreCase(pValue))
                pTStatus.setTradSesStatus(TradSesStatusFactory.OPEN);
            else if ("N".equalsIgnoreCase(pValue))
                pTStatus.setTradSesStatus(TradSesStatusFactory.CLOSED);
            else pTStatus.setTradSesStatus(TradSesStatusFactory.UNKNOWN);

        }
        else if ("NON_CHANGED_VALUE".equalsIgnoreCase(pName)) {
            // Only the inner TradingSessionStatus subtype accepts this value; for other status
            // objects it is dropped.
            if (pTStatus instanceof com.pridaria.fix.pretrade.inner.TradingSessionStatus) {
                ((com.pridaria.fix.pretrade.inner.TradingSessionStatus)pTStatus).setNonChangedValue(pValue);
                pTStatus.setParameter(new Parameter(pName,pValue));
            }
            rc = false;
        }
        else if ("BASE_TIME_ZONE".equalsIgnoreCase(pName)) {
            // The time-zone name is set by whichever of BASE_TIME_ZONE and SERVER_TIME_UTC arrives
            // second. If SERVER_TIME_UTC is already stored, this call sets the name to pValue;
            // otherwise the SERVER_TIME_UTC branch sets it later from the stored BASE_TIME_ZONE.
            pTStatus.setParameter(new Parameter(pName,pValue));
            if (pTStatus.getParameterValue("SERVER_TIME_UTC") != null)
                pTStatus.setFXCMServerTimeZoneName(pValue);
        }
        else if ("SERVER_TIME_UTC".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
            // Reads back the stored BASE_TIME_ZONE, so the zone name is set here only if that
            // parameter came first.
            String value = pTStatus.getParameterValue("BASE_TIME_ZONE");
            if (value != null)
                pTStatus.setFXCMServerTimeZoneName(value);
        }
        else if ("SYSTEM_TYPE".equalsIgnoreCase(pName)) {
            // DEMO maps to SIMULATED and REAL to PRODUCTION, ignoring case; any other value, null
            // included, falls to TESTING.
            if ("DEMO".equalsIgnoreCase(pValue))
                pTStatus.setTradSesMode(TradSesModeFactory.SIMULATED);
            else if ("REAL".equalsIgnoreCase(pValue))
                pTStatus.setTradSesMode(TradSesModeFactory.PRODUCTION);
            else pTStatus.setTradSesMode(TradSesModeFactory.TESTING);
        }
        else if ("IS_EXTERNAL_FEED".equalsIgnoreCase(pName)) {
            // Most branches from here store the pair unchanged as a Parameter, keyed by pName as
            // the caller spelled it, since matching ignores case.
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("CROSS_CURRENCY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("REPORTS_URL".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("SupportMDHistoryRequest".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("SupportOffersFilter".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("SupportBatchRequest".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("SINLGESESSN".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("SAFE_PNL".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("PRICE_STREAM_NAME".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("MAX_QUANTITY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("MINIMAL_FRACTION".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("TRAILING_STOP_MIN".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("TRAILING_STOP_MAX".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("BASE_CRNCY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("BASE_CRNCY_SYMBOL".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("CALC_HIGH_BY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("CALC_LOW_BY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("BASE_CRNCY_PRECISION".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("BASE_UNIT_SIZE".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("COND_DIST_ENTRY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("COND_DIST".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("FRACTION_SIZE".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("MARKET_CLS_MSG".equalsIgnoreCase(pName)) {
            // The market-closed message goes to the status text, not to a Parameter.
            pTStatus.setText(pValue);
        }
        else if ("END_TRADING_DAY".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("UNLIMITED_CCY_SUBSCRIPTION".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("FORCE_PASSWORD_CHANGE".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("TRAILING_STOP_DYNAMIC".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("TRAILING_STOP_USED".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("EXT_PRICE_TERMINAL".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }

        else if ("TP_94".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else if ("TP_172".equalsIgnoreCase(pName)) {
            pTStatus.setParameter(new Parameter(pName,pValue));
        }
        else {
            rc = false;
        }
        return rc;
    }
}
