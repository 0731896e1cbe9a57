/*
 * Abstract base class adding no members to the class it extends.
 */
package unnamed;

public abstract class KotlinBaseObject extends kotlin.a {
}
