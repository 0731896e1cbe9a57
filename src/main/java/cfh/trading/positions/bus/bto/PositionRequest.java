/*
 * Holds one position request as mutable public fields with matching accessors: a request type, an
 * account, an instrument, a track number and an optional array of trade ids. The nested enum maps
 * each request type to a wire byte and back, and the constructor fills defaults so fields missing
 * from a decoded message keep known values.
 */
package cfh.trading.positions.bus.bto;

import java.util.Arrays;

public class PositionRequest {
    public enum RequestType {
        NET_POSITIONS((byte) 0), TRACK_POSITIONS((byte) 1);
        private byte value;
        private RequestType(byte value) {
            this.value = value;
        }
        public byte getValue() {
            return value;
        }
        public static RequestType fromValue(byte bosValue) {
            // The byte is used directly as an index into values(), which works because each
            // constant's value equals its ordinal; anything outside 0..1, such as 2 or -1, yields
            // null.
            if (bosValue < 0 || bosValue > RequestType.values().length - 1) 
                return null;
            return RequestType.values()[bosValue];
        }
    }
    
    public RequestType requestType;
    
    public int accountId;
    
    public int instrumentId;

    public int trackNumber;

    public int[] tradeIds;

    public PositionRequest() {
        super();        
        requestType = RequestType.NET_POSITIONS;
        // -1 marks the account as unset; PositionRequestSerializer.validate rejects any negative
        // account id, so a decoded request without an account fails.
        accountId = -1;
        instrumentId = -1;
        trackNumber = 1;
        tradeIds = null;
    }

    public int getAccountId() {
        return accountId;
    }    

    public int getInstrumentId() {
        return instrumentId;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public int getTrackNumber() {
        return trackNumber;
    }
    
    public int[] getTradeIds() {        
        return tradeIds;
    } 

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setInstrumentId(int instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }
    
    public void setTradeIds(int[] tradeIds) {
        this.tradeIds = tradeIds;
    }

    @Override
    public String toString() {
        return "PositionRequest [requestType=" + requestType + ", accountId=" + accountId + ", instrumentId=" + instrumentId + ", trackNumber=" + trackNumber + ", tradeIDsProcessed="
                + Arrays.toString(tradeIds) + "]";
    }
}
