/*
 * Gives each TradeUpdateListener callback shown here an empty body, so a subclass overrides only
 * the events it needs and the rest are ignored.
 */
package unnamed;

import java.util.List;

public abstract class EmptyTradeEventListener
    implements TradeUpdateListener {

  /**
   * Like every method below, this does nothing unless a subclass overrides it.
   */
  @Override
  public void onOrdersChanged(String accountId, int action, List orders, Integer closePositionAction) {
    
  }

  @Override
  public void onSelect(AnalysisDetail detail) {
    
  }

  @Override
  public void onError(String symbol) {
    
  }

  @Override
  public void onPositionUpdated(String accountId, int action, AnalysisDetail detail) {
    
  }

  @Override
  public void onPositionsChanged(String accountId, int action, List positions) {
    
  }

  @Override
  public void onTradeEvent(String accountId, int action, AnalysisHeadline eventDetail) {
    
  }

  @Override
  public void onMessage(String symbol) {
    
  }

  @Override
  public void onItemsLoaded(List accounts) {
    
  }

  @Override
  public void onAccountInfo(RequestWrapper account) {
    
  }

}
