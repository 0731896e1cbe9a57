/*
 * Receives order subscription callbacks. onUpdate decodes each update with the fixed orderFields
 * layout and posts handleOrderUpdate for the trading instance to the main thread; the other
 * callbacks only write debug logs. orderFieldSchema is the joined form of that same layout.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.fields.FieldOrder;

public class SoldanorOrderListener implements SoldanorListener {

	public SwanTrading trading;


	public SoldanorOrderListener( SwanTrading pTrading ) {
		trading = pTrading;
	}


	@Override
	public void onUnsubscribed(){
		SwanLog.debug( "LIGHT BOOKED onUnsubscrAll" );
	}


	@Override
	public void onLostUpdates( int arg0, String arg1, int arg2 ){
		SwanLog.debug( "LIGHT BOOKED onRawUpdatesLost" );
	}


	@Override
	public void onItemEnd( int arg0, String arg1 ){
		SwanLog.debug( "LIGHT BOOKED onUnsubscr" );
	}


	@Override
	public void onEndOfSnapshot( int arg0, String arg1 ) {
		SwanLog.debug( "LIGHT BOOKED onSnapshotEnd" );
	}


	/**
	 * Synchronized, so updates decode one at a time. The null check runs inside the posted task,
	 * so a null decode still posts a task that does nothing. Any exception while decoding or
	 * posting is printed, and that update is dropped.
	 */
	@Override
	synchronized public void onUpdate( int pIndex, final String pItem, LabelProvider pUpdate ){
		try {
			final OrderBean order  = OrderBean.fromTradeUpdate( pUpdate, orderFields );
			trading.runOnMainThread( new Runnable() {
				@Override
				public void run(){
					if ( order != null ){
						SwanOrderUtils.handleOrderUpdate( trading, order );
					}
				}
			} );

		} catch ( Exception aEx ){
			aEx.printStackTrace();
		}

	}


	public final static ItemIndex orderFields = new ItemIndex( new FieldOrder[] {
			FieldOrder.ItemKey,
			FieldOrder.Command,
			FieldOrder.SequenceNumber_Era,
			FieldOrder.SequenceNumber_Number,
			FieldOrder.UpdateType,

			FieldOrder.InstructionIdentifier_Key,
			FieldOrder.MarketName,
			FieldOrder.MarketKey,
			FieldOrder.Quantity,
			FieldOrder.TriggerPrice,
			FieldOrder.Level,

			FieldOrder.LinkedTradeInstructionIdentifier_Key,
			FieldOrder.BookingDate,
			FieldOrder.OrderType,
			FieldOrder.Status,
			FieldOrder.TrailingStep,
			FieldOrder.ExpiryDateTime } );

	/**
	 * Static fields initialize in textual order, so orderFields is already built when this join
	 * runs.
	 */
	public final static String orderFieldSchema = orderFields.join();

}
