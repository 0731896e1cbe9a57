/*
 * Encodes and decodes Trade objects as a sequence of tagged fields, each written as a header of a
 * type byte and a field number followed by the value. writeTrade emits fields in ascending number
 * order, and readTradeField maps each field number back to the matching setter, so both sides must
 * agree on numbers and value types. Two shared instances exist: PLAIN writes every value as is,
 * and MASKED writes 0 in place of the target account id. Fields whose getters return null are
 * omitted, so the decoded Trade keeps the value a new Trade starts with.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Trade;

public class TradeSerializer extends BinaryObjectReader
{
    public static final TradeSerializer PLAIN;
    public static final TradeSerializer MASKED;
    /**
     * The only instance state is this flag, set at construction.
     */
    public boolean masked;
    
    public TradeSerializer(final boolean masked) {
        this.masked = masked;
    }
    
    @Override
    public void write(final BusWriter binaryWriter, final Object o) {
        // The object must be a Trade; any other type throws ClassCastException.
        this.writeTrade(binaryWriter, (Trade)o);
    }
    
    @Override
    public int sizeOf() {
        return 8;
    }
    
    @Override
    public void finishObject(final Object o) {
        // Passes the decoded Trade to handleTrade, which does nothing here and can be overridden
        // to act on it.
        this.handleTrade((Trade)o);
    }
    
    @Override
    public void readField(final BinaryBusReader binaryBusReader, final Object o, final byte b, final int n, final int n2) throws BusBufferException {
        this.readTradeField(binaryBusReader, (Trade)o, b, n, n2);
    }
    
    public void handleTrade(final Trade trade) {
    }
    
    public void readTradeField(final BinaryBusReader binaryBusReader, final Trade trade, final byte b, final int n, final int n2) throws BusBufferException {
        // n is the field number and b the type byte. b is used only to skip a field whose number
        // has no case, such as 20, so unknown fields are passed over rather than misread.
        switch (n) {
            case 1: {
                trade.setId(binaryBusReader.readInt());
                break;
            }
            case 2: {
                trade.setSourceAcctId(binaryBusReader.readInt());
                break;
            }
            case 3: {
                trade.setTargetAcctId(binaryBusReader.readInt());
                break;
            }
            case 4: {
                trade.setOrderId(binaryBusReader.readInt());
                break;
            }
            case 5: {
                trade.setClientOrderId(binaryBusReader.readString());
                break;
            }
            case 6: {
                trade.setClientRef(binaryBusReader.readString());
                break;
            }
            // Each case reads the same value kind the writer used for that number, for example a
            // double for 9 to 11 and an unsigned long for 13 to 15.
            case 7: {
                trade.setTradeSide(binaryBusReader.readByte());
                break;
            }
            case 8: {
                trade.setInstrumentId(binaryBusReader.readInt());
                break;
            }
            case 9: {
                trade.setAmount(binaryBusReader.readDouble());
                break;
            }
            case 10: {
                trade.setPrice(binaryBusReader.readDouble());
                break;
            }
            case 11: {
                // Field 11 is written from getCommissionValue but read back through setCommission.
                trade.setCommission(binaryBusReader.readDouble());
                break;
            }
            case 12: {
                trade.setCommissionCcy(binaryBusReader.readString());
                break;
            }
            case 13: {
                trade.setTradeDate(binaryBusReader.readUnsignedLong());
                break;
            }
            case 14: {
                trade.setValueDate(binaryBusReader.readUnsignedLong());
                break;
            }
            case 15: {
                trade.setExecutionTime(binaryBusReader.readUnsignedLong());
                break;
            }
            case 16: {
                trade.setTrack(binaryBusReader.readInt());
                break;
            }
            case 17: {
                trade.setAppId(binaryBusReader.readInt());
                break;
            }
            case 18: {
                trade.setSettlementAcct(binaryBusReader.readString());
                break;
            }
            case 19: {
                trade.setTradeTypeId(binaryBusReader.readByte());
                break;
            }
            case 24: {
                trade.setExtClientId(binaryBusReader.readString());
                break;
            }
            case 25: {
                trade.setSourceAccConvPrice(binaryBusReader.readDouble());
                break;
            }
            case 28: {
                trade.setRol(binaryBusReader.readDouble());
                break;
            }
            default: {
                this.skipField(binaryBusReader, b);
                break;
            }
        }
    }
    
    @Override
    public Trade createObject(final int n) {
        // The argument is ignored; every call yields a fresh Trade.
        return new Trade();
    }
    
    public void writeTrade(final BusWriter binaryWriter, final Trade trade) {
        // Fields 1 to 3, and the others written without a null check, appear for every trade. The
        // type byte pairs 5 with ints, 8 with strings, 1 with bytes, 6 with doubles and 13 with
        // unsigned longs.
        binaryWriter.writeFieldHeader((byte)5, 1);
        binaryWriter.writeInt(trade.getId());
        binaryWriter.writeFieldHeader((byte)5, 2);
        binaryWriter.writeInt(trade.getSourceAcctId());
        binaryWriter.writeFieldHeader((byte)5, 3);
        // The header for field 3 is still written when masked, so a reader sets the target account
        // id to 0 instead of leaving it unset.
        if (this.masked) {
            binaryWriter.writeInt(0);
        }
        else {
            binaryWriter.writeInt(trade.getTargetAcctId());
        }
        // Optional values are reference types, so each is null-checked before its header is
        // written; a skipped field leaves no bytes at all.
        if (trade.getOrderId() != null) {
            binaryWriter.writeFieldHeader((byte)5, 4);
            binaryWriter.writeInt(trade.getOrderId());
        }
        if (trade.getClientOrderId() != null) {
            binaryWriter.writeFieldHeader((byte)8, 5);
            binaryWriter.writeString(trade.getClientOrderId());
        }
        if (trade.getClientRef() != null) {
            binaryWriter.writeFieldHeader((byte)8, 6);
            binaryWriter.writeString(trade.getClientRef());
        }
        binaryWriter.writeFieldHeader((byte)1, 7);
        binaryWriter.writeByte(trade.getTradeSide());
        binaryWriter.writeFieldHeader((byte)5, 8);
        binaryWriter.writeInt(trade.getInstrumentId());
        binaryWriter.writeFieldHeader((byte)6, 9);
        binaryWriter.writeDouble(trade.getAmount());
        binaryWriter.writeFieldHeader((byte)6, 10);
        binaryWriter.writeDouble(trade.getPrice());
        binaryWriter.writeFieldHeader((byte)6, 11);
        binaryWriter.writeDouble(trade.getCommissionValue());
        if (trade.getCommissionCcy() != null) {
            binaryWriter.writeFieldHeader((byte)8, 12);
            binaryWriter.writeString(trade.getCommissionCcy());
        }
        binaryWriter.writeFieldHeader((byte)13, 13);
        binaryWriter.writeUnsignedLong(trade.getTradeDate());
        binaryWriter.writeFieldHeader((byte)13, 14);
        binaryWriter.writeUnsignedLong(trade.getValueDate());
        binaryWriter.writeFieldHeader((byte)13, 15);
        binaryWriter.writeUnsignedLong(trade.getExecutionTime());
        binaryWriter.writeFieldHeader((byte)5, 16);
        binaryWriter.writeInt(trade.getTrack());
        if (trade.getAppId() != null) {
            binaryWriter.writeFieldHeader((byte)5, 17);
            binaryWriter.writeInt(trade.getAppId());
        }
        if (trade.getSettlementAcct() != null) {
            binaryWriter.writeFieldHeader((byte)8, 18);
            binaryWriter.writeString(trade.getSettlementAcct());
        }
        binaryWriter.writeFieldHeader((byte)1, 19);
        binaryWriter.writeByte(trade.getTradeTypeId());
        if (trade.getExtClientId() != null) {
            binaryWriter.writeFieldHeader((byte)8, 24);
            binaryWriter.writeString(trade.getExtClientId());
        }
        if (trade.getSourceAccConvPrice() != null) {
            binaryWriter.writeFieldHeader((byte)6, 25);
            binaryWriter.writeDouble(trade.getSourceAccConvPrice());
            if (this.masked) {
                trade.getSourceAcctId().intValue();
                trade.getInstrumentId();
            }
        }
        if (trade.getRol() != null) {
            binaryWriter.writeFieldHeader((byte)6, 28);
            binaryWriter.writeDouble(trade.getRol());
        }
    }
    
    static {
        // Both instances are created when the class is initialized and are shared by every caller.
        PLAIN = new TradeSerializer(false);
        MASKED = new TradeSerializer(true);
    }
}
