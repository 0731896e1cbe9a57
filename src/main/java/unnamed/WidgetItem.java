package unnamed;

/**
 * One item of a dashboard widget's configuration, as the config parser reads them from a
 * &lt;widget&gt; element: an instrument ticker (ClientDataRef) or a workspace source (TokenHolder).
 */
public abstract class WidgetItem {
}
