/*
 * Declares a node item whose State can be set and read back.
 */
package unnamed;

import com.veldefen.ui.views.State;

public interface StateView extends NodeItem
{
	void setState(State state);
	
	State getState();
}
