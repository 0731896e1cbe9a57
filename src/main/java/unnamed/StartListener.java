/*
 * Calls onStart on each observer as it registers; unregistering does nothing.
 */
package unnamed;

public class StartListener implements ObserverRegistry {
   @Override
   public void register(Lifecycle3 observer) {
      observer.onStart();
   }

   @Override
   public void unregister(Lifecycle3 observer) {
   }
}
