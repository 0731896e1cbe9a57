package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Trade;

public class TradeSerializer extends BinaryObjectReader
{
    public static final TradeSerializer PLAIN;
    public static final TradeSerializer MASKED;
    public boolean masked;
    
    public TradeSerializer(final boolean masked) {
        this.masked = masked;
    }
    
    @Override
    public void write(final BusWriter binaryWriter, final Object o) {
        this.writeTrade(binaryWriter, (Trade)o);
    }
    
    @Override
    public int sizeOf() {
        return 8;
    }
    
    @Override
    public void finishObject(final Object o) {
        this.handleTrade((Trade)o);
    }
    
    @Override
    public void readField(final BinaryBusReader binaryBusReader, final Object o, final byte b, final int n, final int n2) throws BusBufferException {
        this.readTradeField(binaryBusReader, (Trade)o, b, n, n2);
    }
    
    public void handleTrade(final Trade trade) {
    }
    
    public void readTradeField(final BinaryBusReader binaryBusReader, final Trade trade, final byte b, final int n, final int n2) throws BusBufferException {
        switch (n) {
            case 1: {
                trade.Q(binaryBusReader.readInt());
                break;
            }
            case 2: {
                trade.W(binaryBusReader.readInt());
                break;
            }
            case 3: {
                trade.X(binaryBusReader.readInt());
                break;
            }
            case 4: {
                trade.S(binaryBusReader.readInt());
                break;
            }
            case 5: {
                trade.J(binaryBusReader.readString());
                break;
            }
            case 6: {
                trade.O(binaryBusReader.readString());
                break;
            }
            case 7: {
                trade.b0(binaryBusReader.readByte());
                break;
            }
            case 8: {
                trade.R(binaryBusReader.readInt());
                break;
            }
            case 9: {
                trade.G(binaryBusReader.readDouble());
                break;
            }
            case 10: {
                trade.T(binaryBusReader.readDouble());
                break;
            }
            case 11: {
                trade.K(binaryBusReader.readDouble());
                break;
            }
            case 12: {
                trade.L(binaryBusReader.readString());
                break;
            }
            case 13: {
                trade.Z(binaryBusReader.readUnsignedLong());
                break;
            }
            case 14: {
                trade.c0(binaryBusReader.readUnsignedLong());
                break;
            }
            case 15: {
                trade.M(binaryBusReader.readUnsignedLong());
                break;
            }
            case 16: {
                trade.Y(binaryBusReader.readInt());
                break;
            }
            case 17: {
                trade.H(binaryBusReader.readInt());
                break;
            }
            case 18: {
                trade.I(binaryBusReader.readString());
                break;
            }
            case 19: {
                trade.a0(binaryBusReader.readByte());
                break;
            }
            case 24: {
                trade.N(binaryBusReader.readString());
                break;
            }
            case 25: {
                trade.V(binaryBusReader.readDouble());
                break;
            }
            case 28: {
                trade.U(binaryBusReader.readDouble());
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
        return new Trade();
    }
    
    public void writeTrade(final BusWriter binaryWriter, final Trade trade) {
        binaryWriter.writeFieldHeader((byte)5, 1);
        binaryWriter.writeInt(trade.q());
        binaryWriter.writeFieldHeader((byte)5, 2);
        binaryWriter.writeInt(trade.x());
        binaryWriter.writeFieldHeader((byte)5, 3);
        if (this.masked) {
            binaryWriter.writeInt(0);
        }
        else {
            binaryWriter.writeInt(trade.y());
        }
        if (trade.s() != null) {
            binaryWriter.writeFieldHeader((byte)5, 4);
            binaryWriter.writeInt(trade.s());
        }
        if (trade.i() != null) {
            binaryWriter.writeFieldHeader((byte)8, 5);
            binaryWriter.writeString(trade.i());
        }
        if (trade.p() != null) {
            binaryWriter.writeFieldHeader((byte)8, 6);
            binaryWriter.writeString(trade.p());
        }
        binaryWriter.writeFieldHeader((byte)1, 7);
        binaryWriter.writeByte(trade.D());
        binaryWriter.writeFieldHeader((byte)5, 8);
        binaryWriter.writeInt(trade.r());
        binaryWriter.writeFieldHeader((byte)6, 9);
        binaryWriter.writeDouble(trade.f());
        binaryWriter.writeFieldHeader((byte)6, 10);
        binaryWriter.writeDouble(trade.t());
        binaryWriter.writeFieldHeader((byte)6, 11);
        binaryWriter.writeDouble(trade.j());
        if (trade.k() != null) {
            binaryWriter.writeFieldHeader((byte)8, 12);
            binaryWriter.writeString(trade.k());
        }
        binaryWriter.writeFieldHeader((byte)13, 13);
        binaryWriter.writeUnsignedLong(trade.B());
        binaryWriter.writeFieldHeader((byte)13, 14);
        binaryWriter.writeUnsignedLong(trade.F());
        binaryWriter.writeFieldHeader((byte)13, 15);
        binaryWriter.writeUnsignedLong(trade.n());
        binaryWriter.writeFieldHeader((byte)5, 16);
        binaryWriter.writeInt(trade.A());
        if (trade.g() != null) {
            binaryWriter.writeFieldHeader((byte)5, 17);
            binaryWriter.writeInt(trade.g());
        }
        if (trade.h() != null) {
            binaryWriter.writeFieldHeader((byte)8, 18);
            binaryWriter.writeString(trade.h());
        }
        binaryWriter.writeFieldHeader((byte)1, 19);
        binaryWriter.writeByte(trade.C());
        if (trade.o() != null) {
            binaryWriter.writeFieldHeader((byte)8, 24);
            binaryWriter.writeString(trade.o());
        }
        if (trade.v() != null) {
            binaryWriter.writeFieldHeader((byte)6, 25);
            binaryWriter.writeDouble(trade.v());
            if (this.masked) {
                trade.x().intValue();
                trade.r();
                throw null;
            }
        }
        if (trade.u() != null) {
            binaryWriter.writeFieldHeader((byte)6, 28);
            binaryWriter.writeDouble(trade.u());
        }
    }
    
    static {
        PLAIN = new TradeSerializer(false);
        MASKED = new TradeSerializer(true);
    }
}
