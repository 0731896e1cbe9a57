/*
 * Holds one market data snapshot for an instrument as an entity and converts it to and from a
 * message of type "W". fill resets the object, reads the instrument, interval and session fields,
 * then walks the repeating entry groups: each group goes through updateEntry for its price, and
 * bid and ask groups also fill their side-specific fields. toMessage does the reverse, choosing
 * which entry groups to emit from the timing interval (tick versus bar) and a bit mask. The timing
 * interval is shared state that both paths consult, so it must be set before entries are read or
 * written. A primary key is built lazily from session, instrument and interval, cached in mPK and
 * dropped by every setter whose value feeds it.
 */
package com.pridaria.fix.entity;

import com.pridaria.GenericException;
import com.pridaria.entity.GenericPK;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;
import com.pridaria.fix.FXCMTimingIntervalFactory;
import com.pridaria.fix.IFXCMTimingInterval;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.TradingSecurity;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.fix.pretrade.inner.MarketDataEntry;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

import java.io.PrintStream;
import java.util.Date;
import java.util.List;

/**
 This entity is created out of the information on a marketDataSnapshot message.
 */
public class MarketDataSnapshot extends com.pridaria.fix.pretrade.MarketDataSnapshot implements IEntity {
    /**
     * Ask-side prices. A value of 0 means the price is absent: updateEntry never stores a zero
     * price, and toMessage skips every price entry whose value is 0.
     */
    private double 			mAskClose;
    private String 			mAskCurrency;
    /**
     * An entry size of -1 marks a size missing from the received group, and toMessage then omits
     * tag 271 for that side.
     */
    private double 			mAskEntrySize;
    private UTCDate 		mAskExpireDate;
    private UTCTimeOnly 	mAskExpireTime;
    private double 			mAskHigh;
    private String 			mAskId;
    private double 			mAskLow;
    private double 			mAskOpen;
    private String 			mAskOriginator;
    private String 			mAskQuoteCondition;
    /**
     * The quote type is -1 when tag 537 was missing from the received group, and toMessage writes
     * tag 537 only when the value is not -1.
     */
    private int 			mAskQuoteType;
    /**
     * Bid-side fields follow the same rules as the ask side: prices use 0 for absent, quote type
     * and entry size use -1 for a tag that was not received.
     */
    private double 			mBidClose;
    private String 			mBidCurrency;
    private double 			mBidEntrySize;
    private UTCDate 		mBidExpireDate;
    private UTCTimeOnly 	mBidExpireTime;
    private double 			mBidHigh;
    private String 			mBidId;
    private double 			mBidLow;
    private double 			mBidOpen;
    private String 			mBidOriginator;
    private String 			mBidQuoteCondition;
    private int 			mBidQuoteType;
    /**
     * Mid low and high, read and written under entry types "8" and "7", and only in the tick
     * interval.
     */
    private double 			mHigh;
    private double 			mLow;
    /**
     * Cached primary key built by getPK. Each setter for date, time, interval, instrument, trading
     * session or sub-session sets it back to null, so the next getPK call rebuilds it from the new
     * values. setPK does not write it.
     */
    private IPK 			mPK;
    /**
     * Volume read from an entry of type "H". toMessage writes it only for bar intervals, and only
     * when mask bit 0x10 is set.
     */
    private int 			mTickVolume;
    /**
     * Wall-clock milliseconds of the last touch(), returned by lastTouch().
     */
    private long 			mTouchTime;

    /**
     * Stamps the touch time at construction. Every price starts at 0, the absent value, so no
     * price entry is emitted until one is filled or set.
     */
    public MarketDataSnapshot() {
        touch();
    }

    /**
     * Creates the MarketDataSnapshot message with the bid, ask and mid entries (mask 7).
     */
    @Override
    public IMessage toMessage(String msgType, IMessageFactory messageFactory) {
        // Mask 7 is 1|2|4. In the tick interval it yields the bid and ask entries plus the mid low
        // and high, because bits 1, 2 and 4 are all set; bit 8 is clear, so there is no per-side
        // open/high/low. In a bar interval it yields the bid and ask bar entries but no volume,
        // because 0x10 is clear. The null session and request arguments make the full overload use
        // this object's own stored values.
        return toMessage(msgType, null, null, null, 7, messageFactory);
    }
    /**
     * Creates and returns the MarketDataSnapshot IMessage.
     * Mask bits: 1 bid, 2 ask, 4 mid, 8 high/low, 0x10 volume.
     */
    @Override
    public IMessage toMessage(String msgType, String tradingSessionID, String tradingSessionSubID, String mdReqID,
            int entryLimitMask, IMessageFactory messageFactory) 
    {

        // ReqMD parameters
        String reqMdId = mdReqID != null ? mdReqID : getMDReqID();
        // Each request parameter falls back to the stored value only when the argument is null. An
        // empty string passed in is kept; for the session ids, fillEntryTime's length check then
        // skips it.
        String reqTradingSessionId = tradingSessionID != null ? tradingSessionID : getTradingSessionID();
        String reqTradingSessionSubId = tradingSessionSubID != null ? tradingSessionSubID : getTradingSessionSubID();

        // Stays null if createMessage throws, in which case the catch returns null rather than a
        // partly built message.
        IMessage msg = null;
        try {
            msg = messageFactory.createMessage(msgType, "W");

            // set FXCMMsgID
            if (getFXCMMsgID() != null) {
                // Tag 9039 is written only when a message id is stored, and fill stores one only
                // for a non-zero value.
                msg.setValue("9039", getFXCMMsgID().longValue());
            }

            // Instrument details go out under the same tags that fill reads them from (55, 9000,
            // 9001, 9002 and the rest below).
            msg.setValue("55", getInstrument().getSymbol());
            msg.setValue("9000", getInstrument().getFXCMSymID());
            msg.setValue("9001", getInstrument().getFXCMSymPrecision());
            msg.setValue("9002", getInstrument().getFXCMSymPointSize());

            //set the product if it is in the known range
            int product = getInstrument().getProduct();
            // Products outside 1 to 13 are left off the message. For example, a product of 0
            // writes no tag 460. fill applies the same range when reading.
            if (product >= 1 && product <= 13) {
                msg.setValue("460", product);
            }

            // set other instrument data
            msg.setValue("231", getInstrument().getContractMultiplier());
            msg.setValue("228", getInstrument().getFactor());

            msg.setValue("461", getInstrument().getCFICode());
            msg.setValue("167", getInstrument().getSecurityType());

            msg.setValue("9005", getInstrument().getFXCMSymSortOrder());
            msg.setValue("9080", getInstrument().getFXCMProductID());
            msg.setValue("9090", getInstrument().getFXCMCondDistStop());
            msg.setValue("9091", getInstrument().getFXCMCondDistLimit());
            msg.setValue("9092", getInstrument().getFXCMCondDistEntryStop());
            msg.setValue("9093", getInstrument().getFXCMCondDistEntryLimit());
            msg.setValue("9094", getInstrument().getFXCMMaxQuantity());
            msg.setValue("9095", getInstrument().getFXCMMinQuantity());
            msg.setValue("9096", getInstrument().getFXCMTradingStatus());


            // Tag 262 carries the request id resolved above, so a caller-supplied id replaces the
            // stored one in this message only; the stored id is not changed.
            msg.setValue("262", reqMdId);
            msg.setValue("9072", getPriceStream());
            //set the bid and ask
            IFieldGroupList mdReqGroupList = messageFactory.createFieldGroupList();
            // Tick and bar intervals use different entry type codes and fields, so this flag picks
            // the branch below. updateEntry makes the same split when reading.
            boolean isTick = getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK);

            // Tick branch: bid and ask are sent as single prices ("0" and "1") with full quote
            // detail. Mid low/high and per-side open/high/low are added as the mask allows.
            if (isTick) {
                //set the bid
                if (_getBidClose() != 0 && (entryLimitMask & 1) != 0) {
                    IFieldGroup grp = messageFactory.createFieldGroup();
                    // Only the bid and ask entries pass an originator into the entry id. Every
                    // other entry id in this method is built with a null originator.
                    String entryId = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "0",
                            0.0, getBidOriginator());
                    grp.setValue("278", entryId);
                    grp.setValue("269", "0");
                    grp.setValue("270", getInstrument().priceToString(_getBidClose()));
                    // fillEntryTime runs first and, in the tick interval, puts the snapshot-wide
                    // quote condition (276) and originator (282) on the group. The bid-specific
                    // values below are set after it, on the same tags.
                    fillEntryTime(grp, reqTradingSessionId, reqTradingSessionSubId);
                    if (getBidQuoteCondition() != null) {
                        grp.setValue("276", getBidQuoteCondition());
                    }
                    // -1 is the marker fill stores when tag 537 was missing, so a quote type that
                    // was missing stays missing.
                    if (getBidQuoteType() != -1) {
                        grp.setValue("537", getBidQuoteType());
                    }
                    if (getBidExpireDate() != null) {
                        grp.setValue("432", getBidExpireDate().toString());
                    }
                    if (getBidExpireTime() != null) {
                        grp.setValue("126", getBidExpireTime().toString());
                    }
                    if (getBidOriginator() != null) {
                        grp.setValue("282", getBidOriginator());
                    }

                    //in case of non-forex, set the defined currency
                    Instrument instrument = getInstrument();
                    // Currency tag 15 is chosen this way: a forex TradingSecurity, or any
                    // instrument that is not a TradingSecurity, uses the first three characters of
                    // the symbol, so "ABC/XYZ" gives "ABC". A non-forex TradingSecurity sends its
                    // own currency.
                    if (instrument != null && getInstrument().getSymbol() != null) {
                        if (getInstrument() instanceof TradingSecurity) {
                            TradingSecurity secInstrument = (TradingSecurity) getInstrument();
                            if (secInstrument.isForex())
                                grp.setValue("15", getInstrument().getSymbol().substring(0, 3));
                            else
                                grp.setValue("15", secInstrument.getCurrency());
                        }
                        else
                            grp.setValue("15", getInstrument().getSymbol().substring(0, 3));
                    }
                    // An entry size of -1 means none was received, so tag 271 is left off.
                    if (getBidEntrySize() != -1)
                        grp.setValue("271", getBidEntrySize());
                    mdReqGroupList.put(grp);
                }
                //set the ask
                if (_getAskClose() != 0 && (entryLimitMask & 2) != 0) {
                    // The ask entry mirrors the bid one. It uses type "1", the ask close price and
                    // the ask-side quote fields, with the same currency rule and the same ordering
                    // after fillEntryTime.
                    IFieldGroup grp = messageFactory.createFieldGroup();
                    String entryId = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "1",
                            0, getAskOriginator());
                    grp.setValue("278", entryId);
                    grp.setValue("269", "1");
                    grp.setValue("270", getInstrument().priceToString(_getAskClose()));
                    fillEntryTime(grp, reqTradingSessionId, reqTradingSessionSubId);
                    if (getAskQuoteCondition() != null) {
                        grp.setValue("276", getAskQuoteCondition());
                    }
                    if (getAskQuoteType() != -1) {
                        grp.setValue("537", getAskQuoteType());
                    }
                    if (getAskExpireDate() != null) {
                        grp.setValue("432", getAskExpireDate().toString());
                    }
                    if (getAskExpireTime() != null) {
                        grp.setValue("126", getAskExpireTime().toString());
                    }
                    if (getAskOriginator() != null) {
                        grp.setValue("282", getAskOriginator());
                    }
                    //in case of non-forex, set the defined currency
                    Instrument instrument = getInstrument();
                    if (instrument != null && getInstrument().getSymbol() != null) {
                        if (getInstrument() instanceof TradingSecurity) {
                            TradingSecurity secInstrument = (TradingSecurity) getInstrument();
                            if (secInstrument.isForex())
                                grp.setValue("15", getInstrument().getSymbol().substring(0, 3));
                            else
                                grp.setValue("15", secInstrument.getCurrency());
                        }
                        else
                            grp.setValue("15", getInstrument().getSymbol().substring(0, 3));
                    }
                    if (getAskEntrySize() != -1)
                        grp.setValue("271", getAskEntrySize());
                    mdReqGroupList.put(grp);
                }
                // Mid low and high need all of bits 1, 2 and 4. Mask 5 (bid and mid) sends
                // neither, because the ask bit is clear.
                if ( (entryLimitMask & 1) != 0 && (entryLimitMask & 2) != 0  &&
                        (entryLimitMask & 4) != 0 ) {

                    //set the low
                    if (_getLow() != 0) {
                        // Type "8" carries the mid low, which updateEntry stores from a type "8"
                        // entry in the tick interval. Type "7" below does the same for the mid
                        // high.
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        //there is no originator for mid price
                        String entryId= MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "8",
                                0, null);
                        grp.setValue("278", entryId);
                        grp.setValue("269", "8");
                        grp.setValue("270", getInstrument().priceToString(_getLow()));
                        mdReqGroupList.put(grp);
                    }
                    //set the high
                    if (_getHigh() != 0) {
                        //there is no originator for mid price
                        String entryId= MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "7",
                                0, null);
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        grp.setValue("278", entryId);
                        grp.setValue("269", "7");
                        grp.setValue("270", getInstrument().priceToString(_getHigh()));
                        mdReqGroupList.put(grp);
                    }
                }
                // Bid open ("4"), high ("D") and low ("E") are sent in the tick interval only when
                // bits 1 and 8 are both set, e.g. mask 9. They carry no time or session fields,
                // because fillEntryTime is not called for them.
                if ((entryLimitMask & 1) != 0 && (entryLimitMask & 8) != 0) {

                    //there is no originator for bid open/high/low
                    //set the bid:open
                    if (_getBidOpen() != 0) {
                        String entryId= MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "4",
                                0, null);
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        grp.setValue("278", entryId);
                        grp.setValue("269", "4");
                        grp.setValue("270", getInstrument().priceToString(_getBidOpen()));
                        mdReqGroupList.put(grp);
                    }
                    //set the bid high
                    if (_getBidHigh() != 0) {
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "D",
                                0, null);

                        IFieldGroup grp = messageFactory.createFieldGroup();
                        grp.setValue("278", entryID);
                        grp.setValue("269", "D");
                        grp.setValue("270", getInstrument().priceToString(_getBidHigh()));
                        mdReqGroupList.put(grp);
                    }

                    //set the bid low
                    if (_getBidLow() != 0) {
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "E",
                                0, null);
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        grp.setValue("278", entryID);
                        grp.setValue("269", "E");
                        grp.setValue("270", getInstrument().priceToString(_getBidLow()));
                        mdReqGroupList.put(grp);
                    }
                }
                // Ask open ("B"), low ("G") and high ("F") need bits 2 and 8, e.g. mask 0x0A. Like
                // the bid ones, they carry only id, type and price.
                if ((entryLimitMask & 2) != 0 && (entryLimitMask & 8) != 0) {
                    //there is no originator for ask open/high/low
                    //set the ask:open
                    if (_getAskOpen() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "B",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "B");
                        grp.setValue("270", getInstrument().priceToString(_getAskOpen()));
                        mdReqGroupList.put(grp);
                    }
                    //set the ask low
                    if (_getAskLow() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "G",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "G");
                        grp.setValue("270", getInstrument().priceToString(_getAskLow()));
                        mdReqGroupList.put(grp);
                    }
                    //set the ask high
                    if (_getAskHigh() != 0) {
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "F",
                                0, null);
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        grp.setValue("278", entryID);
                        grp.setValue("269", "F");
                        grp.setValue("270", getInstrument().priceToString(_getAskHigh()));
                        mdReqGroupList.put(grp);
                    }
                }

            } else { //not tick

                // Bar branch: each side is sent as open, close, low and high. Bid close is typed
                // "5" and ask close "C", instead of the tick codes "0" and "1". Bit 4 has no
                // effect here, and mid low/high are never sent.
                if ((entryLimitMask & 1) != 0) {

                    //set the bid open
                    if (_getBidOpen() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "4",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "4");
                        grp.setValue("270", getInstrument().priceToString(_getBidOpen()));
                        // Only the open entry of each side gets the date, time, session ids and
                        // quote id. Close, low and high carry just id, type and price.
                        fillEntryTime(grp, reqTradingSessionId, reqTradingSessionSubId);
                        mdReqGroupList.put(grp);
                    }

                    //set the bid close
                    if (_getBidClose() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "5",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "5");
                        grp.setValue("270", getInstrument().priceToString(_getBidClose()));
                        mdReqGroupList.put(grp);
                    }

                    //set the bid low
                    if (_getBidLow() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "E",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "E");
                        grp.setValue("270", getInstrument().priceToString(_getBidLow()));
                        mdReqGroupList.put(grp);
                    }

                    //set the bid high
                    if (_getBidHigh() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "D",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "D");
                        grp.setValue("270", getInstrument().priceToString(_getBidHigh()));
                        mdReqGroupList.put(grp);
                    }
                }

                // Ask bar entries use types B, C, G and F, and are gated by bit 2 alone.
                if ((entryLimitMask & 2) != 0) {

                    //set the ask open
                    if (_getAskOpen() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "B",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "B");
                        grp.setValue("270", getInstrument().priceToString(_getAskOpen()));
                        fillEntryTime(grp, reqTradingSessionId, reqTradingSessionSubId);
                        mdReqGroupList.put(grp);
                    }

                    //set the ask close
                    if (_getAskClose() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "C",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "C");
                        grp.setValue("270", getInstrument().priceToString(_getAskClose()));
                        mdReqGroupList.put(grp);
                    }

                    //set the ask low
                    if (_getAskLow() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "G",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "G");
                        grp.setValue("270", getInstrument().priceToString(_getAskLow()));
                        mdReqGroupList.put(grp);
                    }

                    //set the ask high
                    if (_getAskHigh() != 0) {
                        IFieldGroup grp = messageFactory.createFieldGroup();
                        String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "F",
                                0, null);
                        grp.setValue("278", entryID);
                        grp.setValue("269", "F");
                        grp.setValue("270", getInstrument().priceToString(_getAskHigh()));
                        mdReqGroupList.put(grp);
                    }
                }
                //set the volume
                if ((entryLimitMask & 0x10) != 0) {
                    // Volume is sent whenever bit 0x10 is set, even when it is 0, because no zero
                    // check guards it. The count travels in price tag 270 as an integer string, so
                    // 250 becomes "250".
                    IFieldGroup grp = messageFactory.createFieldGroup();
                    String entryID = MarketDataEntry.createEntryID(getInstrument().getFXCMSymID(), "H",
                            0, null);
                    grp.setValue("278", entryID);
                    grp.setValue("269", "H");
                    grp.setValue("270", Integer.toString(_getTickVolume()));
                    mdReqGroupList.put(grp);
                }
            }
            // The group list is attached even when no entry passed its checks; mask 0, for
            // example, gives an empty list.
            msg.setValue("268", mdReqGroupList);

            //set the FXCMTimingInterval
            if (getFXCMTimingInterval() != null) {
                // The stored interval code is split into two message values: the first goes to
                // 9011 and the second to 9075. fill joins them back with
                // messageToStorageIntervalCode.
                String code = getFXCMTimingInterval().getCode();
                String[] codes = FXCMTimingIntervalFactory.storageToMessageIntervalCodes(code);
                msg.setValue("9011", codes[0]);
                msg.setValue("9075", codes[1]);
            }
            // The continuous flag is written on every message, whatever its value.
            msg.setValue("9020", getFXCMContinuousFlag());
        }
        catch (Exception e) {
            // the message built so far is returned
        }

        return msg;
    }

    /**
     * Creates a new MarketDataSnapshot with the values copied from the specified
     * instance of MarketDataSnapshot.
     */
    public MarketDataSnapshot(com.pridaria.fix.pretrade.MarketDataSnapshot mds) {
        // Copy constructor. The pretrade parent copies the source's state, then the touch time is
        // stamped anew instead of being taken from the source.
        super(mds);
        touch();
    }

    /**
     * Updates the entry on the MarketDataSnapshot.
     */
    private boolean updateEntry(String mDEntryType, double mDEntryPx, String mDEntryDate, String tickTime, String iD, String mDEntryOriginator, String quoteCondition) {
        // Stores one entry's price into the field chosen by its type code and the current timing
        // interval, and returns true only when the interval accepts that code. It relies on the
        // interval already being set, which is why fill sets the interval before walking the
        // groups.
        boolean result = false;
        // A null type or a price of exactly 0 is ignored and returns false, so an entry with a
        // zero price never overwrites a stored price.
        if (mDEntryType != null && mDEntryPx != 0) {
            // Tick codes: "0" bid and "1" ask go to the close fields, "8"/"7" to mid low/high,
            // "4"/"E"/"D" to bid open/low/high and "B"/"G"/"F" to ask open/low/high. "5", "C" and
            // "H" are not handled here and return false.
            if (getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK)) { //tick interval
                if (mDEntryType.equals("0")) {
                    setBidClose(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("1")) {
                    setAskClose(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("8")) {
                    setLow(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("4")) {
                    setBidOpen(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("B")) {
                    setAskOpen(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("E")) {
                    setBidLow(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("G")) {
                    setAskLow(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("7")) {
                    setHigh(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("D")) {
                    setBidHigh(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("F")) {
                    setAskHigh(mDEntryPx);
                    result = true;
                }
            }
            else {
                // Bar codes: "4"/"5"/"E"/"D" set bid open, close, low and high, and
                // "B"/"C"/"G"/"F" set the ask ones. Here "0", "1", "8" and "7" return false, so a
                // bar snapshot never gets mid values from a message.
                if (mDEntryType.equals("4")) {
                    setBidOpen(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("B")) {
                    setAskOpen(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("5")) {
                    setBidClose(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("C")) {
                    setAskClose(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("E")) {
                    setBidLow(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("G")) {
                    setAskLow(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("D")) {
                    setBidHigh(mDEntryPx);
                    result = true;
                }
                else if (mDEntryType.equals("F")) {
                    setAskHigh(mDEntryPx);
                    result = true;
                }
            }

            // Date, time, quote id, originator and the tradeable flag are taken from an entry only
            // if its price was stored. Each later accepted entry overwrites them, so the last
            // accepted group wins. setDate and setTime also drop the cached key.
            if (result == true) {
                if (mDEntryDate != null)
                    setDate(new UTCDate(mDEntryDate));

                if (tickTime != null)
                    setTime(new UTCTimeOnly(tickTime));

                // Empty ids, originators and conditions are skipped, which leaves any value set by
                // an earlier entry.
                if (iD != null && iD.length() > 0)
                    setQuoteID(iD);
                if (mDEntryOriginator != null && mDEntryOriginator.length() > 0)
                    setOriginator(mDEntryOriginator);
                // The tradeable flag is true when the condition contains "A" anywhere: "A" gives
                // true and "B" gives false. fillEntryTime writes "A" or "B" back from it.
                if (quoteCondition != null && quoteCondition.length() > 0)
                    setTradeable(quoteCondition.indexOf("A") >= 0);
            }
        }
        return result;
    }

    /**
     * The underscore accessors return the raw stored fields with no lookup or conversion.
     * toMessage reads prices through them and treats 0 as absent.
     */
    @Override
    public double _getAskClose() {
        return mAskClose;
    }

    @Override
    public double _getAskHigh() {
        return mAskHigh;
    }

    @Override
    public double _getAskLow() {
        return mAskLow;
    }

    @Override
    public double _getAskOpen() {
        return mAskOpen;
    }

    @Override
    public double _getBidClose() {
        return mBidClose;
    }

    @Override
    public double _getBidHigh() {
        return mBidHigh;
    }

    @Override
    public double _getBidLow() {
        return mBidLow;
    }

    @Override
    public double _getBidOpen() {
        return mBidOpen;
    }

    @Override
    public double _getHigh() {
        return mHigh;
    }

    @Override
    public double _getLow() {
        return mLow;
    }

    @Override
    public int _getTickVolume() {
        return mTickVolume;
    }

    /**
     * Initializes this MarketDataSnapshot with the values copied from the specified
     * instance MarketDataSnapshot.
     */
    @Override
    public void copy(com.pridaria.fix.pretrade.MarketDataSnapshot mds) {
        // After the parent copy, only the cached key is taken from the source, and only when the
        // source is this subclass. For any other source, this method itself does not touch mPK.
        super.copy(mds);
        if (mds instanceof MarketDataSnapshot) {
            MarketDataSnapshot pmds = (MarketDataSnapshot)mds;
            mPK = pmds.mPK;
        }
    }

    /**
     * Fills out the fields of this entity using the values from the specified market data snapshot message.
     */
    @Override
    public boolean fill(IMessage fixMsg) {

        //indicates if the message is valid
        boolean isValid = false;

        //clearing the earlier settings
        reset();

        // reset() above clears every value from an earlier fill so the instance can be reused. A
        // message id of 0 is treated as absent and leaves FXCMMsgID unset.
        long emsgID = fixMsg.getValueLong("9039");
        if (emsgID!= 0)
            setFXCMMsgID(new Long(emsgID));

        setMDReqID(fixMsg.getValueString("262"));

        // The interval is read and set before the entry groups, because updateEntry decides which
        // type codes count by it.
        int timingInterval = fixMsg.getValueInt("9011");
        String timingUnit = fixMsg.getValueString("9075");
        // A missing unit is passed on as an empty string rather than null.
        timingUnit = timingUnit == null ? "" : timingUnit;
        String storageInterval = FXCMTimingIntervalFactory.messageToStorageIntervalCode(timingInterval, timingUnit);
        setFXCMTimingInterval(FXCMTimingIntervalFactory.toCode(storageInterval));

        // A new Instrument is built from the symbol and the 9000/9001 values, and the remaining
        // instrument fields are set on it. setInstrument also drops the cached key.
        setInstrument(new Instrument(fixMsg.getValueString("55"),
                fixMsg.getValueInt("9000"),
                fixMsg.getValueInt("9001")));
        getInstrument().setFXCMSymPointSize(fixMsg.getValueDouble("9002"));
        getInstrument().setFXCMSymSortOrder(fixMsg.getValueInt("9005"));

        //get the product if it is in the known range
        int product = fixMsg.getValueInt("460");
        // Uses the same 1 to 13 range as toMessage. A product outside it, such as 14, is not set,
        // so the new Instrument keeps whatever product it was constructed with.
        if (product >= 1 && product <= 13) {
            getInstrument().setProduct(product);
        }
        getInstrument().setContractMultiplier(fixMsg.getValueDouble("231"));
        getInstrument().setFactor(fixMsg.getValueInt("228"));

        getInstrument().setCFICode(fixMsg.getValueString("461"));
        getInstrument().setSecurityType(fixMsg.getValueString("167"));
        getInstrument().setFXCMProductID(fixMsg.getValueInt("9080"));
        getInstrument().setFXCMCondDistStop(fixMsg.getValueDouble("9090"));
        getInstrument().setFXCMCondDistLimit(fixMsg.getValueDouble("9091"));
        getInstrument().setFXCMCondDistEntryStop(fixMsg.getValueDouble("9092"));
        getInstrument().setFXCMCondDistEntryLimit(fixMsg.getValueDouble("9093"));
        getInstrument().setFXCMMaxQuantity(fixMsg.getValueDouble("9094"));
        getInstrument().setFXCMMinQuantity(fixMsg.getValueDouble("9095"));
        getInstrument().setFXCMTradingStatus(fixMsg.getValueString("9096"));

        setFXCMContinuousFlag(fixMsg.getValueInt("9020"));
        setPriceStream(fixMsg.getValueString("9072"));
        //get the entry group list
        IFieldGroupList mdReqGroupList = fixMsg.getValueList("268");
        // Without an entry group list the method returns false and does not call isValid.
        if (mdReqGroupList != null) {
            List lst = mdReqGroupList.getFields();
            for (int i = 0; i < lst.size(); i++) {
                IFieldGroup grp = (IFieldGroup) lst.get(i);
                String mDEntryType = grp.getValueString("269");
                double mDEntryPx = grp.getValueDouble("270");
                // Each group goes through updateEntry for its price and shared quote fields. Bid
                // and ask groups then also fill the side-specific fields below, whether or not
                // updateEntry accepted the price.
                updateEntry(mDEntryType, mDEntryPx, grp.getValueString("272"), grp.getValueString("273"),
                        grp.getValueString("299"), grp.getValueString("282"), grp.getValueString("276"));
                if ("0".equals(mDEntryType)) {
                    setBidId(grp.getValueString("299"));
                    setBidQuoteCondition(grp.getValueString("276"));
                    // A missing quote type or entry size is stored as -1, and a missing expire
                    // date or time as null. These are the markers toMessage tests before writing
                    // tags 537, 271, 432 and 126.
                    setBidQuoteType(grp.getValueString("537") == null ? -1 : grp.getValueInt("537"));
                    setBidExpireDate(grp.getValueString("432") == null ? null : new UTCDate(grp.getValueString("432")));
                    setBidExpireTime(grp.getValueString("126") == null ? null : new UTCTimeOnly(grp.getValueString("126")));
                    setBidOriginator(grp.getValueString("282"));
                    setBidCurrency(grp.getValueString("15"));
                    setBidEntrySize(grp.getValueString("271") == null ? -1 : grp.getValueDouble("271"));
                }
                else if ("1".equals(mDEntryType)) {
                    // Ask groups fill the ask-side fields by the same rules and markers as bid
                    // groups.
                    setAskId(grp.getValueString("299"));
                    setAskQuoteCondition(grp.getValueString("276"));
                    setAskQuoteType(grp.getValueString("537") == null ? -1 : grp.getValueInt("537"));
                    setAskExpireDate(grp.getValueString("432") == null ? null : new UTCDate(grp.getValueString("432")));
                    setAskExpireTime(grp.getValueString("126") == null ? null : new UTCTimeOnly(grp.getValueString("126")));
                    setAskOriginator(grp.getValueString("282"));
                    setAskCurrency(grp.getValueString("15"));
                    setAskEntrySize(grp.getValueString("271") == null ? -1 : grp.getValueDouble("271"));
                }
                else if ("H".equals(mDEntryType)) {
                    // Volume comes from the price tag of an "H" entry, cast to int, so 1523.9
                    // becomes 1523. This runs even though updateEntry returns false for "H" in
                    // either interval.
                    setTickVolume((int) mDEntryPx);
                }
                //setting the trading session Id
                String tradingSessionId = grp.getValueString("336");
                // A session id is taken from any group that has a non-empty one, and a later group
                // overwrites an earlier one. Each setter also clears the cached key.
                if (tradingSessionId != null && tradingSessionId.length() > 0)
                    setTradingSessionID(tradingSessionId);

                //set the trading sub session Id
                String tradingSessionSubId = grp.getValueString("625");
                if (tradingSessionSubId != null && tradingSessionSubId.length() > 0)
                    setTradingSessionSubID(tradingSessionSubId);

            }
            // Validity is decided by isValid on the filled state, not by whether any entry was
            // accepted.
            isValid = isValid();
        }
        return isValid;
    }

    /**
     * Sets the entry date, time, trading session and quote fields on the specified field group.
     */

    public void fillEntryTime(IFieldGroup grp, String reqTradingSessionId, String reqTradingSessionSubId) {

        // The date goes to 272 when set. Tag 273 takes the tick time in the tick interval and the
        // bar time otherwise, so that tag carries different fields depending on the interval.
        // Session ids are written only when non-empty.
        if (getDate() != null) {
            grp.setValue("272", getDate().toString());
        }
        IFXCMTimingInterval tickInterval = FXCMTimingIntervalFactory.TICK;
        // TICK is the receiver of equals here, so a null interval takes the else path.
        if (tickInterval.equals(getFXCMTimingInterval())) {
            if (getTickTime() != null) {
                grp.setValue("273", getTickTime().toString());
            }
        }
        else {
            if (getTime() != null) {
                grp.setValue("273", getTime().toString());
            }

        }
        //setting the trading session Id
        if (reqTradingSessionId != null && reqTradingSessionId.length() > 0)
            grp.setValue("336", reqTradingSessionId);

        //set the trading sub session Id
        if (reqTradingSessionSubId != null && reqTradingSessionSubId.length() > 0)
            grp.setValue("625", reqTradingSessionSubId);

        //set the quote Id if not null
        if (getQuoteID() != null)
            grp.setValue("299", getQuoteID());

        // The originator and quote condition are written only in the tick interval. The condition
        // is "A" when tradeable and "B" otherwise, which matches the indexOf("A") test in
        // updateEntry.
        if (getFXCMTimingInterval().equals(tickInterval)) {
            //set the originator
            if (getOriginator() != null) {
                grp.setValue("282", getOriginator());
            }
            //set the quote condition
            grp.setValue("276", isTradeable() ? "A" : "B");
        }
    }

    /**
     * Returns the ask currency.
     */
    @Override
    public String getAskCurrency() {
        return mAskCurrency;
    }

    /**
     * Returns the ask entry SIZE.
     */
    @Override
    public double getAskEntrySize() {
        return mAskEntrySize;
    }

    /**
     * Returns the ask expire date.
     */
    @Override
    public UTCDate getAskExpireDate() {
        return mAskExpireDate;
    }

    /**
     * Returns the ask expire time.
     */
    @Override
    public UTCTimeOnly getAskExpireTime() {
        return mAskExpireTime;
    }

    /**
     * Returns the id for the ask entry.
     */
    @Override
    public String getAskId() {
        return mAskId;
    }

    /**
     * Returns the originator for the ask entry.
     */
    @Override
    public String getAskOriginator() {
        return mAskOriginator;
    }

    /**
     * Returns the ask quote condition.
     */
    @Override
    public String getAskQuoteCondition() {
        return mAskQuoteCondition;
    }

    /**
     * Returns the ask quote type.
     */
    @Override
    public int getAskQuoteType() {
        return mAskQuoteType;
    }

    /**
     * Returns the bid currency.
     */
    @Override
    public String getBidCurrency() {
        return mBidCurrency;
    }

    /**
     * Returns the bid entry SIZE.
     */
    @Override
    public double getBidEntrySize() {
        return mBidEntrySize;
    }

    /**
     * Returns the bid expire date.
     */
    @Override
    public UTCDate getBidExpireDate() {
        return mBidExpireDate;
    }

    /**
     * Returns the bid expire time.
     */
    @Override
    public UTCTimeOnly getBidExpireTime() {
        return mBidExpireTime;
    }

    /**
     * Returns the id for the bid entry.
     */
    @Override
    public String getBidId() {
        return mBidId;
    }

    /**
     * Returns the originator for the bid entry.
     */
    @Override
    public String getBidOriginator() {
        return mBidOriginator;
    }

    /**
     * Returns the bid quote condition.
     */
    @Override
    public String getBidQuoteCondition() {
        return mBidQuoteCondition;
    }

    /**
     * Returns the bid quote type.
     */
    @Override
    public int getBidQuoteType() {
        return mBidQuoteType;
    }

    /**
     * Returns the open timestamp as the creation time of this object.
     */
    @Override
    public Date getCreationTime() {
        // The creation time is the parent's open timestamp converted to a Date, or null when none
        // is set.
        UTCTimestamp ts = getOpenTimestampRef();
        return ts != null ? ts.toDate() : null;
    }

    /**
     * Returns the human readable name.
     */
    @Override
    public String getDesc() {
        return getName();
    }

    /**
     * Returns the time/date that this object was last modified.
     */
    @Override
    public Date getModificationTime() {
        // No separate modification time is kept; it is the same as the creation time.
        return getCreationTime();
    }

    /**
     * Returns the unique ID for this object.
     */
    @Override
    public String getName() {
        // The name, and through getDesc the description, is the primary key string, or null while
        // getPK cannot build a key.
        IPK pk = getPK();
        return pk != null ? pk.getStringID() : null;
    }

    /**
     * Returns a reference to this primary key for this object.
     */
    @Override
    public IPK getPK() {
        // The key is built only when none is cached and the interval, instrument, session id and
        // sub-session id are all set. Otherwise the cached value is returned, which may be null.
        if (mPK == null && getFXCMTimingInterval() != null && getInstrument() != null && getTradingSessionID() != null
                && getTradingSessionSubID() != null) {
            try {
                StringBuffer sb = new StringBuffer();
                // Key parts are joined without separators. Session "A", sub-session "B", symbol
                // "XYZ" and interval code "c" give "ABXYZc".
                sb.append(getTradingSessionID()).append(getTradingSessionSubID());
                sb.append(getInstrument().getSymbol()).append(getFXCMTimingInterval().getCode());
                String id = sb.toString();
                // A bar snapshot appends date then time when both are set, so its key changes with
                // each bar. A tick snapshot keeps one key per session, symbol and interval.
                if (!getFXCMTimingInterval().equals(FXCMTimingIntervalFactory.TICK) && getTime() != null && getDate() != null) {
                    sb.append(getDate().toString());
                    sb.append(getTime().toString());
                    id = sb.toString();
                }
                // If NotDefinedException is thrown while building, mPK stays null and the next
                // call tries again.
                mPK = new GenericPK(id);
            }
            catch (NotDefinedException nde) {
            }
        }
        return mPK;
    }

    /**
     * Returns the current status of this object.
     */
    @Override
    public IStatus getStatus() {
        // No status is kept, so null is returned.
        return null;
    }

    /**
     * Returns the tick volume.
     */
    @Override
    public int getTickVolume() {
        return mTickVolume;
    }

    /**
     * Returns an indication of whether this object has been deleted from the datastore.
     */
    @Override
    public boolean isDeleted() {
        return false;
    }

    /**
     * Returns an indication of whether this object is newly constructed and not yet in the datastore.
     */
    @Override
    public boolean isNew() {
        // isNew always returns true and setNew is ignored, so the entity always reports itself as
        // not yet stored.
        return true;
    }

    /**
     * Returns the time in milliseconds that this object was last touched.
     */
    @Override
    public long lastTouch() {
        return mTouchTime;
    }

    /**
     * Prints the state of this object to the specified print stream.
     */
    @Override
    public void printState(PrintStream out) {
        // Falls back to standard output when no stream is given.
        if (out != null)
            out.println(toString());
        else
            System.out.println(toString());

    }

    /**
     * Resets the state of this entity to make it easier to reuse instances.
     */

    @Override
    public void reset() {
        // call the parent class reset to reset it first
        super.reset();
        // reset the rest
        mAskLow = 0.0;
        // Prices go back to 0, the value that toMessage and updateEntry treat as absent.
        mAskHigh = 0.0;
        mAskOpen = 0.0;
        mAskClose = 0.0;
        mLow = 0.0;
        mHigh = 0.0;
        mBidLow = 0.0;
        mBidHigh = 0.0;
        mBidOpen = 0.0;
        mBidClose = 0.0;

        // Side-specific quote details are cleared, so a reused instance does not carry a previous
        // message's ids, originators or currencies into the next fill.
        mBidId = null;
        mBidQuoteCondition = null;
        mBidQuoteType = 0;
        mBidExpireDate = null;
        mBidExpireTime = null;
        mBidOriginator = null;
        mBidCurrency = null;
        mBidEntrySize = 0.0;


        mAskId = null;
        mAskQuoteCondition = null;
        mAskQuoteType = 0;
        mAskExpireDate = null;
        mAskExpireTime = null;
        mAskOriginator = null;
        mAskCurrency = null;
        mAskEntrySize = 0.0;
    }

    /**
     * Sets the ask close.
     */
    @Override
    public void setAskClose(double askClose) {
        mAskClose = askClose;
    }

    /**
     * Sets the ask currency.
     */
    @Override
    public void setAskCurrency(String aAskCurrency) {
        mAskCurrency = aAskCurrency;
    }

    /**
     * Sets the ask entry SIZE.
     */
    @Override
    public void setAskEntrySize(double aAskEntrySize) {
        mAskEntrySize = aAskEntrySize;
    }

    /**
     * Sets the ask expire date.
     */
    @Override
    public void setAskExpireDate(UTCDate aAskExpireDate) {
        mAskExpireDate = aAskExpireDate;
    }

    /**
     * Sets the ask expire time.
     */
    @Override
    public void setAskExpireTime(UTCTimeOnly aAskExpireTime) {
        mAskExpireTime = aAskExpireTime;
    }

    /**
     * Sets the ask high.
     */
    @Override
    public void setAskHigh(double askHigh) {
        mAskHigh = askHigh;
    }

    /**
     * Sets the id for the ask entry.
     */
    @Override
    public void setAskId(String aAskId) {
        mAskId = aAskId;
    }

    /**
     * Sets the ask low.
     */
    @Override
    public void setAskLow(double askLow) {
        mAskLow = askLow;
    }

    /**
     * Sets the ask open.
     */
    @Override
    public void setAskOpen(double askOpen) {
        mAskOpen = askOpen;
    }

    /**
     * Sets the originator for the ask entry.
     */
    @Override
    public void setAskOriginator(String aAskOriginator) {
        mAskOriginator = aAskOriginator;
    }

    /**
     * Sets the ask quote condition.
     */
    @Override
    public void setAskQuoteCondition(String aAskQuoteCondition) {
        mAskQuoteCondition = aAskQuoteCondition;
    }

    /**
     * Sets the ask quote type.
     */
    @Override
    public void setAskQuoteType(int aAskQuoteType) {
        mAskQuoteType = aAskQuoteType;
    }

    /**
     * Sets the bid close.
     */
    @Override
    public void setBidClose(double bidClose) {
        mBidClose = bidClose;
    }

    /**
     * Sets the bid currency.
     */
    @Override
    public void setBidCurrency(String aBidCurrency) {
        mBidCurrency = aBidCurrency;
    }

    /**
     * Sets the bid entry SIZE.
     */
    @Override
    public void setBidEntrySize(double aBidEntrySize) {
        mBidEntrySize = aBidEntrySize;
    }

    /**
     * Sets the bid expire date.
     */
    @Override
    public void setBidExpireDate(UTCDate aBidExpireDate) {
        mBidExpireDate = aBidExpireDate;
    }

    /**
     * Sets the bid expire time.
     */
    @Override
    public void setBidExpireTime(UTCTimeOnly aBidExpireTime) {
        mBidExpireTime = aBidExpireTime;
    }

    /**
     * Sets the bid high.
     */
    @Override
    public void setBidHigh(double bidHigh) {
        mBidHigh = bidHigh;
    }

    /**
     * Sets the id for the bid entry.
     */
    @Override
    public void setBidId(String aBidId) {
        mBidId = aBidId;
    }

    /**
     * Sets the bid low.
     */
    @Override
    public void setBidLow(double bidLow) {
        mBidLow = bidLow;
    }

    /**
     * Sets the bid open.
     */
    @Override
    public void setBidOpen(double bidOpen) {
        mBidOpen = bidOpen;
    }

    /**
     * Sets the originator for the bid entry.
     */
    @Override
    public void setBidOriginator(String aBidOriginator) {
        mBidOriginator = aBidOriginator;
    }

    /**
     * Sets the bid quote condition.
     */
    @Override
    public void setBidQuoteCondition(String aBidQuoteCondition) {
        mBidQuoteCondition = aBidQuoteCondition;
    }

    /**
     * Sets the bid quote type.
     */
    @Override
    public void setBidQuoteType(int aBidQuoteType) {
        mBidQuoteType = aBidQuoteType;
    }

    /**
     * Sets the date and time that this object was created.
     */
    @Override
    public void setCreationTime(Date timeMillis) {
        // ignored
    }

    /**
     * Sets the date of this entity.
     */
    @Override
    public void setDate(UTCDate date) {
        super.setDate(date);
        // Bar keys include the date, so the cached key is dropped and getPK rebuilds it.
        mPK = null;
    }

    /**
     * Sets this object as deleted from the datastore.
     */
    @Override
    public void setDeleted() {
        // ignored
    }

    /**
     * Sets the human readable name.
     */
    @Override
    public void setDesc(String aDesc) {
        //ignored (NA)
    }

    /**
     * Sets the timing interval of this entity.
     */
    @Override
    public void setFXCMTimingInterval(IFXCMTimingInterval interval) {
        super.setFXCMTimingInterval(interval);
        // The interval code is part of the key and decides whether date and time are included, so
        // the cached key is dropped.
        mPK = null;
    }

    /**
     * Sets the high.
     */
    @Override
    public void setHigh(double high) {
        mHigh = high;
    }

    /**
     * Sets the instrument.
     */
    @Override
    public void setInstrument(Instrument instrument) {
        super.setInstrument(instrument);
        // The symbol is part of the key, so the cached key is dropped.
        mPK = null;
    }

    /**
     * Sets the low.
     */
    @Override
    public void setLow(double low) {
        mLow = low;
    }

    /**
     * Sets the time/date that this object was last modified.
     */
    @Override
    public void setModificationTime(Date timeMillis) {
        //ignored (NA)
    }

    /**
     * Sets the unique ID for this object.
     */
    @Override
    public void setName(String aName) {
        // ignored
    }

    /**
     * Sets this object as not newly constructed or not in the datastore.
     */
    @Override
    public void setNew() {
        // ignored
    }

    /**
     * Sets a reference to this primary key for this object.
     */
    @Override
    public void setPK(IPK aPK) {
        // ignored; the key is built in getPK
    }

    /**
     * Sets the status of this object.
     */
    @Override
    public void setStatus(IStatus aStatus)
            throws GenericException {
        //ignored (NA)
    }

    /**
     * Sets the tick VOLUME.
     */
    @Override
    public void setTickVolume(int aTickVolume) {
        mTickVolume = aTickVolume;
    }

    /**
     * Sets the time of this entity.
     */
    @Override
    public void setTime(UTCTimeOnly time) {
        super.setTime(time);
        // Bar keys include the time, so the cached key is dropped.
        mPK = null;
    }

    /**
     * Sets the trading session ID.
     */
    @Override
    public void setTradingSessionID(String tradingSessionID) {
        super.setTradingSessionID(tradingSessionID);
        // The session id starts the key, so the cached key is dropped.
        mPK = null;
    }

    /**
     * Sets the trading sub session ID.
     */
    @Override
    public void setTradingSessionSubID(String tradingSessionSubID) {
        super.setTradingSessionSubID(tradingSessionSubID);
        // The sub-session id follows the session id in the key, so the cached key is dropped.
        mPK = null;
    }

    /**
     * Prints the fields of the snapshot in one line.
     */
    @Override
    public String toString() {
        // Builds a single-line dump of the quote id, instrument, every price, the interval, the
        // session fields and each bid/ask detail. printState uses it.
        StringBuffer sb = new StringBuffer();
        sb.append("MarketDataSnapshot");
        sb.append("{QuoteID='").append(getQuoteID()).append('\'');
        if (getInstrument() != null) {
            sb.append(",Instrument={");
            sb.append(getInstrument().getFXCMSymID());
            // The symbol lookup is guarded, so an exception from getSymbol prints ",null" instead
            // of aborting the dump.
            try {
                sb.append(",").append(getInstrument().getSymbol());
            }
            catch (Exception e) {
                sb.append(",null")	;
            }
            sb.append("}");
        }
        else {
            sb.append(",Instrument=null");

        }
        sb.append(", Time=").append(getTime());
        sb.append(", Date=").append(getDate());
        sb.append(", AskLow=").append(_getAskLow());
        sb.append(", AskHigh=").append(_getAskHigh());
        sb.append(", AskOpen=").append(_getAskOpen());
        sb.append(", AskClose=").append(_getAskClose());
        sb.append(", Low=").append(_getLow());
        sb.append(", High=").append(_getHigh());
        sb.append(", BidLow=").append(_getBidLow());
        sb.append(", BidHigh=").append(_getBidHigh());
        sb.append(", BidOpen=").append(_getBidOpen());
        sb.append(", BidClose=").append(_getBidClose());
        sb.append(", Interval=").append(getFXCMTimingInterval());
        sb.append(", Complete=").append(isComplete());
        sb.append(", MDReqID='").append(getMDReqID()).append('\'');
        sb.append(", TradingSessionID='").append(getTradingSessionID()).append('\'');
        sb.append(", TradingSessionSubID='").append(getTradingSessionSubID()).append('\'');
        sb.append(", Originator='").append(getOriginator()).append('\'');
        sb.append(", IsTradeable=").append(isTradeable());
        sb.append(", ContinuousFlag=").append(getFXCMContinuousFlag());
        sb.append(", BidId='").append(getBidId()).append('\'');
        sb.append(", BidQuoteCondition='").append(getBidQuoteCondition()).append('\'');
        sb.append(", BidQuoteType=").append(getBidQuoteType());
        sb.append(", BidExpireDate=").append(getBidExpireDate());
        sb.append(", BidExpireTime=").append(getBidExpireTime());
        sb.append(", BidOriginator='").append(getBidOriginator()).append('\'');
        sb.append(", BidCurrency='").append(getBidCurrency()).append('\'');
        sb.append(", BidEntrySize=").append(getBidEntrySize());
        sb.append(", AskId='").append(getAskId()).append('\'');
        sb.append(", AskQuoteCondition='").append(getAskQuoteCondition()).append('\'');
        sb.append(", AskQuoteType=").append(getAskQuoteType());
        sb.append(", AskExpireDate=").append(getAskExpireDate());
        sb.append(", AskExpireTime=").append(getAskExpireTime());
        sb.append(", AskOriginator='").append(getAskOriginator()).append('\'');
        sb.append(", AskCurrency='").append(getAskCurrency()).append('\'');
        sb.append(", AskEntrySize=").append(getAskEntrySize());
        sb.append(", TickVolume=").append(getTickVolume());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Updates the touch time of this object.
     */
    @Override
    public void touch() {
        // Records the current wall-clock time in milliseconds; both constructors call it.
        mTouchTime = System.currentTimeMillis();
    }
}
