/*
 * Pairs a news request with a count, passing the request to the ObjectRegistry constructor with a
 * null first argument.
 */
package unnamed;

public class CountedRequest 
extends ObjectRegistry
{
	
	public final int count;
	
	public CountedRequest(NewsRequestWrapper request, int count) {
		super(null, request);
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
	
}
