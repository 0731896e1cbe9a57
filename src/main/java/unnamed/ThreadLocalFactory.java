/*
 * Returns a new ThreadLocal whose type parameter follows the argument's type.
 */
package unnamed;

public abstract class ThreadLocalFactory {

    public static final <T extends BracketedText> ThreadLocal<T> newThreadLocal(T reusableInstance) {
        return new ThreadLocal<T>();
    }
}
