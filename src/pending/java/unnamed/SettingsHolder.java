/*
 * Holds a ResourceFetcher, starting from DisabledEncoder.getFactory(), and bases equality and hash
 * code on that fetcher alone. Clone uses Object.clone, which is shallow, so a copy shares the same
 * settings instance.
 */
package unnamed;

public abstract class SettingsHolder implements Cloneable {
   public ResourceFetcher settings;

   public SettingsHolder() {
      this.settings = DisabledEncoder.getFactory();
   }

   @Override
   public final SettingsHolder clone() {
      try {
         // The class implements Cloneable, so super.clone does not throw here; the catch only
         // satisfies the checked exception.
         return (SettingsHolder)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   public final ResourceFetcher getSettings() {
      return this.settings;
   }

   @Override
   public boolean equals(Object obj) {
      if(obj instanceof SettingsHolder) {
         SettingsHolder parent = (SettingsHolder)obj;
         return ObjectsUtil.areEqual(this.settings, parent.settings);

      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // A null fetcher hashes to 0.
      return this.settings != null?this.settings.hashCode():0;
   }
}
