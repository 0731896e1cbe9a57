package unnamed;

/**
 * The layout variant that a build of the app uses for its screens.
 */
public interface LayoutProvider {
}
