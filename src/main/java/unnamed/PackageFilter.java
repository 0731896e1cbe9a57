package unnamed;

/**
 * A layout variant given by the packages whose screens a build leaves out or keeps.
 */
public abstract class PackageFilter implements LayoutProvider {
    public abstract String[] getExcludedPackages();

    public abstract String[] getIncludedPackages();
}
