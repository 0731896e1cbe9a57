/*
 * Takes series buffer updates and status messages, on top of the ByteReceiver calls.
 */
package unnamed;

public interface ChartSeriesListener extends ByteReceiver {

  void onUpdate( SeriesBuffer quote );

  void onStatus( Code44Message message );

}
