/*
 * Reduces a PriceBook to one price point for a chosen chart field: a timestamp plus a price and a
 * lot count, taken from the ask side, the bid side or the last trade. The PriceBar getters expose
 * these values, with close, high and low always NaN. getOpen returns the lots and getHigh2 returns
 * the price.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.trade.api.price.PriceBook;

public class PriceBookSnapshot implements PriceBar {
   public double timestamp;
   public double lots;
   public double lastValue;
   public double price;

   public PriceBookSnapshot(NDChartField field, PriceBook book) {
      // If either top of book is missing, every field stays NaN.
      this.timestamp = Double.NaN;
      this.lastValue = Double.NaN;
      this.lots = Double.NaN;
      this.price = Double.NaN;
      if (book.getBidsTopOfBook() != null && book.getAsksTopOfBook() != null) {
         this.timestamp = book.getTimestamp();
         // A null field leaves price and lots at NaN but still keeps the book timestamp.
         if (field != null) {
            switch (field) {
               case ASK:
                  this.price = book.getAsksTopOfBook().getPrice();
                  this.lots = book.getAsksTopOfBook().getLots();
                  break;
               case BID:
                  this.price = book.getBidsTopOfBook().getPrice();
                  this.lots = book.getBidsTopOfBook().getLots();
                  break;
               case LAST:
                  // A last price of exactly 0.0 counts as no trade, so the bid side is used
                  // instead. For example, last 0.0 with a bid of 1.25 for 3 lots gives price 1.25
                  // and lots 3.
                  if (Double.compare(book.getLast(), 0.0D) != 0) {
                     this.price = book.getLast();
                     this.lots = book.getVolume();
                  } else {
                     this.price = book.getBidsTopOfBook().getPrice();
                     this.lots = book.getBidsTopOfBook().getLots();
                  }
               default:
            }
         }
      }

   }

   @Override
   public double getClose() {
      return Double.NaN;
   }

   @Override
   public double getHigh() {
      return Double.NaN;
   }

   @Override
   public double getLow() {
      return Double.NaN;
   }

   @Override
   public double getTimeStamp() {
      return this.timestamp;
   }

   @Override
   public double getOpen() {
      return this.lots;
   }

   @Override
   public double getHigh2() {
      return this.price;
   }

   @Override
   public double getLow2() {
      // This is always NaN.
      return this.lastValue;
   }
}
