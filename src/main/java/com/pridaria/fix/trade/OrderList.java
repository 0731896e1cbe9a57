/*
 * Holds a list of OrderSingle orders with list-level fields and converts them to and from a
 * message of type E. toMessage writes the list header tags, then a repeating group under tag 73
 * with one entry per order. fill clears the object, reads the header tags and rebuilds each
 * OrderSingle from the group entries. Orders stay in insertion order in mOrders, and that order
 * sets each order's list sequence number when sending, so toMessage changes the orders it sends by
 * stamping each with its position.
 */
package com.pridaria.fix.trade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ContingencyTypeFactory;
import com.pridaria.fix.IContingencyType;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;

/**
 * OrderList.java
 */
public class OrderList implements ITransportable, IFixDefs {
    /**
     * Shared type code returned by getType for every instance; its code string is E, the same
     * value toMessage uses as the message type.
     */
    public static final ICode OBJ_TYPE = new OrderListType();

    protected UTCTimestamp mTransactTime;
    protected String mFXCMContingencyID;
    private int mBidType;
    private String mListID;
    /**
     * Raw list whose elements must all be OrderSingle, because toMessage casts each one. reset
     * swaps in a new empty list, so a list reference taken before a reset still holds the old
     * orders.
     */
    private List mOrders;
    private IContingencyType mContingencyType;
    private String mTradingSessionID;
    private String mTradingSessionSubID;
    /**
     * Wall-clock milliseconds at construction; neither reset nor fill changes it.
     */
    private long mMakingTime = System.currentTimeMillis();

    public IMessage toMessage(String d, IMessageFactory f) {
        // Passes no trading session IDs, request ID or sequence number, so tags 336 and 625 are
        // given null values.
        return this.toMessage(d, null, null, null, 0, f);
    }

    public IMessage toMessage(String d, String tradingSessionID, String tradingSessionSubID, String reqID, int seqNo, IMessageFactory f) {
        // The factory creates an empty message of type E for d, and the header tags below are set
        // on it one by one.
        IMessage tOut = f.createMessage(d, "E");
        //Tag 66 List ID
        tOut.setValue("66", mListID);
        //Tag 394 - Bid Type
        tOut.setValue("394", mBidType);
        //Tag 68 - Total Orders
        tOut.setValue("68", mOrders.size());
        //Tag 73 - NoOrders
        tOut.setValue("73", mOrders.size());

        //Tag 336 Trading Session ID
        tOut.setValue("336", tradingSessionID);
        //Tag 625 Trading Session Sub ID
        tOut.setValue("625", tradingSessionSubID);

        if (this.mContingencyType != null) {
            //Tag 1385 ContingencyType
            tOut.setValue("1385", this.mContingencyType.getCode());
        }
        if (this.mFXCMContingencyID != null) {
            //Tag 9079 FXCM Contingency ID
            tOut.setValue("9079", this.mFXCMContingencyID);
        }

        //Tag 60 - Transact Time
        if (this.mTransactTime != null) {
            tOut.setValue("60", this.getTransactTime().toString());
        }

        // Each order becomes one tag 73 group entry, in list order. setListSeqNo(i + 1) numbers
        // them from 1, so with three orders the third is sent with sequence number 3, and that
        // number stays on the OrderSingle object afterwards.
        IFieldGroupList tList = f.createFieldGroupList();
        for (int i = 0; i < this.mOrders.size(); i++) {
            OrderSingle order = (OrderSingle) (this.mOrders.get(i));
            order.setListSeqNo(i + 1);
            // The converted order is stored as a field group entry of the list.
            IFieldGroup tFieldSet = order.toMessage(d, f);
            tList.put(tFieldSet);
        }
        // Sets tag 73 again, now to the group of order entries built above, after its earlier
        // count value.
        tOut.setValue("73", tList);

        return tOut;
    }

    public OrderList() {
        // reset creates the order list, so the constructor must call it before addOrder can be
        // used.
        this.reset();
    }

    public void addOrder(OrderSingle order) {
        // Appends at the end with no null or duplicate check, so the same order can appear twice
        // and would then be sent twice.
        this.mOrders.add(order);
    }

    public boolean fill(IMessage msg) {
        // Clearing first means a message without a tag 73 group leaves an empty order list rather
        // than the previous orders.
        reset();

        mFXCMContingencyID = msg.getValueString("9079");
        mContingencyType = ContingencyTypeFactory.toCode(msg.getValueString("1385"));
        mListID = msg.getValueString("66");
        mBidType = msg.getValueInt("394");
        mTradingSessionID = msg.getValueString("336");
        mTradingSessionSubID = msg.getValueString("625");
        // Transact time is only replaced when tag 60 is present; otherwise the earlier value
        // stays, since reset does not clear it.
        if (msg.getValueString("60") != null) {
            setTransactTime(new UTCTimestamp(msg.getValueString("60")));
        }

        IFieldGroupList tEntryList = msg.getValueList("73");
        // A missing tag 73 group leaves the list empty. Each present entry is filled into a new
        // OrderSingle and appended in the group's order.
        if (tEntryList != null) {

            List tEntries = tEntryList.getFields();

            for (int i = 0; i < tEntries.size(); i++) {
                IFieldGroup oldGroup = (IFieldGroup) tEntries.get(i);
                OrderSingle order = new OrderSingle();

                order.fill(oldGroup);
                this.addOrder(order);
            }
        }
        // isValid always returns true in this class, so fill reports success whatever the message
        // held.
        return isValid();
    }

    public int getBidType() {
        return this.mBidType;
    }

    public IContingencyType getContingencyType() {
        return this.mContingencyType;
    }

    public String getFXCMContingencyID() {
        return this.mFXCMContingencyID;
    }

    public String getListID() {
        return this.mListID;
    }

    public long getMakingTime() {
        return mMakingTime;
    }

    public OrderSingle[] getOrders() {
        // Copies into a new array sized to the list, so changes to the returned array do not alter
        // the stored list. The OrderSingle objects themselves are shared.
        return (OrderSingle[]) this.mOrders.toArray(new OrderSingle[this.mOrders.size()]);
    }

    public String getRequestID() {
        // The list ID doubles as the request ID.
        return this.mListID;
    }

    public String getTradingSessionID() {
        return this.mTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return this.mTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return this.mTransactTime;
    }

    public ICode getType() {
        return OBJ_TYPE;
    }

    public boolean isValid() {
        return true;
    }

    public void removeOrder(OrderSingle order) {
        // List.remove(Object) removes only the first element equal to order and does nothing if
        // none matches.
        this.mOrders.remove(order);
    }

    /**
     * Restores the defaults: no list ID, bid type 3, a new empty order list and no contingency
     * values. It leaves transact time, both trading session IDs and the making time untouched.
     */
    public void reset() {
        this.mListID = null;
        this.mBidType = 3;
        this.mOrders = new ArrayList();
        this.mContingencyType = null;
        this.mFXCMContingencyID = null;
    }

    public void setBidType(int pBidType) {
        this.mBidType = pBidType;
    }

    public void setContingencyType(IContingencyType pContingencyType) {
        this.mContingencyType = pContingencyType;
    }

    public void setFXCMContingencyID(String pFXCMContingencyID) {
        this.mFXCMContingencyID = pFXCMContingencyID;
    }

    public void setListID(String pListID) {
        this.mListID = pListID;
    }

    public void setTradingSessionID(String tradingSessionID) {
        this.mTradingSessionID = tradingSessionID;
    }

    public void setTradingSessionSubID(String tradingSessionSubID) {
        this.mTradingSessionSubID = tradingSessionSubID;
    }

    public void setTransactTime(UTCTimestamp pTransactTime) {
        // A null argument is replaced by a newly constructed UTCTimestamp, so after this call
        // mTransactTime is never null.
        if (pTransactTime != null) {
            this.mTransactTime = pTransactTime;
        } else {
            this.mTransactTime = new UTCTimestamp();
        }
    }

    public int size() {
        return this.mOrders.size();
    }

    public String toString() {
        StringBuffer tBuf = new StringBuffer();
        tBuf.append("OrderList");
        tBuf.append("{mBidType=").append(this.mBidType);
        tBuf.append(", mFXCMContingencyID='").append(this.mFXCMContingencyID).append('\'');
        tBuf.append(", mContingencyType=").append(this.mContingencyType);
        tBuf.append(", mListID='").append(this.mListID).append('\'');
        tBuf.append(", mMakingTime=").append(this.mMakingTime);
        tBuf.append(", mOrders=").append(this.mOrders.size());
        // Each order goes on its own tab-indented line, with a newline after the last so the
        // remaining fields start on a fresh line; an empty list prints only the count 0.
        for (int i = 0; i < this.mOrders.size(); i++) {
            tBuf.append("\n\t mOrder=").append(this.mOrders.get(i));
            if ((1 + i) == this.mOrders.size()) {
                tBuf.append("\n");
            }
        }
        tBuf.append(", mTradingSessionID='").append(this.mTradingSessionID).append('\'');
        tBuf.append(", mTradingSessionSubID='").append(this.mTradingSessionSubID).append('\'');
        tBuf.append(", mTransactTime=").append(this.mTransactTime);
        tBuf.append('}');
        return tBuf.toString();
    }

    public boolean update(IMessage pMessage) {
        // Updating is a full refill: the list fields and all orders are replaced from pMessage.
        return this.fill(pMessage);
    }

    /**
     * Type code with code string E, the message type this class reads and writes.
     */
    public static class OrderListType extends ACode {
        public OrderListType() {
            super("E", "OrderListType", "");
        }
    }
} // OrderList
