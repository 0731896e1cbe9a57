/*
 * Looks up a ConditionEntry by name; implementations decide what an unknown name returns.
 */
package unnamed;

public interface NameResolver {
    public ConditionEntry findByName(String name);
}
