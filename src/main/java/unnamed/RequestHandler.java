/*
 * Declares work on DecodedResource values keyed by DigestableKey: execute, merge, evict all, set a
 * priority and register result listeners.
 */
package unnamed;

public interface RequestHandler {

	public void setPriority(int priority);

	public void evictAll();

	public DecodedResource mergeResponse(DigestableKey digestableKey, DecodedResource decodedResource);


	public void addListener(RequestHandler.Listener listener);

	public DecodedResource execute(DigestableKey digestableKey);
	
	public interface Listener {

		public void onResult(DecodedResource decodedResource);

	}

}
