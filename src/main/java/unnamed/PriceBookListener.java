/*
 * Callback receiving each PriceBook delivered to it.
 */
package unnamed;

import com.veldefen.trade.api.price.PriceBook;

public interface PriceBookListener {
    void onPriceBook(PriceBook item);
}
