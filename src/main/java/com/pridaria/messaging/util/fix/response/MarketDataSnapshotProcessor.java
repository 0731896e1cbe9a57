/*
 * Adjusts a market data snapshot to the session's security and sends it to the user. It works on a
 * copy, so the parsed object stays unchanged. Unless the snapshot comes from "PriceServer" or the
 * user kind is 24, the security's adjustment is added to each bid-side and ask-side entry and the
 * request ID is cleared. A snapshot for a symbol the session does not hold is dropped.
 */
package com.pridaria.messaging.util.fix.response;

import com.pridaria.GenericException;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.fix.pretrade.inner.MarketDataSnapshot;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.fix.IProcessor;
import com.pridaria.messaging.util.fix.ISessionStrategy;
import com.pridaria.messaging.util.fix.TradingSecurityAdj;
import com.pridaria.messaging.util.fix.TradingSessionStatusAdj;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.util.Collection;

import org.apache.commons.logging.Log;

public class MarketDataSnapshotProcessor implements IProcessor {
    private final ISessionStrategy mSession;

    private final Log mLogger;
        
    public MarketDataSnapshotProcessor(ISessionStrategy aStrategy) {
        super();
        mSession = aStrategy;
        mLogger = Utils.getLog(this);
    }

	/**
	 * The entry types counted as the ask side, which get the ask adjustment.
	 */
	private boolean isAsk(String aEntryType) {
		return "1".equals(aEntryType) || "C".equals(aEntryType) || "F".equals(aEntryType) ||
			"G".equals(aEntryType) || "B".equals(aEntryType);
	}

	/**
	 * The entry types counted as the bid side, which get the bid adjustment.
	 */
	private boolean isBid(String aEntryType) {
		return "0".equals(aEntryType) || "5".equals(aEntryType) || "D".equals(aEntryType) || 
			"E".equals(aEntryType) || "4".equals(aEntryType);
	}

    public void process(ITransportable aParsedObj) throws GenericException {
        try {
            TradingSessionStatusAdj tss = mSession.getTradingSessionStatus();
            
            if (aParsedObj != null && tss != null && (mSession.getMsgFlags() & 1L) == 0) {    
                // get a copy, so original is not changed;
            	MarketDataSnapshot mds = new MarketDataSnapshot((MarketDataSnapshot)aParsedObj);

            	String sym = mds.getInstrument().getSymbol();
                TradingSecurityAdj s = (TradingSecurityAdj)tss.getSecurity(sym);

                if (s != null) {
                	mds.setInstrument(s);

					// no adjustments for price server snapshots or user kind 24
					if (!"PriceServer".equalsIgnoreCase(mds.getTradingSessionSubID()) && mSession.getUserKind() != 24) {
                    	for (MarketDataEntry entry : (Collection<MarketDataEntry>) mds.getMarketDataEntries()) {
                            // For example, a bid adjustment of -0.0001 lowers a "5" entry from
                            // 1.2000 to 1.1999.
                            if (s.getBidAdjustment() != 0)
                                if (isBid(entry.getMDEntryType()))
                                    entry.setMDEntryPx(entry.getMDEntryPx()+s.getBidAdjustment());
                            
                            if (s.getAskAdjustment() != 0)
                                if (isAsk(entry.getMDEntryType())) 
                                    entry.setMDEntryPx(entry.getMDEntryPx()+s.getAskAdjustment());
                        }
                    	// Only adjusted snapshots have their request ID cleared. Unadjusted ones
                    	// keep it.
                    	mds.setMDReqID(null); //make it unsolicited
                    }

					// Every snapshot that is sent carries this session's IDs, whatever IDs it had
					// before.
					mds.setTradingSessionID(mSession.getTradingSessionID());
					mds.setTradingSessionSubID(mSession.getTradingSessionSubID());

					mSession.sendBackToUser(mds);
                }
            }
        } catch(Exception e) {
			mLogger.error(Util.getStackTraceAsString(e), e);
        }
    }
}
