/*
 * Declares four members: one takes a cancellation cause and one returns an iterator.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface wv1 {

	Object j();
  
  	void b(CancellationException cause);
  
  	Object e(sw continuation);
  
  	pn iterator();
}
