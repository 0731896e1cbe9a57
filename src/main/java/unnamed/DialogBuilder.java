/*
 * Collects a title, a message or custom view, a gravity value and `DialogItem` entries; `create()`
 * turns them into an `OptionsDialog` with the items sorted by ascending `sortKey`.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogBuilder {

	public CharSequence title;
	public CharSequence message;
	public View customView;
	public List items;
	/**
	 * 0, the default, gives a centred wrapped label and orientation 0; any other value gives
	 * orientation 1 and leaves the label's layout unchanged.
	 */
	public int gravity;
	public final Context context;
	public final ChartStyle listAdapter;

	public DialogBuilder(final Context context, final ChartStyle listAdapter) {
		this.items = new ArrayList();
		this.gravity = 0;
		this.context = context;
		this.listAdapter = listAdapter;
	}

	public boolean addItem(final DialogItem dialogItem) {
		return this.items.add(dialogItem);
	}

	public Dialog create() {
		// Sorts the builder's own list in place; `Collections.sort` is stable, so items with equal
		// `sortKey` keep the order they were added in.
		Collections.sort(this.items, new Comparator() {
			public int compareItems(final DialogItem dialogItem, final DialogItem dialogItem1) {
				return dialogItem.sortKey < dialogItem1.sortKey ? -1 : (dialogItem.sortKey == dialogItem1.sortKey ? 0 : 1);
			}

			@Override
			public int compare(final Object o, final Object o1) {
				return compareItems((DialogItem) o, (DialogItem) o1);
			}
		});
		ContentView contentView;
		// A custom view takes precedence, and `message` and the gravity handling of the label are
		// then not used.
		if (this.customView != null) {
			contentView = new CustomView(this.customView);
		}
		else {
			if (this.message == null) {
				// A null message is replaced by empty text, and that value is written back to the
				// field.
				this.message = "";
			}
			contentView = new TextLabelView(this.context, this.message, this.listAdapter);
			if (this.gravity == 0) {
				final TextView textView = (TextView) contentView.getView();
				// With gravity 0 the label wraps its content and is centred horizontally.
				textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
		final OptionsDialog optionsDialog = new OptionsDialog(this.context, this.listAdapter);
		optionsDialog.setItems(this.items);
		optionsDialog.setContent(contentView);
		optionsDialog.setOrientation(this.gravity == 0 ? 0 : 1);
		if (this.title != null) {
			optionsDialog.setTitle(this.title);
		}
		return optionsDialog;
	}

	public void setGravity(final int gravity) {
		this.gravity = gravity;
	}

	public void setMessage(final CharSequence message) {
		this.message = message;
	}

	public void setTitle(final CharSequence title) {
		this.title = title;
	}
}
