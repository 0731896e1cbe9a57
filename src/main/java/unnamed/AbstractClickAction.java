package unnamed;

import android.view.View;

/**
 * <p>
 *     Menu item that runs an action with a fixed argument when clicked.
 * </p>
 */
public abstract class AbstractClickAction
    extends MenuItemModel
    implements View.OnClickListener
{
	/**
	 * Argument handed to the action
	 */
	public final Object argument;

	/**
	 * @param label item label
	 * @param enabled whether the item is enabled
	 * @param argument argument handed to the action
	 */
	public AbstractClickAction( final String label, final boolean enabled, final Object argument ) {
		super(label, null, false, enabled);
		this.argument = argument;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View.OnClickListener getListener() {
		// The item is its own listener, so every click goes to onClick below.
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(final View v) {
		// Every click passes the same argument, fixed at construction.
		this.performAction(this.argument);
	}

	public abstract void performAction( Object argument );
}
