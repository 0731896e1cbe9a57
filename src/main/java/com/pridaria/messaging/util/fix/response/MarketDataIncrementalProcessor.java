/*
 * Adjusts incremental market data to the session's securities and forwards it to the user. Entries
 * for symbols the session does not hold are removed. Unless the user kind is 24, the security's
 * bid and ask adjustments are added to the prices, and the message is sent only if some entries
 * remain.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.MarketDataIncremental;
import com.pridaria.fix.pretrade.inner.MarketDataEntryIncremental;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import org.apache.commons.logging.Log;

public class MarketDataIncrementalProcessor implements IProcessor {
    private ISessionStrategy mSession;
    private final Log mLogger;

    public MarketDataIncrementalProcessor(ISessionStrategy aStrategy) {
        super();
        mSession = aStrategy;
        mLogger = Utils.getLog(this);
    }
    
    public void process(ITransportable aParsedObj) throws GenericException {
    	try {
    		TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
    		// Nothing is done or sent when the status is missing or bit 1 of the message flags is
    		// set.
    		if (aParsedObj != null && tss != null && (mSession.getMsgFlags() & 1L) == 0) {
    			// The incoming message itself is changed, not a copy.
    			MarketDataIncremental mdi = (MarketDataIncremental)aParsedObj;
    			MarketDataEntryIncremental[] entries = mdi.getMDEntries();
    			for (int i = 0; i < entries.length; i++) {
    				MarketDataEntryIncremental entry = entries[i];
    				String sym = entry.getInstrument().getSymbol();
    				TradingSecurityAdj s = (TradingSecurityAdj)tss.getSecurity(sym);
    				if (s == null)
    					mdi.removeMDEntry(entry);
    				else {
    					entry.setInstrument(s);
    					// no adjustments for user kind 24
    					if (mSession.getUserKind() != 24) {
        					if (s.getBidAdjustment() != 0) {
        						// Type "0" always gets the bid adjustment. Type "8" gets it only
        						// at a non-zero price, so a zero price stays zero.
        						if ("0".equals(entry.getMDEntryType()))
        							entry.setMDEntryPx(entry.getMDEntryPx() + s.getBidAdjustment());

        						if ("8".equals(entry.getMDEntryType()) && entry.getMDEntryPx() != 0)
        							entry.setMDEntryPx(entry.getMDEntryPx() + s.getBidAdjustment());
        					}

        					if (s.getAskAdjustment() != 0) {
        						// Asks follow the same rule: type "1" always, and type "7" only at
        						// a non-zero price.
        						if ("1".equals(entry.getMDEntryType())) 
        							entry.setMDEntryPx(entry.getMDEntryPx() + s.getAskAdjustment());

        						if ("7".equals(entry.getMDEntryType()) && entry.getMDEntryPx() != 0) 
        							entry.setMDEntryPx(entry.getMDEntryPx() + s.getAskAdjustment());
        					}
    				}
    				}
    			}
    			
    			// If every entry was removed for an unknown symbol, nothing is sent.
    			if (mdi.getMDEntries().length > 0)
    				mSession.sendBackToUser(mdi);
    		}
    	} catch (Exception e) {
    		// Failures are logged and not rethrown, so the caller never sees them.
    		mLogger.error(Util.getStackTraceAsString(e), e);
    	}
	}
}
