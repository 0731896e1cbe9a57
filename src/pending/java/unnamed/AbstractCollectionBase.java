/*
 * Empty abstract subclass of kotlin.collections.a with no members of its own.
 */
package unnamed;

public abstract class AbstractCollectionBase extends kotlin.collections.a {
}
