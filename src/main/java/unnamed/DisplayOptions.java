package unnamed;

/**
 * The display options that the application hands to a new view.
 */
public class DisplayOptions {
}
