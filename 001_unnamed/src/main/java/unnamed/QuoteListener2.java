package unnamed;

public interface QuoteListener2 extends ByteReceiver {

  void onUpdate( SeriesBuffer quote );

  void onStatus( Code44Message message );

}
