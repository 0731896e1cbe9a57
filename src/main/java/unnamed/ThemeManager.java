package unnamed;

/**
 * The app's navigation and theme state under the name that the screens read it by: the current
 * activity, quote list and alert manager, the search text, and the theme colours of the running
 * app. All of it stands in AppNavigation.
 */
public abstract class ThemeManager extends AppNavigation {
}
