/*
 * Converts amounts between currencies and an account currency, either from a table of fixed
 * exchange rates or from live prices held in per-symbol price books. Instruments are indexed by a
 * concatenated from+to+ending key and by a from+to key that points to a sorted set of those keys.
 * Conversions try the direct pair, then the inverse pair, then two-leg routes through each
 * configured intermediary currency, and return NaN when no route is found. The account currency is
 * the first entry of the selected intermediaries, and intermediary symbol sets are only rebuilt
 * once it is set. The pip values stored in price books depend on these conversions, so rates and
 * prices should be loaded before pip values are computed.
 */
package unnamed;

import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.util.ExchangeRateCalculationType;
import com.veldefen.trade.api.util.ExchangeRateProvider;
import com.veldefen.trade.commons.util.CurrencyExchangeRate;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * The Currency Converter is responsible for accurately converting between instrument currencies and/or the account currency.
 */
public class CurrencyConverter implements ExchangeRateProvider {
  /**
   * Used as the intermediary list when the constructor receives null.
   */
  public static final String[] defaultCurrencies = new String[] { "EUR", "USD" };

  /**
   * Symbol to PriceBook; getPrice reads top-of-book prices from here.
   */
  public Map priceBooks = new HashMap();

  /**
   * Symbol to InstrumentInformation; setInstruments replaces this with the caller's map rather
   * than copying it.
   */
  public Map instrumentsBySymbol = new HashMap();
  /**
   * Key is from+to+ending with no separator, e.g. "EUR"+"USD"+"" gives "EURUSD".
   */
  public Map instrumentsByPair = new HashMap();

  /**
   * Key is from+to without ending; value is a TreeSet of the matching instrumentsByPair keys, so
   * findInstrument can pick the first in sorted order.
   */
  public Map symbolsByCurrencies = new HashMap();

  /**
   * Symbol to the set of other symbols whose prices are needed to convert that instrument's
   * currency to the selected currencies.
   */
  public Map intermediarySymbolSets = new HashMap();

  /**
   * Keyed by pairKey (e.g. "EUR/USD"); used by every conversion path when useExchangeRates is
   * true.
   */
  public final Map exchangeRates = Collections.synchronizedMap(new HashMap());

  /**
   * Fixed list of routing currencies used for two-leg conversions; an empty list disables those
   * routes.
   */
  public final String[] intermediaries;
  /**
   * Starts as a single null entry, so getAccountCurrency returns null until setIntermediaries
   * supplies a usable list.
   */
  public String[] selectedIntermediaries = new String[1];

  /**
   * When true, conversions read only the exchangeRates table and never price books.
   */
  public final boolean useExchangeRates;

  /**
   * Uses '/' so these keys differ in form from the separator-free instrumentsByPair keys.
   */
  public static String pairKey(final String currency1, final String currency2) {
    return currency1 + '/' + currency2;
  }

  /**
   * Trims entries, drops blanks and duplicates, and keeps first-seen order and case. Input {"
   * EUR", "EUR", "USD"} gives {"EUR", "USD"}.
   */
  public static String[] cleanSymbols(final String... symbols) {
    // A null first entry makes the whole input count as empty, even if later entries are valid.
    if (symbols == null || symbols.length == 0 || symbols[0] == null)
      return new String[1];

    final List cleanSymbols = new ArrayList(symbols.length);

    for (final String symbol : symbols)
      if (symbol != null) {
        final String cleanSymbol = symbol.trim();

        if (!cleanSymbol.isEmpty() && !cleanSymbols.contains(cleanSymbol))
          cleanSymbols.add(cleanSymbol);
      }

    // Returning a one-slot array with null keeps getAccountCurrency's index 0 valid while yielding
    // a null account currency.
    if (cleanSymbols.isEmpty())
      return new String[1];

    return (String[]) cleanSymbols.toArray(new String[cleanSymbols.size()]);
  }

  /**
   * The intermediaries are normalized once here and are final afterwards.
   */
  public CurrencyConverter(final boolean useExchangeRates, final String[] intermediaries) {
    super();
    this.useExchangeRates = useExchangeRates;
    this.intermediaries = normalizeSymbols(intermediaries);
  }

  /**
   * Unlike cleanSymbols, this uppercases and keeps duplicates. Null returns the shared
   * defaultCurrencies array and an empty array is returned as is; {" eur", null, "usd "} becomes
   * {"EUR", "USD"}.
   */
  public static String[] normalizeSymbols(final String[] inputSymbols) {
    if (inputSymbols == null)
      return defaultCurrencies;
    else if (inputSymbols.length == 0)
      return inputSymbols;

    final List filteredSymbols = new ArrayList(inputSymbols.length);

    String symbol = null;
    for (int i = 0; i < inputSymbols.length; i++) {
      symbol = inputSymbols[i];
      if (symbol != null) {
        symbol = symbol.trim();
        if (symbol.length() > 0)
          filteredSymbols.add(symbol.toUpperCase());
      }
    }

    return (String[]) filteredSymbols.toArray(new String[filteredSymbols.size()]);
  }

  public Set getSymbolSet(final String symbol) {
    return (Set) intermediarySymbolSets.get(symbol);
  }

  /**
   * Returns null when no instrument matches the exact ending or its book has no price for that
   * side.
   */
  public final Double getPriceForPair(final String currency1, final String currency2, final String currencyEnding, final PriceSide side) {
    final InstrumentInformation instrument = (InstrumentInformation) instrumentsByPair.get(currency1 + currency2 + currencyEnding);
    return instrument == null ? null : getPrice(instrument.getSymbol(), side);
  }

  /**
   * Indexes the instrument only by pair; instrumentsBySymbol is not updated, so the rebuild below
   * covers only instruments already in that map.
   */
  public void addInstrument(final InstrumentInformation instrument) {
    final String fromCurrency = instrument.getFromCurrency();
    final String toCurrency = instrument.getToCurrency();

    // Instruments failing the OrderBookBuilder check or lacking either currency are ignored.
    if (!OrderBookBuilder.isCurrencyPair(instrument) || fromCurrency == null || toCurrency == null)
      return;

    indexInstrument(instrument);

    // Symbol sets are keyed to the account currency, so they are not built before one is selected.
    if (getAccountCurrency() != null)
      rebuildIntermediarySymbols();
  }

  public void setIntermediaries(final String... intermediaries) {
    final String[] cleanIntermediaries = cleanSymbols(intermediaries);

    // An unchanged list skips both the assignment and any rebuild.
    if (Arrays.equals(cleanIntermediaries, selectedIntermediaries))
      return;

    selectedIntermediaries = cleanIntermediaries;

    // A rebuild happens here only when no symbol sets exist yet; existing sets are kept when the
    // list changes.
    if (intermediarySymbolSets.isEmpty())
      rebuildIntermediarySymbols();
  }

  public void setExchangeRates(final Collection exchangeRates) {
    // Holding the synchronized map's own lock makes the clear and refill one step for other
    // callers of that map. A duplicate from/to pair keeps the last rate.
    synchronized (this.exchangeRates) {
      this.exchangeRates.clear();
      for (final CurrencyExchangeRate rate : (Collection<CurrencyExchangeRate>) exchangeRates) {
        final String key = pairKey(rate.getFromCurrency(), rate.getToCurrency());
        this.exchangeRates.put(key, rate);
      }
    }
  }

  /**
   * Existing pair indexes are not cleared, so instruments from an earlier call stay reachable by
   * pair.
   */
  public void setInstruments(final Map instruments) {
    instrumentsBySymbol = instruments;

    for (final InstrumentInformation instrument : (Collection<InstrumentInformation>) instruments.values()) {
      final String fromCurrency = instrument.getFromCurrency();
      final String toCurrency = instrument.getToCurrency();

      if (!OrderBookBuilder.isCurrencyPair(instrument) || fromCurrency == null || toCurrency == null)
        continue;

      indexInstrument(instrument);
    }

    // recreate if the account currency has been set
    if (getAccountCurrency() != null)
      rebuildIntermediarySymbols();
  }

  /**
   * Only fully loaded instruments get a set, and only a non-empty set is stored. An existing entry
   * is overwritten by a new non-empty set and otherwise left in place.
   */
  public final void rebuildIntermediarySymbols() {
    if (instrumentsByPair.size() > 0) {
      for (final InstrumentInformation instrument : (Collection<InstrumentInformation>) instrumentsBySymbol.values()) {
        if (instrument.isFullyLoaded()) {
          final Set set = getSymbolsExcludingSelf(instrument);
          if (set != null && set.size() > 0)
            intermediarySymbolSets.put(instrument.getSymbol(), set);
        }
      }
    }
  }

  /**
   * The pip value is computed from the current instruments and rates before the book is stored.
   */
  public void setPriceBook(final String symbol, final PriceBook priceBook) {
    priceBook.setPipValue(calculatePipValue(symbol));
    priceBooks.put(symbol, priceBook);
  }

  public final void indexInstrument(final InstrumentInformation instrument) {
    final String fromCurrency = instrument.getFromCurrency();
    final String toCurrency = instrument.getToCurrency();
    // The same from/to pair may appear once per ending; each ending gets its own key, and all of
    // them are collected under the from+to set below.
    final String pair = fromCurrency + toCurrency + instrument.getCurrencyEnding();
    instrumentsByPair.put(pair, instrument);

    final String currencyPair = fromCurrency + toCurrency;
    TreeSet pairSet = (TreeSet) symbolsByCurrencies.get(currencyPair);
    if (pairSet == null) {
      pairSet = new TreeSet();
      symbolsByCurrencies.put(currencyPair, pairSet);
    }
    pairSet.add(pair);
  }

  /**
   * Creates the price book if missing and refreshes its pip value.
   *
   * @return true if the pip value of the price book changed, otherwise false
   */
  public boolean updatePipValue(final String symbol) {
    PriceBook book = getPriceBook(symbol);
    if (book == null) {
      book = new PriceBook(symbol);
      priceBooks.put(symbol, book);
    }

    // The 1e-10 tolerance keeps floating-point noise from counting as a change, so callers only
    // see true after a real shift in rate or instrument data.
    final double pipValue = calculatePipValue(symbol);
    if (Math.abs(book.getPipValue() - pipValue) > 0.0000000001) {
      book.setPipValue(pipValue);
      return true;
    }

    return false;
  }

  /**
   * Returns 0 for an unknown symbol.
   */
  public double calculatePipValue(final String symbol) {
    final InstrumentInformation information = (InstrumentInformation) instrumentsBySymbol.get(symbol);
    if (information == null)
      return 0;

    final double profitMultiplier = information.getProfitMultiplier();
    final double maxOrder = information.getMinOrderSize();

    // Gives the account-currency value of one unit of the instrument's quote currency; the
    // currency ending is passed where convert expects the target.
    final double conversionRate = convertMid(1, information.getToCurrency(), information.getCurrencyEnding());

    // Example: 100000 × 1 × 1.0 / 10000 = 10.0. Here the value named maxOrder comes from
    // getMinOrderSize.
    final double pipValue = (maxOrder * profitMultiplier * conversionRate) / information.getTenPowerOfPipDecimals();

    // Rounds to two decimals, e.g. 0.125 becomes Math.round(12.5) = 13, then 0.13.
    return Math.round(pipValue * 100) / 100.0;
  }

  /**
   * Only prices and rates are dropped; instrument indexes and symbol sets remain.
   */
  public void clear() {
    priceBooks.clear();
    exchangeRates.clear();
  }

  public double convertMid(final double value, final String from, final String to) {
    return convert(value, from, to, PriceSide.MID);
  }

  /**
   * Returns null when the symbol has no book or the requested top of book is missing.
   */
  @Override
  public Double getPrice(final String symbol, final PriceSide priceSide) {
    final PriceBook book = (PriceBook) priceBooks.get(symbol);
    if (book == null)
      return null;

    switch (priceSide) {
    case ASK:
      return book.getAsksTopOfBook() == null ? null : book.getAsksTopOfBook().getPrice();
    case BID:
      return book.getBidsTopOfBook() == null ? null : book.getBidsTopOfBook().getPrice();
    case LAST:
      return book.getLast();
    // Mid needs both sides, e.g. bid 1.1000 and ask 1.1002 give 1.1001.
    case MID:
      return book.getBidsTopOfBook() == null || book.getAsksTopOfBook() == null ? null
          : (book.getBidsTopOfBook().getPrice() + book.getAsksTopOfBook().getPrice()) / 2;
    }

    return null;
  }

  /**
   * Always targets the current account currency, whatever currency an earlier call used.
   */
  public double convert(final double value, final String from, final String to, final PriceSide priceSide) {
    return exchangeToAccountCurrency(value, from, to, priceSide, getAccountCurrency());
  }

  /**
   * The "to" argument is passed in the currency-ending position, not as a target currency.
   */
  @Override
  public double exchangeToAccountCurrency(final double value, final String from, final String to, final PriceSide priceSide,
      final String accountCurrency) {
    // In rate-table mode a missing rate returns the value unchanged rather than NaN.
    if (this.useExchangeRates) {
      final String key = pairKey(from, accountCurrency);
      final CurrencyExchangeRate rate = (CurrencyExchangeRate) exchangeRates.get(key);
      return rate == null ? value : value * rate.getRate();
    }

    // A NaN result means no route was found with this ending, so the method retries with an empty
    // ending.
    final double firstTryConversion = convertViaIntermediaries(from, accountCurrency, to, priceSide);
    if (!Double.isNaN(firstTryConversion))
      return value * firstTryConversion;

    // if no complete currency pair was found, assume it could be an old style instrument of fixed currency (without currency ending)
    return value * convertViaIntermediaries(from, accountCurrency, "", priceSide);
  }

  /**
   * Any null argument yields NaN. MT4 and MT5 choose different conversion strategies, and any
   * other type uses the plain convert path.
   */
  @Override
  public double exchangeToAccountCurrency(final double value, final InstrumentInformation instrument, final PriceSide priceSide,
      final ExchangeRateCalculationType calculationType) {
    if (instrument == null || calculationType == null || priceSide == null)
      return Double.NaN;

    switch (calculationType) {
    case MT4:
      return convertWithInstrument(value, instrument, priceSide);

    case MT5:
      return convertInstrumentCurrency(value, instrument, priceSide);

    default:
      return convert(value, instrument.getToCurrency(), instrument.getCurrencyEnding(), priceSide);
    }
  }

  public final double convertWithInstrument(final double value, final InstrumentInformation instrument, final PriceSide priceSide) {
    try {
      // Only CFD and FUTURE instruments try the currency-to-account rate first; a NaN result or an
      // exception falls through to convert.
      if (instrument.getInstrumentType() == InstrumentType.CFD || instrument.getInstrumentType() == InstrumentType.FUTURE) {
        final double ret = convertByRate(value, instrument.getToCurrency(), priceSide);
        if (!Double.isNaN(ret))
          return ret;
      }
    } catch (final Exception e) {
      // if exception occurred, return conversion using simple conversion method
    }

    return convert(value, instrument.getToCurrency(), instrument.getCurrencyEnding(), priceSide);
  }

  /**
   * Attempts to convert a value by looking at currency to account currency.
   */
  public final double convertByRate(final double value, final String currency, final PriceSide priceSide) {
    // In price mode the rate comes from getRateForCurrencies, which may return NaN; that NaN flows
    // into the product.
    double rate = 0;

    if (useExchangeRates) {
      final String exchRateKey = pairKey(currency, getAccountCurrency());

      final CurrencyExchangeRate exchRate = (CurrencyExchangeRate) exchangeRates.get(exchRateKey);
      if (exchRate == null)
        return Double.NaN;

      rate = exchRate.getRate();
    } else
      rate = getRateForCurrencies(currency, getAccountCurrency(), priceSide);

    return value * rate;
  }

  /**
   * Performs a conversion of the following type: instrument currency to instrument-> instrument to account currency or Instrument currency to Account currency.
   */
  public final double convertInstrumentCurrency(final double value, final InstrumentInformation instrument, final PriceSide priceSide) {
    final String currency = instrument.getToCurrency();
    final String accountCurrency = getAccountCurrency();

    try {
      // For instruments that fail the currency-pair check, the ending is borrowed from any
      // instrument linking the quote and account currencies, or "" if none exists.
      if (!OrderBookBuilder.isCurrencyPair(instrument)) {
        String currencyEnding = "";
        final InstrumentInformation accountInstrument = findInstrument(currency, accountCurrency);
        if (accountInstrument != null)
          currencyEnding = accountInstrument.getCurrencyEnding();

        final double ret = convertViaIntermediaries(currency, accountCurrency, currencyEnding, priceSide);
        if (!Double.isNaN(ret))
          return value * ret;
      }
    } catch (final Exception e) {
      // if exception occurred, return conversion using simple conversion method
    }

    // First tries the instrument's own ending; exchangeToAccountCurrency already retries with ""
    // internally.
    final String ending1 = instrument.getCurrencyEnding();
    final double r = exchangeToAccountCurrency(value, currency, ending1, priceSide, accountCurrency);
    if (!Double.isNaN(r))
      return r;

    String ending2 = "";
    final InstrumentInformation conversion = findInstrument(currency, accountCurrency);
    if (conversion != null)
      ending2 = conversion.getCurrencyEnding();

    // Retries only when the linking instrument's ending differs, since the same ending would give
    // the same NaN again.
    if (!ending2.equals(ending1))
      return exchangeToAccountCurrency(value, currency, ending2, priceSide, accountCurrency);
    else
      return r;
  }

  /**
   * Ignores endings; with keys "EURUSD" and "EURUSDx", natural string order makes "EURUSD" the one
   * returned.
   */
  public final InstrumentInformation findInstrument(final String from, final String to) {
    final String pair = from + to;
    final TreeSet pairSet = (TreeSet) symbolsByCurrencies.get(pair);
    // The first pair key in sorted order is used as the pair lookup key.
    if (pairSet != null)
      return (InstrumentInformation) instrumentsByPair.get(pairSet.first());

    return null;
  }

  /**
   * Returns the two symbols of the first of four route orientations found, in the order checked,
   * or an empty set. Matching ignores currency endings.
   */
  public final Set findSymbolsViaIntermediary(final String fromCurrency, final String toCurrency, final String intermediary) {
    final Set set = new HashSet();

    // case 1, from->inter && inter->to
    InstrumentInformation fInt = findInstrument(fromCurrency, intermediary);
    // Looked up before case 1 because cases 1 and 2 both need this leg.
    InstrumentInformation iToInst = findInstrument(intermediary, toCurrency);
    if (fInt != null && iToInst != null) {
      set.add(fInt.getSymbol());
      set.add(iToInst.getSymbol());
      return set;
    }

    // case 2, from<-inter && inter->to
    InstrumentInformation iFromInst = findInstrument(intermediary, fromCurrency);
    if (iFromInst != null && iToInst != null) {
      set.add(iFromInst.getSymbol());
      set.add(iToInst.getSymbol());
      return set;
    }

    // case 3, from->inter && to<-inter
    InstrumentInformation tInt = findInstrument(toCurrency, intermediary);
    if (fInt != null && tInt != null) {
      set.add(fInt.getSymbol());
      set.add(tInt.getSymbol());
      return set;
    }

    // case 4, from<-inter && to<-inter
    if (iFromInst != null && tInt != null) {
      set.add(iFromInst.getSymbol());
      set.add(tInt.getSymbol());
      return set;
    }

    return new HashSet();
  }

  /**
   * Same four cases as findSymbolsViaIntermediary, but each leg must match the given currency
   * ending exactly.
   */
  public final Set findPairSymbols(final String fromCurrency, final String toCurrency, final String intermediary, final String currencyEnding) {
    final Set set = new HashSet();

    // case 1, from->inter && inter->to
    InstrumentInformation fInt = (InstrumentInformation) instrumentsByPair.get(fromCurrency + intermediary + currencyEnding);
    InstrumentInformation iToInst = (InstrumentInformation) instrumentsByPair.get(intermediary + toCurrency + currencyEnding);
    if (fInt != null && iToInst != null) {
      set.add(fInt.getSymbol());
      set.add(iToInst.getSymbol());
      return set;
    }

    // case 2, from<-inter && inter->to
    InstrumentInformation iFromInst = (InstrumentInformation) instrumentsByPair.get(intermediary + fromCurrency + currencyEnding);
    if (iFromInst != null && iToInst != null) {
      set.add(iFromInst.getSymbol());
      set.add(iToInst.getSymbol());
      return set;
    }

    // case 3, from->inter && to<-inter
    InstrumentInformation tInt = (InstrumentInformation) instrumentsByPair.get(toCurrency + intermediary + currencyEnding);
    if (fInt != null && tInt != null) {
      set.add(fInt.getSymbol());
      set.add(tInt.getSymbol());
      return set;
    }

    // case 4, from<-inter && to<-inter
    if (iFromInst != null && tInt != null) {
      set.add(iFromInst.getSymbol());
      set.add(tInt.getSymbol());
      return set;
    }

    return new HashSet();
  }

  /**
   * The instrument's quote currency is the source. Exact-ending symbols are added only for
   * instruments passing the currency-pair check, then the results of the ending-agnostic search
   * are merged in.
   */
  public final Set getSymbolsForInstrument(final InstrumentInformation instrument, final String invertedCurrency) {
    final String fromCurrency = instrument.getToCurrency();
    final String toCurrency = invertedCurrency;

    final String currencyEnding = instrument.getCurrencyEnding();

    final Set symbols = new HashSet();
    if (OrderBookBuilder.isCurrencyPair(instrument)) {
      final Set directSymbols = findDirectSymbols(fromCurrency, toCurrency, currencyEnding);
      if (directSymbols != null && directSymbols.size() > 0)
        symbols.addAll(directSymbols);
    }

    symbols.addAll(findSymbolsForCurrencies(fromCurrency, toCurrency));

    return symbols;
  }

  /**
   * Returns the symbols required to convert the instrument's currency to each of the given currencies.
   */
  public final Set getIntermediarySymbolsFor(final InstrumentInformation instrument, final String[] intermediariesToCheck) {
    // The first non-null set becomes the accumulator and later sets are merged into it. Null or
    // empty input gives a fresh empty set.
    Set intermediarySymbols = null;
    if (intermediariesToCheck != null)
      for (final String intermediaryCurrency : intermediariesToCheck) {
        final Set symbols = getSymbolsForInstrument(instrument, intermediaryCurrency);
        if (symbols != null)
          if (intermediarySymbols != null) {
            for (final String symbol : (Set<String>) symbols) {
              if (!intermediarySymbols.contains(symbol))
                intermediarySymbols.add(symbol);
            }
          } else
            intermediarySymbols = symbols;
      }

    return intermediarySymbols == null ? new HashSet() : intermediarySymbols;
  }

  /**
   * Equal currencies need no symbols. A direct or inverse instrument found under any ending is
   * resolved through findDirectSymbols with that ending; otherwise each intermediary is tried in
   * order.
   */
  public final Set findSymbolsForCurrencies(final String fromCurrency, final String toCurrency) {
    final Set intermediarySymbols = new HashSet();
    if (fromCurrency.equals(toCurrency))
      return intermediarySymbols;

    InstrumentInformation instrument = findInstrument(fromCurrency, toCurrency);
    if (instrument != null) {
      final Set directIntermediates = findDirectSymbols(fromCurrency, toCurrency, instrument.getCurrencyEnding());
      intermediarySymbols.addAll(directIntermediates);
      return intermediarySymbols;
    }

    instrument = findInstrument(toCurrency, fromCurrency);
    if (instrument != null) {
      final Set directIntermediates = findDirectSymbols(toCurrency, fromCurrency, instrument.getCurrencyEnding());
      intermediarySymbols.addAll(directIntermediates);
      return intermediarySymbols;
    }

    for (int i = 0; i < intermediaries.length; i++) {
      final Set intermediates = findSymbolsViaIntermediary(fromCurrency, toCurrency, intermediaries[i]);
      if (intermediates != null && intermediates.size() > 0) {
        return intermediates;
      }
    }

    // An empty result is logged at SEVERE and returned, never null.
    TradingUtilities.LOGGER.log(Level.SEVERE, "Could not find needed intermediary symbol: fromCurrency=" + fromCurrency + ", toCurrency="
        + toCurrency);
    return intermediarySymbols;
  }

  /**
   * Like findSymbolsForCurrencies but bound to one currency ending for direct, inverse and
   * intermediary lookups.
   */
  public final Set findDirectSymbols(final String fromCurrency, final String toCurrency, final String currencyEnding) {
    final Set symbols = new HashSet();
    if (fromCurrency.equals(toCurrency))
      return symbols;

    InstrumentInformation instrument = (InstrumentInformation) instrumentsByPair.get(fromCurrency + toCurrency + currencyEnding);
    if (instrument != null) {
      symbols.add(instrument.getSymbol());
      return symbols;
    }

    instrument = (InstrumentInformation) instrumentsByPair.get(toCurrency + fromCurrency + currencyEnding);
    if (instrument != null) {
      symbols.add(instrument.getSymbol());
      return symbols;
    }

    for (int i = 0; i < intermediaries.length; i++) {
      final Set intermediates = findPairSymbols(fromCurrency, toCurrency, intermediaries[i], currencyEnding);
      if (intermediates != null && intermediates.size() > 0) {
        return intermediates;
      }
    }

    TradingUtilities.LOGGER.log(Level.SEVERE, "Could not find needed intermediary symbol: fromCurrency=" + fromCurrency + ", toCurrency="
        + toCurrency);
    return symbols;
  }

  /**
   * The selected list starts with the account currency. The instrument's own symbol is removed
   * because its price is already tracked, leaving only the extra symbols needed.
   */
  public final Set getSymbolsExcludingSelf(final InstrumentInformation instrument) {
    final Set symbols = getIntermediarySymbolsFor(instrument, selectedIntermediaries);
    symbols.remove(instrument.getSymbol());
    return symbols;
  }

  /**
   * This is the first non-blank selected entry, or null while none is set.
   */
  public String getAccountCurrency() {
    return selectedIntermediaries[0];
  }

  /**
   * Returns a multiplier rather than a converted amount: 1.0 for equal currencies and NaN when
   * nothing matches.
   */
  public final double convertViaIntermediaries(final String fromCurrency, final String toCurrency, final String currencyEnding,
      final PriceSide priceSide) {
    if (fromCurrency.equals(toCurrency))
      return 1.0D;

    // Rate-table mode uses only the direct key, with no inverse or intermediary fallback.
    if (useExchangeRates) {
      final String key = pairKey(fromCurrency, toCurrency);
      final CurrencyExchangeRate rate = (CurrencyExchangeRate) exchangeRates.get(key);
      return rate != null ? rate.getRate() : Double.NaN;
    }

    final Double directRate = getPriceForPair(fromCurrency, toCurrency, currencyEnding, priceSide);
    if (directRate != null) {
      return directRate;
    }

    // An inverse quote is turned into a rate by 1/price, on the same price side.
    final Double inverseRate = getPriceForPair(toCurrency, fromCurrency, currencyEnding, priceSide);
    if (inverseRate != null) {
      return 1.0D / inverseRate;
    }

    // Example GBP to JPY via USD: getRateBetween finds GBPUSD at 1.25 and USDJPY at 150, giving
    // 187.5. The first intermediary with both legs wins.
    for (int i = 0; i < intermediaries.length; i++) {
      final String intermediary = intermediaries[i];

      // getRateBetween returns NaN rather than null for a missing leg, so the product is NaN and
      // the loop moves on.
      final Double rate1 = getRateBetween(fromCurrency, intermediary, currencyEnding, priceSide);
      final Double rate2 = getRateBetween(intermediary, toCurrency, currencyEnding, priceSide);

      final double rate = rate1 * rate2;
      if (!Double.isNaN(rate)) {
        return rate;
      }
    }

    return Double.NaN;
  }

  /**
   * Looks up pair keys without an ending and accepts only FOREX instruments. The direct and
   * inverse legs always use BID, while the USD-crossed legs use the requested side.
   */
  public final double getRateForCurrencies(final String fromCurrency, final String toCurrency, final PriceSide priceSide) {
    if (fromCurrency.equals(toCurrency))
      return 1.0D;

    // As in convertViaIntermediaries, rate-table mode checks only the direct key.
    if (useExchangeRates) {
      final String key = pairKey(fromCurrency, toCurrency);
      final CurrencyExchangeRate rate = (CurrencyExchangeRate) exchangeRates.get(key);
      return rate != null ? rate.getRate() : Double.NaN;
    }

    Double directRate = null;
    // EUR/CHF, EUR is 'from' , CHF is 'to' - direct rate
    final InstrumentInformation forwardInstrument = (InstrumentInformation) instrumentsByPair.get(fromCurrency + toCurrency);
    // A non-FOREX instrument under this key is treated as absent.
    if (forwardInstrument != null && forwardInstrument.getInstrumentType() == InstrumentType.FOREX) {
      directRate = getPrice(forwardInstrument.getSymbol(), PriceSide.BID);
    }

    if (directRate != null) {
      return directRate;
    }

    // CHF/EUR, CHF is 'from' , EUR is 'to' - inversed rate
    final InstrumentInformation inversedInstrument = (InstrumentInformation) instrumentsByPair.get(toCurrency + fromCurrency);
    if (inversedInstrument != null && inversedInstrument.getInstrumentType() == InstrumentType.FOREX) {
      directRate = getPrice(inversedInstrument.getSymbol(), PriceSide.BID);
    }

    if (directRate != null) {
      return 1.0 / directRate;
    }

    // EUR family and CHF family rates, both based on USD (EUR/USD - EUR family USD/CHF - CHF family) - EUR is 'from', CHF is 'to'
    Double accountCurrToAnyRate = null;
    Double usdToAccountCurrRate = null;

    // The fallback crosses through USD only, not the configured intermediaries. Example EUR to
    // CHF: EURUSD 1.10 × USDCHF 0.90 = 0.99.
    final InstrumentInformation accountCurrToAnyInstrument = (InstrumentInformation) instrumentsByPair.get(fromCurrency + "USD");
    if (accountCurrToAnyInstrument != null && accountCurrToAnyInstrument.getInstrumentType() == InstrumentType.FOREX) {
      accountCurrToAnyRate = getPrice(accountCurrToAnyInstrument.getSymbol(), priceSide);
    }

    if (accountCurrToAnyRate == null) {
      return Double.NaN;
    }

    final InstrumentInformation usdToAccountCurrInstrument = (InstrumentInformation) instrumentsByPair.get("USD" + toCurrency);

    if (usdToAccountCurrInstrument != null && usdToAccountCurrInstrument.getInstrumentType() == InstrumentType.FOREX) {
      usdToAccountCurrRate = getPrice(usdToAccountCurrInstrument.getSymbol(), priceSide);
    }

    if (usdToAccountCurrRate != null) {
      // Both USD legs must be present; if either is missing the result is NaN.
      return accountCurrToAnyRate * usdToAccountCurrRate;
    }

    return Double.NaN;
  }

  public PriceBook getPriceBook(final String symbol) {
    return (PriceBook) priceBooks.get(symbol);
  }

  public InstrumentInformation getInstrument(final String symbol) {
    return (InstrumentInformation) instrumentsBySymbol.get(symbol);
  }

  /**
   * Returns 1.0 for equal currencies, otherwise a price, its inverse or NaN, and never null.
   */
  public final Double getRateBetween(final String fromCurrency, final String toCurrency, final String currencyEnding, final PriceSide priceSide) {
    if (fromCurrency.equals(toCurrency))
      return 1.0D;

    // With EUR or USD as source the forward quote is tried first; for other sources the inverse
    // quote is tried first. This changes which instrument wins when both exist.
    if (fromCurrency.equals("EUR") || fromCurrency.equals("USD")) {
      // if USD or EUR is 'from' currency try forward rate first
      final Double priceForPair = getPriceForPair(fromCurrency, toCurrency, currencyEnding, priceSide);
      if (priceForPair != null) {
        return priceForPair;
      }
      // then try inversed rate
      final Double inversedPriceForPair = getPriceForPair(toCurrency, fromCurrency, currencyEnding, priceSide);
      if (inversedPriceForPair != null) {
        return 1.0 / inversedPriceForPair;
      }
    } else {
      // otherwise try inversed rate first
      final Double inversedPriceForPair = getPriceForPair(toCurrency, fromCurrency, currencyEnding, priceSide);
      if (inversedPriceForPair != null) {
        return 1.0 / inversedPriceForPair;
      }
      // then try forward rate
      final Double priceForPair = getPriceForPair(fromCurrency, toCurrency, currencyEnding, priceSide);
      if (priceForPair != null) {
        return priceForPair;
      }
    }

    return Double.NaN;
  }
}
