/*
 * Wraps each incoming price book in a PriceBookSnapshot for this listener's chart field and routes
 * it by arrival order: the first goes to onFirstUpdate, each later one to onNextUpdate, both with
 * the fixed index.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.trade.api.price.PriceBook;

public abstract class ChartFieldListener implements PriceBookListener {

  public final int index;
  public boolean first;
  public NDChartField chartField;

  public ChartFieldListener(int index, NDChartField chartField) {
    this.index = index;
    this.chartField = chartField;
    this.first = true;
  }

  @Override
  public void onPriceBook(PriceBook priceBook) {
    PriceBookSnapshot snap = new PriceBookSnapshot(chartField, priceBook);
    if (first) {
      onFirstUpdate(index, snap);
      // The flag is cleared only after the first call, so setting first back to true sends the
      // next book to onFirstUpdate again.
      first = false;
    }
    else {
      onNextUpdate(index, snap);
    }
  }

  public int getIndex() {
    return index;
  }

  public NDChartField getChartField() {
    return chartField;
  }


  public abstract void onFirstUpdate(int index, PriceBar priceBar);

  public abstract void onNextUpdate(int index, Sampled sampled);

}
