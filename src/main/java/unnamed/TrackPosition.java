package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A single strategy "position" represents what happened on this strategy with a
 * combination of buys/sells etc.
 * 
 */
public class TrackPosition {

	// The strategy track this is on
	public int track;

	// The current net open amount
	public double netOpenAmount = 0.0;

	// The opposite count
	public double oppositeAmount = 0.0;

	// The current average open price
	public double averageOpenPrice = 0.0;

	// The profit/loss from closed trades of this position
	public double closedProfitLoss = 0.0;

	// The current open profit/loss value
	public double openProfitLoss = 0.0;

	// The latest price to calculate the openProfitLoss from
	public double calculationPrice = 0.0;

	// The raw positions data that make up this strategy position
	public List lots;

	public double totalOffset;
	public String currency;
	public double price;

	public TrackPosition(int track) {
		this.track = track;

		// Create our list for the active positions
		lots = new ArrayList();
	}

	/**
	 * Add a new position to this TrackPosition list and recalculate values such
	 * as netOpenAmount, averageOpenPrice, closedProfitLoss.
	 * 
	 * @param newPosition
	 *            the position to process
	 */
	public void addLot(TradePosition newPosition, double tolerance) {
		 
		List list = lots;
		// Nets the new lot against earlier opposite-sign lots in list order. closedAmount holds
		// the netted part, with the sign opposite to amount. For example, an open +10 lot and a
		// new -4 lot leave closed amounts of -4 and 4.
		for (TradePosition position : (List<TradePosition>) list) {
			double accountingAmount;
						
			// Skips lots whose open amount is within tolerance, and lots with the same sign as the
			// new lot.
			if (Math.abs(accountingAmount = position.getAmount() +position.getClosedAmount()) < tolerance || Math.signum(position.getAmount()) == Math.signum(newPosition.getAmount())) {
			    continue;
			}

			// If the new lot fits within this lot, it is fully absorbed and netting stops.
			// Otherwise this lot is closed out and netting moves on.
			if ((Math.abs(newPosition.getAmount()+ newPosition.getClosedAmount()) <= Math.abs(position.getAmount() + position.getClosedAmount()))) {
				position.setClosedAmount(position.getClosedAmount() + newPosition.getAmount() + newPosition.getClosedAmount());
				newPosition.setClosedAmount(-newPosition.getAmount());
				break;
			}

			newPosition.setClosedAmount(newPosition.getClosedAmount() + position.getAmount() + position.getClosedAmount());
			position.setClosedAmount(-position.getAmount());
		}

		// Add the new position
		synchronized (lots) {
			lots.add(newPosition);
		}


		// Clear our calculations
		//
		netOpenAmount = 0;
		// Totals are rebuilt from all lots on every call. currency ends up as the label of the
		// last open lot.
		averageOpenPrice = 0;
		closedProfitLoss = 0;
		totalOffset = 0;
		// Go through the positions for this strategy

		for (TradePosition position: (List<TradePosition>) lots) {
			double amount = position.getAmount() + position.getClosedAmount();
			if (Math.abs(amount) > tolerance) {
				// Update the amount and average price
				netOpenAmount += amount;
				// This is summed as amount times price and divided by the net amount below. For
				// example, +10 at 1.2 and +5 at 1.5 give 19.5 / 15 = 1.3.
				averageOpenPrice += (amount * position.getPrice());
				totalOffset += position.getFee();
				currency = position.getLabel();
			}
			if (position.getClosedAmount() != 0) {
				// Calculate the profit/loss value
				closedProfitLoss += position.getClosedAmount()
						* position.getPrice();
			}
		}

		if (Math.abs(netOpenAmount) > tolerance) {
			// Do the final average price calculation
			averageOpenPrice = averageOpenPrice / netOpenAmount;
		} else {

			// When flat, the average comes from raw lot amounts. If the latest lot is negative
			// (isLong true), the positive lots are used; otherwise the negative lots.
			boolean isLong = isLong(); 
			
			double price = 0;
			double qnty = 0;
			for (TradePosition position: (List<TradePosition>) list) {
				if(Math.abs(position.getAmount()) < tolerance)
						continue;
				
				if((isLong && position.getAmount() > 0))  {
					price += position.getAmount() * position.getPrice();
					qnty += position.getAmount();
				} else if((!isLong && position.getAmount() <0)) {
					price += Math.abs(position.getAmount() * position.getPrice());
					qnty += Math.abs(position.getAmount());
				}
			}
			
			if(qnty > tolerance) {
				averageOpenPrice = price/qnty;
			}
			// oppositeAmount changes only on this flat path. With no matching lots, the average
			// stays at 0.
			oppositeAmount = qnty;
		}
	}

	/**
	 * Recalculate this position's stats based on the new calcPrice
	 * 
	 * @param calcPrice
	 *            the new price to calculate based on
	 */
	public void updateCalculation(double bid, double ask, double calcPrice, boolean updateCalculations, double tolerance) {
		if (Math.abs(netOpenAmount) > tolerance) {
			// Net long is valued at bid and net short at ask; calcPrice only goes to the lots.
			calculationPrice =  netOpenAmount > 0 ? bid : ask; 
		} else {
			calculationPrice = 0;
		}
		
		if(updateCalculations){
			synchronized (lots) {
				for (TradePosition p : (List<TradePosition>) lots) {
					p.calculateProfitLoss(calcPrice);
				}
			}
		}

		if (Math.abs(netOpenAmount) > tolerance) {
			// Sum up the profit/loss of this strategy position
			openProfitLoss = netOpenAmount * (calculationPrice - averageOpenPrice);
		} else {
			openProfitLoss = 0;
		}
	}

	public double getAverageOpenPrice() {
		return averageOpenPrice;
	}

	public double getPrice() {
		return price;
	}
	
	public double getOppositeAmount() {
		return oppositeAmount;
	}

	public double getClosedProfitLoss() {
		return closedProfitLoss;
	}

	public String getCurrency() {
		return currency;
	}

	public double getNetOpenAmount() {
		return netOpenAmount;
	}

	public double getOpenProfitLoss() {
		return openProfitLoss;
	}

	public List getLots() {
		return this.lots;
	}

	public int getTrack() {
		return track;
	}
	
	public boolean isLong() {
		
		// Picks the lot with the latest date; on equal dates the earlier one in the list wins.
		// With no lots this returns false.
		TradePosition lastPosition = null;
		synchronized (lots) {
			// Cycle through the open positions
			for (TradePosition position : (List<TradePosition>) lots) {
			if(lastPosition == null || position.getDate().after(lastPosition.getDate())){
					lastPosition = position;
				}
			}
		}
	
		// True only when the latest lot's amount is negative beyond 1E-7.
		return lastPosition != null && !(Math.abs(lastPosition.getAmount()) < 1E-7d)
				&& lastPosition.getAmount() < 0;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "TrackPosition [track=" + track + ", netOpenAmount="
				+ netOpenAmount + ", averageOpenPrice=" + averageOpenPrice
				+ ", closedProfitLoss=" + closedProfitLoss
				+ ", openProfitLoss=" + openProfitLoss + ", calculationPrice="
				+ calculationPrice + "]";
	}

}
