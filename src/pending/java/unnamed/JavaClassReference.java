/*
 * Wraps a Java Class, together with a module name, as a TypeProvider. Equality and the hash use
 * only the class, so two references to the same class with different module names are equal.
 * toString adds a note that Kotlin reflection is not available.
 */
package unnamed;

public final class JavaClassReference implements TypeProvider {
    public final Class<?> jClass;
    public final String moduleName;

    public JavaClassReference(Class<?> jClass, String moduleName) {
        NullChecks.checkParameterNotNull(jClass, "jClass");
        NullChecks.checkParameterNotNull(moduleName, "moduleName");
        this.jClass = jClass;
        this.moduleName = moduleName;
    }

    @Override
    public Class<?> getType() {
        return this.jClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaClassReference && NullChecks.areEqual(this.getType(), ((JavaClassReference)other).getType());
    }

    @Override
    public int hashCode() {
        return this.getType().hashCode();
    }

    @Override
    public String toString() {
        return this.getType().toString() + " (Kotlin reflection is not available)";
    }
}
