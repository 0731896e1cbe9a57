/*
 * Mutable holder for a LoadResult target and three independent boolean flags. Each flag starts as
 * false and the target as null until a setter assigns them. The getters and setters read and write
 * the fields directly.
 */
package unnamed;

public class FlagHolder2 {
   public LoadResult target;
   public boolean active;
   public boolean visible;
   public boolean enabled;

   public LoadResult getTarget() {
      return this.target;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setTarget(LoadResult target) {
      this.target = target;
   }

   public void setVisible(boolean visibility) {
      this.visible = visibility;
   }

   public void setEnabled(boolean switchContacts) {
      this.enabled = switchContacts;
   }
}
