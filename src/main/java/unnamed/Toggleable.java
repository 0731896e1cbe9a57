/*
 * Contract for components that can be started, stopped and asked whether they are active.
 */
package unnamed;

public interface Toggleable
{
	
	public abstract boolean isActive();
	
	public abstract void start();
	
	public abstract void stop();
	
}
