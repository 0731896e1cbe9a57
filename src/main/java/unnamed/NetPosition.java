package unnamed;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Folds the TrackPosition sub positions of one instrument, one per leverage, into net totals and
 * margins.
 */
public class NetPosition
{
	/** Closed profit or loss, summed over the sub positions */
	public double closedProfitLoss = 0;

	/** Open profit or loss, summed over the sub positions */
	public double openProfitLoss = 0;

	/** Net open amount, summed over the sub positions */
	public double netOpenAmount = 0;

	/** Average open price, weighted by the open amounts of the sub positions */
	public double averageOpenPrice = 0;

	/** Total margin requirement, absolute value */
	public double marginRequirement = 0;

	/** Long or short calculation price, depending on the sign of the net open amount */
	public double calculationPrice = 0;

	/** Middle price used for the calculations */
	public double calculationMidPrice = 0;

	/** Margin for the hedged part of this position, absolute value */
	public double hedgeMargin = 0;

	/** Instrument ID */
	public int instrumentId;

	/** The sub positions, grouped by leverage */
	public Map subPositions = new HashMap();

	public IndexedValues accountPosition;

	/** The symbol currencies */
	public final String priceCurrency;
	public final String marginCurrency;


	/**
	 * Creates a new net position for an instrument
	 *
	 * @param accountPosition the account position holding the margin requirement factors
	 * @param instrumentId the instrument id
	 * @param priceCur the price currency
	 * @param marginCur the margin currency
	 */
	public NetPosition(IndexedValues accountPosition, int instrumentId, String priceCur, String marginCur)
	{
		this.accountPosition = accountPosition;
		this.instrumentId = instrumentId;
		this.priceCurrency = priceCur;
		this.marginCurrency = marginCur;		
	}


	/**
	 * Return the average open price.
	 * 
	 * @return the average open price
	 */
	public double getAverageOpenPrice()
	{
		return averageOpenPrice;
	}


	/**
	 * Return the middle price used for the calculations.
	 * 
	 * @return the middle price at the latest update of prices
	 */
	public double getCalculationMidPrice()
	{
		return calculationMidPrice;
	}


	/**
	 * Return the instrument id, needed to query the margin requirements.
	 * 
	 * @return the instrument id
	 */
	public int getInstrumentId()
	{
		return instrumentId;
	}


	/**
	 * Return the margin requirement factor of this instrument, or 0 if there is
	 * no account position.
	 * 
	 * @return the margin requirement factor
	 */
	public double getMarginRequirementFactor()
	{
		// Without an account position every margin derived from this factor becomes 0.
		if (accountPosition == null)
		{
			TradingUtilities.LOGGER.log(Level.WARNING, "The account position corresponding to this net position is null.");
			return 0;
		}

		return accountPosition.valueAt(instrumentId);
	}


	/**
	 * Return the net open amount in traded units, ie a zero value indicates 
	 * no position and positive or negative value that
	 * we are long or short, respectively.
	 * 
	 * @return the traded units
	 */
	public double getNetOpenAmount()
	{
		return netOpenAmount;
	}


	public List getSubPositions()
	{
		// A new list on each call, so adding or removing here leaves subPositions unchanged.
		return new ArrayList(this.subPositions.values());
	}


	public TrackPosition getSubPosition(int leverage)
	{
		// Keys are Integer leverages; a leverage with no trades returns null.
		return (TrackPosition) subPositions.get(new Integer(leverage));
	}


	/**
	 * Add a trade to this position and recalculate the totals
	 * 
	 * @param tradePosition the trade to add
	 * @param minToTrade amounts up to this absolute value count as no position
	 * @param hedgeFactor factor applied to the hedged amount for the hedge margin
	 */
	public void updatePosition(TradePosition tradePosition, double minToTrade, double hedgeFactor)
	{
		// Sub positions are created on first use, one per leverage.
		TrackPosition newPosition = (TrackPosition) this.subPositions.get(tradePosition.getLeverage());

		if (newPosition == null)
		{
			newPosition = new TrackPosition(tradePosition.getLeverage());
			this.subPositions.put(tradePosition.getLeverage(), newPosition);
		}

		// update sub position
		newPosition.addLot(tradePosition, minToTrade);
		netOpenAmount = 0;

		int numTrades = 0;
		// The short factor keeps its negative sign; only its magnitude enters the hedge margin.
		double long_margin_factor = 0, short_margin_factor = 0;
		for (Iterator i = this.subPositions.values().iterator(); i.hasNext();)
		{
			TrackPosition position = (TrackPosition) i.next();

			// The first sub position seeds the totals; each later one is folded into a weighted
			// average.
			if (++numTrades == 1)
			{
				netOpenAmount = position.getNetOpenAmount();
				averageOpenPrice = position.getAverageOpenPrice();
				closedProfitLoss = position.getClosedProfitLoss();

				// update margin factors
				if (Math.signum(netOpenAmount) >= 0)
					long_margin_factor = netOpenAmount;
				else
					short_margin_factor = netOpenAmount; // keep sign!!
			}
			else
			{
				// update margin factors
				if (Math.signum(position.getNetOpenAmount()) >= 0)
					long_margin_factor += position.getNetOpenAmount();
				else
					short_margin_factor += position.getNetOpenAmount();

				// Weighted by amount: 100 at 1.10 plus -40 at 1.20 gives (110 - 48) / 60 = 1.0333.
				averageOpenPrice = netOpenAmount * averageOpenPrice;
				averageOpenPrice += position.getNetOpenAmount() * position.getAverageOpenPrice();

				netOpenAmount += position.getNetOpenAmount();

				// A net within minToTrade counts as flat, which also avoids dividing by zero.
				if (Math.abs(netOpenAmount) > minToTrade)
					averageOpenPrice = averageOpenPrice / netOpenAmount;
				else
					averageOpenPrice = 0;

				closedProfitLoss += position.getClosedProfitLoss();
			}
		}

		// Must follow the net rebuild, since the calculation price depends on its sign; the trade
		// price serves as long, mid and short price.
		updatePrices(tradePosition.getPrice(), tradePosition.getPrice(), tradePosition.getPrice(), true, minToTrade);

		double marginRequirementValue = getMarginRequirementFactor();
		// Only the overlap of long and short is hedged: long 100, short -40, factor 0.02 and
		// hedgeFactor 0.5 give 40 * 0.02 * 0.5 = 0.4.
		hedgeMargin = Math.min(Math.abs(long_margin_factor), Math.abs(short_margin_factor)) * marginRequirementValue * hedgeFactor;
		// Margin applies to the net amount; in the same example that is 60 * 0.02 = 1.2.
		marginRequirement = Math.abs(netOpenAmount * marginRequirementValue);
	}


	/**
	 * Update the calculation price and the middle price, then update the
	 * sub positions and sum up their open profit or loss.
	 * 
	 * @param long_price the long price
	 * @param middle_price the middle price
	 * @param short_price the short price
	 * @param isConverted passed on to the sub positions
	 * @param minToTrade amounts up to this absolute value count as no position
	 */
	public void updatePrices(double long_price, double middle_price, double short_price, boolean isConverted, double minToTrade)
	{
		// Long price when net long, short price when net short, 0 when the net is within
		// minToTrade.
		this.calculationPrice = (Math.abs(netOpenAmount) > minToTrade) ? (Math.signum(netOpenAmount) > 0 ? long_price : short_price) : 0;
		this.calculationMidPrice = middle_price;
		// Reset so open profit or loss is summed afresh over the sub positions on each call.
		this.openProfitLoss = 0;

		for (Iterator i = this.subPositions.values().iterator(); i.hasNext();)
		{
			TrackPosition position = (TrackPosition) i.next();
			position.updateCalculation(long_price, short_price, middle_price, isConverted, minToTrade);
			openProfitLoss += position.getOpenProfitLoss();
		}
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("NetPosition [");
		sb.append("instrumentID=");
		sb.append(this.instrumentId).append(", ");
		sb.append("marginRequirementFactor=");
		sb.append(getMarginRequirementFactor()).append(", ");
		sb.append("priceCcy=");
		sb.append(this.priceCurrency).append(", ");
		sb.append("marginCcy=");
		sb.append(this.marginCurrency).append(", ");
		sb.append("netOpenAmount=");
		sb.append(this.netOpenAmount).append(", ");
		sb.append("averageOpenPrice=");
		sb.append(this.averageOpenPrice).append(", ");
		sb.append("calculationPrice=");
		sb.append(this.calculationPrice).append(", ");
		sb.append("calculationMidPrice=");
		sb.append(this.calculationMidPrice).append(", ");
		sb.append("closedProfitLoss=");
		sb.append(this.closedProfitLoss).append(", ");
		sb.append("openProfitLoss=");
		sb.append(this.openProfitLoss).append(", ");
		sb.append("marginRequirement=");
		sb.append(this.marginRequirement).append("]");

		return sb.toString();
	}
}
