/*
 * An interface with no members of its own beyond those it extends.
 */
package unnamed;

public interface os extends kt0 {
}
