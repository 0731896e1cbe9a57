package unnamed;

/**
 * The standard layout variant.
 */
public class DefaultLayoutProvider implements LayoutProvider {
}
