/*
 * Offers a shared instance plus a factory that returns a new Version on each call.
 */
package unnamed;

public final class AppVersions {
    
    public static final AppVersions instance = new AppVersions();

    public static final Version createVersion() {
        Version version = new Version(1, 9, 0);
        return version;
    }
}
