/*
 * Keeps positions grouped by symbol and then by track, and builds two reports from them, using the
 * shared CurrencyConverter for prices and conversions. addPosition fills the nested map.
 * getCurrencyExposures nets each symbol's open amounts into per-currency entries through
 * addCurrencyAmount. getPositionInfos turns each position and each of its child positions into
 * PositionInfoWrapper rows with profit, commission and pips. Both reports only read the map, so
 * they show whatever was added since the last clear or reset.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.util.DecimalRounder;
import com.veldefen.trade.api.util.OpenProfitCalculator;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.Position;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PositionBook {

	/**
	 * Outer key is the instrument symbol and inner key the position track.
	 */
	public HashMap<String, HashMap<String, PositionWrapper>> positionsBySymbol;
	public CurrencyConverter priceSource;

	public PositionBook(CurrencyConverter priceSource) {
		this.positionsBySymbol = new HashMap<String, HashMap<String, PositionWrapper>>();
		this.priceSource = priceSource;
	}

	/**
	 * Adds an amount to the entry for one currency. The entry's price accumulates the raw amount,
	 * its volume holds the mid rate of one unit into baseCur, and its high holds that total in
	 * baseCur. Example: amounts 1000 and -500 at rate 1.1 give price 500 and high 550. The first
	 * time a currency is seen with rate 0, it is not put in the map.
	 */
	public final void addCurrencyAmount(Map<String, CurrencyExposureEntry> map, String currency, String baseCur, double amount) {
		double rate = this.priceSource.convertMid(1, currency, baseCur);
		CurrencyExposureEntry qs = map.get(currency);
		if (qs == null) {
			qs = new CurrencyExposureEntry(currency);
			if (rate != 0) {
				qs.setPrice(amount);
				map.put(currency, qs);
			}
		} else {
			qs.setPrice(qs.getPrice() + amount);
		}
		qs.setVolume(rate);
		qs.setHigh(qs.getPrice() * rate);
	}

	/**
	 * Returns true when the symbol has no positions or every one of them is closed.
	 */
	public boolean isSymbolClosed(String symbol) {
		HashMap<String, PositionWrapper> positions = this.positionsBySymbol.get(symbol);
		if (positions != null) {
			for (PositionWrapper p : positions.values()) {
				if (!p.isClosed())
					return false;
			}
		}
		return true;
	}

	public void clear() {
		this.positionsBySymbol.clear();
	}

	/**
	 * Resets and clears positions
	 */
	public void reset() {
		clear();
	}

	/**
	 * CurrencyExposures are separated by Currencies from the Instruments Like
	 * EURUSD is counted to EUR and USD EURCHF is counted to EUR and CHF USDJPY
	 * is counted to USD and JPY etc. and converted to an "equivalent" unit
	 * currency, which sums up the current exposures.
	 */
	public List getCurrencyExposures() {

		Map<String, CurrencyExposureEntry> exposures = new HashMap<String, CurrencyExposureEntry>();
		for (Map.Entry<String, HashMap<String, PositionWrapper>> symbolEntry : this.positionsBySymbol.entrySet()) {
			double totPrice = 0.0;
			double netPosition = 0.0;
			InstrumentInformation ii = null;
			for (Map.Entry<String, PositionWrapper> entry : symbolEntry.getValue().entrySet()) {
				PositionWrapper p = entry.getValue();

				// Instrument information comes from the first position of the symbol, so all its
				// positions are read as one instrument.
				if (ii == null) {
					ii = p.getInstrumentInformation();
				}

				// Closed positions count as zero, and amounts within 1e-10 of zero are skipped.
				double amount = (p.isClosed() ? 0 : p.getAmount());

				if (Math.abs(amount) > 0.0000000001) {
					// weighted average open price over the net position
					totPrice = totPrice * netPosition + amount * p.getOpenPrice();
					netPosition += amount;

					if (Math.abs(netPosition) > 0.0000000001) {
						// Example: buying 100 at 1.10 gives an average of 1.10; then buying 100 at
						// 1.20 gives (1.10*100+100*1.20)/200 = 1.15. If the net position returns
						// to zero, the average resets to 0.
						totPrice /= netPosition;
					} else {
						totPrice = 0.0;
					}
				}
			}

			// Flat symbols have an average of 0, so they add no exposure.
			if (ii != null && Math.abs(totPrice) > 0.0000000001) {
				String baseCur = ii.getCurrencyEnding();

				addCurrencyAmount(exposures, ii.getFromCurrency(), baseCur, netPosition);
				// Example: for EURUSD with net 200 at an average of 1.15, EUR gains 200 and USD
				// loses 230, both valued against the instrument's currency ending.
				addCurrencyAmount(exposures, ii.getToCurrency(), baseCur, -netPosition * totPrice);
			}
		}

		// The order follows the HashMap and is unspecified.
		return new ArrayList<CurrencyExposureEntry>(exposures.values());
	}

	public List getOpenPositionInfos(VeldeFenTradingSettings ndtsi) {
		return getPositionInfos(ndtsi, false);
	}

	public List getPositionInfos(VeldeFenTradingSettings ndtsi, boolean closedPositions) {
		final boolean calculateWithMid = ndtsi.isPLComputedAtMidPrice();
		final DecimalRounder rounder = ndtsi.getDecimalRounder();
		final OpenProfitCalculator preCalculated = ndtsi.getOpenProfitCalculator();
		PriceSide side;
		Double currentPrice;
		double pl;
		double amount;
		String track, currency;
		OrderSide orderSide;
		InstrumentInformation ii;

		List<PositionInfoWrapper> positions = new LinkedList<PositionInfoWrapper>();

		for (HashMap<String, PositionWrapper> _positions : this.positionsBySymbol.values()) {

			for (Map.Entry<String, PositionWrapper> entry : _positions.entrySet()) {
				PositionWrapper _position = entry.getValue();
				ii = _position.getInstrumentInformation();

				amount = _position.getAmount();
				track = entry.getKey();
				currency = _position.getCommissionCcy();

				// When closedPositions is true, only closed positions are reported; when false,
				// only open ones.
				if (closedPositions ? !_position.isClosed() : _position.isClosed())
					continue;
				orderSide = _position.getDirection();
				side = ndtsi.getCalculationPriceSide(orderSide, ii);
				// The price is read with the settings' side for this direction, before the mid
				// override, so that override changes only the side used for conversion below.
				currentPrice = this.priceSource.getPrice(ii.getSymbol(), side);

				if (calculateWithMid) {
					side = PriceSide.MID;
				}

				double openPrice = _position.getOpenPrice();
				if (currentPrice != null) {

					if (preCalculated == null) {
						// Example: BUY 1000 opened at 1.10 with a current price of 1.12 gives 20
						// in the to-currency, which is then converted and multiplied by the profit
						// multiplier.
						pl = ((currentPrice - openPrice) * amount) * (OrderSide.BUY.equals(orderSide) ? 1 : -1);
						pl = this.priceSource.convert(pl, ii.getToCurrency(), ii.getCurrencyEnding(),
								side) * ii.getProfitMultiplier();
					} else {
						pl = preCalculated.calculate(_position, side, currentPrice, this.priceSource);
					}

					if (rounder != null) {
						pl = rounder.round(pl, ii);
					}

				} else {
					// Without a current price, both price and profit are NaN.
					currentPrice = Double.NaN;
					pl = Double.NaN;
				}

				double commissionAmount;

				List<Position> childPositions = _position.getPositions();
				List<PositionInfoWrapper> trades = new ArrayList<PositionInfoWrapper>();
				if (childPositions != null) {
					PositionInfoWrapper child;
					commissionAmount = 0;
					for (Position p : childPositions) {
						double childAmount = p.getAmount();
						double childNormAmount = Math.abs(childAmount);
						if (Math.abs(childAmount + p.getClosedAmount()) > 0.0000000001) {
							// Commission is counted only for the part still open. Example: amount
							// 100, closed amount -40 and commission 5 give (100-40)*5/100 = 3. A
							// child whose closed amount cancels its amount adds nothing, which
							// also skips the zero-amount case.
							commissionAmount += (childNormAmount - Math.abs(p.getClosedAmount()))
									* p.getCommission() / childNormAmount;
						}
						// A child amount of zero counts as SELL.
						OrderSide childSide = childAmount > 0 ? OrderSide.BUY : OrderSide.SELL;

						side = ndtsi.getCalculationPriceSide(childSide, ii);
						if (calculateWithMid) {
							side = PriceSide.MID;
						}
						// Unlike the parent, the child price is read with the side after the mid
						// override.
						Double childPrice = this.priceSource.getPrice(ii.getSymbol(), side);
						double childChange, childPips, childTradeChange;
						if (childPrice != null) {
							childChange = (childSide == OrderSide.BUY ? 1 : -1) * ((childPrice - p.getOpenPrice()) * childNormAmount);
							childChange = this.priceSource.convertMid(childChange, ii.getToCurrency(), ii.getCurrencyEnding());

							childTradeChange = this.priceSource.convertMid(p.getCommission(), currency, ii.getCurrencyEnding());

							childPips = (childSide == OrderSide.BUY ? 1 : -1)
									* ((childPrice - p.getOpenPrice()) * ii.getTenPowerOfPipDecimals());
						} else {
							childPrice = Double.NaN;
							childChange = Double.NaN;
							childTradeChange = Double.NaN;
							childPips = Double.NaN;
						}

						child = new PositionInfoWrapper(ii, _position.getTrack(), childSide,
								childNormAmount, p.getOpenPrice(), childPrice, p.getTime(), childChange, childTradeChange, childPips, p.getInterest(), null);
						child.setOrderID(p.getOrderId());

						trades.add(child);

					}
				} else {
					// Without child positions, the position's whole commission is used.
					commissionAmount = _position.getCommission();
				}

				// Commission is converted from the commission currency to the currency ending at
				// the mid rate.
				double tradeChange = this.priceSource.convertMid(commissionAmount, 
						currency, ii.getCurrencyEnding());

				PositionInfoWrapper positionInfo = new PositionInfoWrapper(ii, track, orderSide, 
						amount, openPrice, _position.getRelatedOrdersList(), 
						_position.getMarginUsage(), _position.getTime(), currentPrice, pl, tradeChange, 
						_position.getInterest());

				positionInfo.setTrades(trades);

				positions.add(positionInfo);
			}
		}

		return positions;
	}

	public void addPosition(PositionWrapper position) {
		String symbol = position.getInstrumentInformation().getSymbol();

		HashMap<String, PositionWrapper> _positions = this.positionsBySymbol.get(symbol);

		if (_positions == null) {
			_positions = new HashMap<String, PositionWrapper>();
			this.positionsBySymbol.put(symbol, _positions);
		}

		// A position with an existing track replaces the earlier one.
		_positions.put(position.getTrack(), position);
	}
}
