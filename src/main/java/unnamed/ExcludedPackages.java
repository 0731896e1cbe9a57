/*
 * Package filter that excludes five fixed application packages and includes none. The array is a
 * public mutable field, and getExcludedPackages returns it directly.
 */
package unnamed;

public class ExcludedPackages extends PackageFilter {
   public String[] packages = new String[]{
      "com.veldefen.alert", "com.veldefen.alert.place_alert", "com.veldefen.quotelist.create_user_list", "com.veldefen.trading", "com.veldefen.tutorials"
   };

   @Override
   public String[] getExcludedPackages() {
      return this.packages;
   }

   @Override
   public String[] getIncludedPackages() {
      return new String[0];
   }
}
