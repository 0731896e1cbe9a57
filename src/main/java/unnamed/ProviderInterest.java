package unnamed;

import com.veldefen.atas.framework.markets.InstrumentData;
import com.veldefen.atas.framework.markets.InstrumentInterest;
import com.veldefen.atas.framework.markets.ProviderData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public class ProviderInterest implements MarketDataInterest {
  public final Long id;
  public final ProviderData providerData;
  public final int hashCodeValue;
  public final AtomicBoolean closed = new AtomicBoolean(false);
  public final AtomicBoolean subscribed = new AtomicBoolean(false);

  public ProviderInterest(final ProviderData providerData) {
    this.id = LongCache.boxLong(ID_COUNTER.incrementAndGet());
    this.hashCodeValue = id.hashCode();
    this.providerData = providerData;
  }
  
  @Override
  public boolean isStreaming() {
    return false;
  }

  /**
   * Creates an {@link InstrumentInterest} for the given symbol without opening it.
   * 
   * @param symbol of the instrument
   * @return the new {@link InstrumentInterest}
   * @see #openInstrument(String)
   */
  public InstrumentInterest getInstrument(final String symbol) {
    return createInstrument(symbol, null);
  }

  /**
   * Creates a new {@link InstrumentInterest} for symbol. This is always a different instance and
   * is not opened.
   * 
   * @param naSymbol symbol
   * @return a newly created instance
   * @throws MarketDataException when no instrument data exists for the symbol
   * @see #openInstrument(String)
   */
  @SneakyThrows
  public InstrumentInterest createInstrument(final String naSymbol, InterestListener aggregator){
    final InstrumentData instrumentData = providerData.getEntry(naSymbol);
    if (instrumentData == null) {
      throw new MarketDataException("Instrument data not available for symbol [" + naSymbol
          + "] on provider [" + providerData.getProviderName() + "]");
    }
    return new InstrumentInterest(instrumentData, aggregator);
  }
  
  @Override
  public void close() {
    if (closed.compareAndSet(false, true)) {
      if (subscribed.get()) {
        providerData.unregisterInterest(this);
      }
    }
  }
  
  public void subscribe() {
    if (subscribed.compareAndSet(false, true)) {
      if (!closed.get()) {
        providerData.registerInterest(this);
        if (closed.get()) {
          // close may have run before the registration reached the tracker
          providerData.unregisterInterest(this);
        }
      }
    }
  }

  /**
   * Creates a new {@link InstrumentInterest} for the given symbol and opens it.
   * 
   * @param symbol symbol
   * @return the opened instrument interest
   * @see #getInstrument(String)
   */
  public InstrumentInterest openInstrument(String symbol) {
    InstrumentInterest lInterest = createInstrument(symbol, null);
    lInterest.register();
    return lInterest;
  }

  @Override
  public boolean equals(final Object obj) {
    final boolean lEquals;
    if (this == obj) {
      lEquals = true;
    } else if (null == obj) {
      lEquals = false;
    } else if (!(getClass() == obj.getClass())) {
      lEquals = false;
    } else {
      final ProviderInterest that = (ProviderInterest) obj;
      if (!id.equals(that.id)) {
        lEquals = false;
      } else {
        lEquals = true;
      }
    }
    return lEquals;
  }

  @Override
  public final Long getId() {
    return id;
  }

  @Override
  public int hashCode() {
    return hashCodeValue;
  }

  @Override
  public String toString() {
    return "ProviderInterest [id=" + id + ", providerData=" + providerData + "]";
  }

}
