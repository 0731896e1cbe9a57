/*
 * Component interface that adds only getType, which reports a Class, to BaseComponent.
 */
package unnamed;

public interface TypeProvider extends BaseComponent {
    Class getType();

}
