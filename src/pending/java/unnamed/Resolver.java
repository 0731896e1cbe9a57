/*
 * A contract with two abstract methods: accepts tests a value, and resolveAll maps a path to a
 * Context2 array.
 */
package unnamed;

public abstract class Resolver {
    public abstract Context2[] resolveAll(Object path);

    public abstract boolean accepts(Object value);
}
