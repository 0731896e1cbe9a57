/*
 * Mutable event record for one position-tracking update. It holds five double amounts, an
 * instrument id, a track number and an array of TradePosition, with getters, setters and a
 * toString that lists every field.
 */
package unnamed;

import java.util.Arrays;

/** Event class when update has been received on position tracking. */

public class TrackPositionMessage {
	public double netOpenAmount;
	public double averageOpenPrice;
	public double closedProfitLoss;
	public double openProfitLoss;
	public double calculationPrice;
	public int instrumentID;
	public int trackNumber;
	/**
	 * Stored and returned as the same array reference, without copying.
	 */
	public TradePosition[] positions;
	
    /**
     * Instantiates TrackPositionMessage object to track position changes
     */
    public TrackPositionMessage() {
	    // These explicit zeroes equal the Java defaults. instrumentID and trackNumber also start
	    // at 0, and positions starts as null.
	    netOpenAmount = 0.0;
	    averageOpenPrice = 0.0;
	    closedProfitLoss = 0.0;
	    openProfitLoss = 0.0 ;
	    calculationPrice = 0.0;
    }

    public double getAverageOpenPrice() {
        return averageOpenPrice;
    }

    public double getCalculationPrice() {
        return calculationPrice;
    }

    public double getClosedProfitLoss() {
        return closedProfitLoss;
    }

    /**
     * The accessor pair spells the name Id, while the field is instrumentID.
     */
    public int getInstrumentId() {
        return instrumentID;
    }

    public double getNetOpenAmount() {
        return netOpenAmount;
    }

    public double getOpenProfitLoss() {
        return openProfitLoss;
    }

    public TradePosition[] getPositions() {
        return positions;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setAverageOpenPrice(double averageOpenPrice) {
        this.averageOpenPrice = averageOpenPrice;
    }

    public void setCalculationPrice(double calculationPrice) {
        this.calculationPrice = calculationPrice;
    }

    public void setClosedProfitLoss(double closedProfitLoss) {
        this.closedProfitLoss = closedProfitLoss;
    }

    public void setInstrumentId(int instrumentId) {
        this.instrumentID = instrumentId;
    }

    public void setNetOpenAmount(double netOpenAmount) {
        this.netOpenAmount = netOpenAmount;
    }

    public void setOpenProfitLoss(double openProfitLoss) {
        this.openProfitLoss = openProfitLoss;
    }

    public void setPositions(TradePosition[] positions) {
        this.positions = positions;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

	@Override
    public String toString() {
		// Arrays.toString prints "null" when positions has not been set.
		return "TrackPositionMessage [netOpenAmount=" + netOpenAmount + ", averageOpenPrice=" + averageOpenPrice
				+ ", closedProfitLoss=" + closedProfitLoss + ", openProfitLoss=" + openProfitLoss
				+ ", calculationPrice=" + calculationPrice + ", instrumentID=" + instrumentID + ", trackNumber="
				+ trackNumber + ", positions=" + Arrays.toString(positions) + "]";
	}

}
