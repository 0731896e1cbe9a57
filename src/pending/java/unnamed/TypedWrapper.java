/*
 * Uses the base class's equality but also requires the other object to be a TypedWrapper; the hash
 * stays the base hash.
 */
package unnamed;

public final class TypedWrapper extends SettingsHolder {
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof TypedWrapper) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
