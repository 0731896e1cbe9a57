/*
 * Carries one account's reply about positions on tracks: the positions, a processed count, a
 * status code with optional details, and the flags from FlagHolder. toString joins these for
 * logging.
 */
package unnamed;

import cfh.trading.positions.bus.bto.PositionsStatusCode;

import java.util.Arrays;

public class TrackPositionResponse extends FlagHolder {

    public int accountId;
    public int processedCount;
    public TrackPositionMessage[] positionsOnTracks;

    /**
     * Starts as POSITIONS_AVAILABLE until a setter replaces it.
     */
    public PositionsStatusCode positionStatusCode = PositionsStatusCode.POSITIONS_AVAILABLE;

    public String statusDetails;

    public int getAccountId() {
        return accountId;
    }

    public PositionsStatusCode getPositionStatusCode() {
        return positionStatusCode;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public TrackPositionMessage[] getPositionsOnTracks() {
        return positionsOnTracks;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setPositionStatusCode(PositionsStatusCode positionStatusCode) {
        this.positionStatusCode = positionStatusCode;
    }

    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }

    public void setPositionsOnTracks(TrackPositionMessage[] positionsOnTracks) {
        this.positionsOnTracks = positionsOnTracks;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    @Override
    public String toString() {
        // The flags inherited from FlagHolder are printed under the label TradeIDsProcessed; a
        // null array prints as "null".
        return "TrackPositionResponse [positionStatusCode=" + positionStatusCode
                + ", positionStatusDetails=" + statusDetails
                + ", positionsOnTracks=" + Arrays.toString(positionsOnTracks)
                + "], TradeIDsProcessed: " + Arrays.toString(getFlags()) + ", accountID: " + getAccountId();
    }

}
