/*
 * Extends ByteReceiver with separate callbacks for account, order and position events, each taking
 * its own message type.
 */
package unnamed;

public interface TradeEventListener extends ByteReceiver {
    public void onAccountEvent(ChartUpdateResponse chartBarResponse);

    public void onOrderEvent(SeriesBuffer seriesBuffer);

    public void onPositionEvent(Code44Message code44Message);
}
