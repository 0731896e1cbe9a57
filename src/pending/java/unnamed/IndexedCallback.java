/*
 * Callback that receives a chosen Instrument6 together with its array index.
 */
package unnamed;

public interface IndexedCallback
{

	void onSelected( Instrument6 instrument, int arrayIndex );
}
