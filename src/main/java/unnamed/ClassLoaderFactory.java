package unnamed;

import dalvik.system.DelegateLastClassLoader;

/**
 * Creates class loaders that look up classes in their own path before the parent.
 */
public abstract class ClassLoaderFactory {

    /**
     * Create a delegate-last class loader.
     * @param dexFile Path to the dex file
     * @param parent Parent class loader
     * @return Configured class loader
     */
    public static DelegateLastClassLoader create(String dexFile, ClassLoader parent) {
        // Apart from platform classes, classes found in dexFile win over same-named classes of the
        // parent. The parent is asked only after.
        return new DelegateLastClassLoader(dexFile, parent);
    }

}
