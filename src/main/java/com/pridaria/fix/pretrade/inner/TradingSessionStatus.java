package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.TradingSecurity;
import com.pridaria.messaging.IMessage;
import com.pridaria.util.Util;

/**
 * Holds data related to the trading session, token, accounts and securities associated to a user.
 */
public class TradingSessionStatus extends com.pridaria.fix.pretrade.TradingSessionStatus
{
	// Private member variables.

    private String mNonChangedValue = "!=";

    public boolean fill(IMessage msg) {
        boolean result = super.fill(msg);

        // Extra settings are read only after a successful base fill; initExtra() always returns
        // true.
        if(result){
            result = initExtra();
        }

        return result;
    }
    // Public methods

    /**
    * reads the Non changed value.
    * @return the Non changed value
    */
    public String getNonChangedValue()
    {
        return mNonChangedValue;
    }

	// Other public methods.
    public boolean initExtra() 
	{
        mNonChangedValue = getParameterValue("NON_CHANGED_VALUE");
		
		// The marker must stay non-null, because toStringSafe() calls equals() on it.
		if (null == mNonChangedValue) { mNonChangedValue = "!="; }

		return true;
	}
    
    // Setters

    /**
    * sets the Non changed value.
    * @param s The Non changed value
    */
    public void setNonChangedValue(String s)
    {
        mNonChangedValue = s;
    }

    /**
	 * Returns the double representation of the specified value at the given position of the tokens array.
	 *
     * @param pTokensArr A tokens array.
     * @param pPos The position of the value within the tokens array.
     * 
	 * @return The double representation of the requested value, or 0 if missing or unparsable.
     */
    public double toDoubleSafe(String[] pTokensArr, int pPos) {
        // Missing, empty, marker and unparsable tokens all give 0. Callers that must tell a real 0
        // from an absent value check toStringSafe() first.
        double result = 0.0;

        String tokenStr = toStringSafe(pTokensArr, pPos);

        if (null != tokenStr) {
            try {
                result = Double.parseDouble(tokenStr);
            } catch (Exception ex) {}
        }

        return result;
    }

	/**
	 * Returns the long representation of the specified value at the given position of the tokens array.
	 *
     * @param pTokensArr A tokens array.
     * @param pPos The position of the value within the tokens array.
     * 
	 * @return The long representation of the requested value, or 0 if missing or unparsable.
	 */
    public long toLongSafe(String[] pTokensArr, int pPos) {
        long result = 0L;

        String tokenStr = toStringSafe(pTokensArr, pPos);

        if (null != tokenStr) {
            try {
                result = Long.parseLong(tokenStr);
            } catch (Exception ex) {}
        }

        return result;
    }

    /**
	 * Returns the String representation of the specified value at the given position of the tokens array.
	 *
     * @param pTokensArr A tokens array.
     * @param pPos The position of the value within the tokens array.
     * 
	 * @return The String representation of the requested value, or null if missing, empty or unchanged.
	 */
    public String toStringSafe(String[] pTokensArr, int pPos) {
        String result = null;
        // pPos must be non-negative: a negative index passes this check and then throws on array
        // access.
        int jndex = pTokensArr.length;

        if (jndex > pPos) {
            String tokenStr = pTokensArr[pPos];

            if (null != tokenStr && 0 < tokenStr.length()) {
                tokenStr = pTokensArr[pPos];

                // A token equal to the no-change marker (default "!=") counts as absent, just like
                // an empty token.
                if (!mNonChangedValue.equals(tokenStr)) {
                    result = tokenStr;
                }
            }
        }

        return result;
    }

    /**
     * Reads a ';'-separated record using positions 2, 6, 7 and 11–16. For example, "a;b;42" sets
     * only the ID 42 and leaves the symbol null.
     */
    public boolean updateTradingSecurity(String str) {
        String[] tradSecTokens = Util.splitToArray(str, ";");
        int tokenIndex = tradSecTokens.length;

        // A string with no ';' gives one token and returns false.
        if (tokenIndex > 1) {
            TradingSecurity tradSec = new TradingSecurity();

            // Each field is set only when its token is present, so absent fields keep the new
            // object's defaults rather than 0.
            if (null != toStringSafe(tradSecTokens, 2)) {
                // The (int) cast truncates IDs outside the int range.
                tradSec.setFXCMSymID((int) toLongSafe(tradSecTokens, 2));
            }

            if (null != toStringSafe(tradSecTokens, 6)) {
                tradSec.setFXCMSymInterestBuy(toDoubleSafe(tradSecTokens, 6));
            }

            if (null != toStringSafe(tradSecTokens, 7)) {
                tradSec.setFXCMSymInterestSell(toDoubleSafe(tradSecTokens, 7));
            }

            if (null != toStringSafe(tradSecTokens, 11)) {
                tradSec.setSymbol(toStringSafe(tradSecTokens, 11));
            }

            if (null != toStringSafe(tradSecTokens, 12)) {
                tradSec.setCurrency(toStringSafe(tradSecTokens, 12));
            }

            if (null != toStringSafe(tradSecTokens, 13)) {
                tradSec.setRoundLot(toLongSafe(tradSecTokens, 13));
            }

            if (null != toStringSafe(tradSecTokens, 14)) {
                tradSec.setFXCMSymPrecision((int) toLongSafe(tradSecTokens, 14));
            }

            if (null != toStringSafe(tradSecTokens, 15)) {
                tradSec.setFXCMSymPointSize(toDoubleSafe(tradSecTokens, 15));
            }

            if (null != toStringSafe(tradSecTokens, 16)) {
                tradSec.setFXCMSymSortOrder((int) toLongSafe(tradSecTokens, 16));
            }

            try
            {
                // A match is found by symbol: an existing security is filled from the parsed one,
                // and a new one is added only if it is valid. Any exception returns false.
                TradingSecurity existingTradSec = getSecurity(tradSec.getSymbol());

                if (null != existingTradSec) {
                    existingTradSec.fill(tradSec);
                } else {
                    if(tradSec.isValid()) {
                        setSecurity(tradSec);
                    }
                }

                return true;
            } catch (Exception ex) {}
        }

        return false;
    }
}
