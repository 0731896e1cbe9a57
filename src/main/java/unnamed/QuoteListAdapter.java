/*
 * Adapter whose rows each show a portfolio's name with rename and delete icons. The icons appear
 * only in edit mode and only for items that are not dirty. Icon clicks read the row's portfolio
 * from the view tag. Deleting removes the portfolio from the current session's manager and offers
 * an undo snackbar that reinserts it at its old index. Renaming updates the item, the matching
 * workspace and its tab, then saves the workspaces.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

public class QuoteListAdapter extends BaseListAdapter {

	public boolean editMode;

	public QuoteListAdapter(final Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		// Inflation, view lookup, icon tinting and listener wiring run only when a row view is
		// created; recycled views reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceIds4.quoteListRow, parent, false);

			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.deleteIcon = convertView.findViewById(ViewIds.deleteButton);
			holder.renameIcon = convertView.findViewById(ViewIds.renameButton);
			holder.nameView = convertView.findViewById(ViewIds.nameText);
			ViewStyles.applyDefaultTheme(holder.nameView);

			holder.deleteIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.deleteDrawable, AppNavigation.getTheme().getIconColor()));
			holder.renameIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.editDrawable, AppNavigation.getTheme().getIconColor()));
			holder.renameIcon.setBackground(DrawableUtils.createRippleDrawable(AppNavigation.getTheme().getIconPressedColor(), AppNavigation.getTheme().getBackgroundColor()));
			holder.deleteIcon.setBackground(DrawableUtils.createRippleDrawable(AppNavigation.getTheme().getIconPressedColor(), AppNavigation.getTheme().getBackgroundColor()));

			holder.renameIcon.setOnClickListener(renameListener);
			holder.deleteIcon.setOnClickListener(deleteListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Portfolio currentItem = (Portfolio) getItem(position);
		// Tags are reset on every bind, because recycled icons would otherwise still point at the
		// portfolio of the row they showed before.
		holder.renameIcon.setTag(currentItem);
		holder.deleteIcon.setTag(currentItem);
		holder.nameView.setText(currentItem.getDisplayName());
		// Icons stay hidden for dirty items even in edit mode, and GONE means they take no space.
		final int visibility = (editMode && !currentItem.isDirty()) ? View.VISIBLE : View.GONE;
		holder.renameIcon.setVisibility(visibility);
		holder.deleteIcon.setVisibility(visibility);

		return convertView;
	}

	/**
	 * One listener is shared by all rows; the target portfolio comes from the clicked view's tag,
	 * set in getView.
	 */
	public View.OnClickListener renameListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			renameQuote((Portfolio) v.getTag());
		}
	};

	public View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			deleteQuote((Portfolio) v.getTag(), v);
		}
	};

	public final void deleteQuote(final Portfolio quote, View source) {
		final AbstractBaseApplication app = (AbstractBaseApplication) context.getApplicationContext();
		final BaseTradingSession session = app.getCurrentSession();

		// The index is captured before removal so that undo can put the portfolio back in the same
		// slot.
		final int position = indexOfItem(quote);
		final PortfolioManager quoteListManager = session.getTradeEvents();
		quoteListManager.removeItem(quote);
		quoteListManager.notifyChanged();

		Snackbar.make(source, StringRes.quoteListDeleted, Snackbar.LENGTH_LONG)
				.setAction(StringRes.undo, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The session is looked up again when undo is clicked rather than captured
						// at delete time, so undo acts on whichever session is current then.
						final AbstractBaseApplication app = (AbstractBaseApplication) context.getApplicationContext();
						final BaseTradingSession session = app.getCurrentSession();

						final PortfolioManager quoteListManager = session.getTradeEvents();
						quoteListManager.insertItem(position, quote);
						quoteListManager.notifyChanged();
					}
				}).show();
	}

	public final void renameQuote(final Portfolio item) {
		final String oldName = item.getDisplayName();
		// The original name, not the display name, is the key used to look up the workspace after
		// the rename.
		final String originalName = item.getOriginalName();

		final InputDialog dialog = new InputDialog(context);
		dialog.setHint(context.getString(StringRes.quoteListNameHint));
		dialog.setTitle(context.getString(StringRes.renameQuoteList));
		dialog.setInputText(oldName);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final AbstractBaseApplication app = (AbstractBaseApplication) context.getApplicationContext();
				try {
					final InputDialog dialog2 = (InputDialog) dialog;
					final String newName = dialog2.getValue();

					// An empty name shows an error and changes nothing, and the dialog still
					// closes below.
					if (newName.length() == 0) {
						Toast.makeText(context, StringRes.emptyNameError, Toast.LENGTH_LONG).show();
					} else {

						item.setName(newName);
						final BaseTradingSession session = app.getCurrentSession();

						final PortfolioManager quoteListManager = session.getTradeEvents();
						// After setName, onItemDeleted is called on the session's manager with the
						// renamed item.
						quoteListManager.onItemDeleted(item);

						final WorkspaceModel workspaces = session.getAppConfig();

						final Context context2 = app.getApplicationContext();

						final Workspace cfg = workspaces.getItemByKey(originalName);

						// If no workspace is stored under the original name, only the item and the
						// manager are touched: there is no tab rename and no save.
						if (cfg != null) {
							cfg.getBasicWorkspace().setName(newName);

							final TabManager providerRegistry = session.getProviderRegistry();
							providerRegistry.renameTab(originalName, newName, app.getExecutor(), context2);

							final UserWorkspaceStore storeFactory = new UserWorkspaceStore(context2, session.getSettings());
							storeFactory.saveWorkspaces(workspaces, false, app.getSubscriptionManager());
						}
					}
				} catch (Exception e) {
					// Any exception during the rename is logged through the application, and the
					// dialog is still dismissed afterwards.
					app.logError("Exception while renaming the quotelist.", e);
				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void toggleEditMode() {
		// Flipping the flag alone changes nothing on screen; notifyDataSetChanged rebinds the rows
		// so getView applies the new icon visibility.
		editMode = !editMode;
		notifyDataSetChanged();
	}

	public static class ViewHolder {

		public ImageView deleteIcon;

		public ImageView renameIcon;

		public TextView nameView;
	}
}
