package unnamed;

/**
 * The view styling helpers of ViewStyles, under the name part of the code calls them by.
 */
public abstract class DeviceUtils extends ViewStyles {
}
