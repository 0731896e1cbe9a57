/*
 * Holds forward and reverse short-to-short tables filled by subclasses; a lookup returns the key
 * itself when it has no entry.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class ShortMapping {
	public Map forward;
	public Map reverse;	
	
	public ShortMapping() {
		forward = new HashMap();
		reverse = new HashMap();
		// Called from this constructor, so subclass field initializers have not run yet when these
		// execute.
		initForward();
		initReverse();
	}
	public abstract void initForward();
	public abstract void initReverse();
	
	public final short mapForward(short key) {
		Short newKey = (Short)forward.get(key);
		if(newKey!=null) {
			return newKey.shortValue();
		} else {
			return key;
		}
	}
	
	public final short mapReverse(short key) {
		Short newKey = (Short)reverse.get(key);
		if(newKey!=null) {
			return newKey.shortValue();
		} else {
			return key;
		}
	}
	
}
