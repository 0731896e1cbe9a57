/*
 * A byte receiver that can also be given a SymbolInfo listener.
 */
package unnamed;

public interface ListenerSetter extends ByteReceiver {

    void setListener(SymbolInfo listener);

}
