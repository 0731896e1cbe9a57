/*
 * Wraps the platform Spinner so that a touch opens a grid of menu items instead of the built-in
 * dropdown, and gives static helpers that build a styled adapter and wire a spinner to a list of
 * names. bindSpinner creates the spinner if needed, installs the adapter from createAdapter,
 * attaches the caller's selection listener and a touch handler that builds one menu entry per
 * name, and can apply a starting selection a little later. The adapter and the touch handler both
 * keep a reference to the same spinner, so its enabled state and selected position drive how items
 * look and which entry is marked.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppModule;
import unnamed.GridPopup;
import unnamed.MenuItemModel;
import unnamed.StyleIds;
import unnamed.ThemeRes;
import unnamed.ViewIds2;

public class HoloSpinner extends Spinner {

	/**
	 * Kept from whichever constructor ran; every constructor passes StyleIds.spinnerStyle to the
	 * superclass, whatever style argument it was given.
	 */
	public Context context;
	public HoloSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, StyleIds.spinnerStyle);
		this.context = context;
	}

	public HoloSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, StyleIds.spinnerStyle);
		this.context = context;

	}

	public HoloSpinner(Context context) {
		super(context, null, StyleIds.spinnerStyle);
		this.context = context;
	}
	/**
	 * Passes the enabled state to each current child, so the shown item view greys out along with
	 * the spinner itself.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0, size = this.getChildCount(); i < size; i++) {
			this.getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * Without an adapter there are no children to measure a baseline from, so a fixed 25 dp is
	 * returned instead, e.g. 50 px at density 2.0.
	 */
	@Override
	public int getBaseline() {
		if(getAdapter() == null) {
			float dimen = getResources().getDisplayMetrics().density * 25;
			return (int) dimen;
		} else {
			return super.getBaseline();
		}
	}

	public enum SpinnerAlignment {
		LEFT, RIGHT, CENTER, CENTER_PADDING, LARGE;

		/**
		 * Returns a new array on each call, so callers may change it freely.
		 */
		public static SpinnerAlignment[] allAlignments() {
			return new SpinnerAlignment[] { LEFT, RIGHT, CENTER, CENTER_PADDING, LARGE };
		}
	}

	/**
	 * Picks an item layout and the id of the text view inside it from the alignment: LEFT and
	 * CENTER_PADDING keep android.R.id.text1, while RIGHT, LARGE and the default branch use their
	 * own ids. CENTER and a null style both fall to the default branch.
	 */
	public static ArrayAdapter createAdapter(final List names, final SpinnerAlignment style, final Context context, final HoloSpinner spinner) {
		int layout;
		int textViewId = android.R.id.text1;
		if (style == SpinnerAlignment.LEFT) {
			layout = ThemeRes.spinnerItemLeft;
		} else if (style == SpinnerAlignment.RIGHT) {
			layout = ThemeRes.spinnerItemRight;
			textViewId = ViewIds2.spinnerTextRight;
		} else if (style == SpinnerAlignment.CENTER_PADDING) {
			layout = ThemeRes.spinnerItemCenterPadding;
		} else if (style == SpinnerAlignment.LARGE) {
			layout = ThemeRes.spinnerItemLarge;
			textViewId = ViewIds2.spinnerTextLarge;
		} else {
			layout = ThemeRes.spinnerItemCenter;
			textViewId = ViewIds2.spinnerTextCenter;
		}
		// A final copy is needed because the anonymous adapter below captures the id.
		final int textViewId1 = textViewId;
		return new ArrayAdapter(context, layout, textViewId, names) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				// 修改文本
				TextView textView = (TextView) view.findViewById(textViewId1);
				textView.setText(getItem(position).toString());
				return view;
			};

			// Every row reports the spinner's enabled state, so disabling the spinner disables all
			// of its entries at once.
			@Override
			public boolean isEnabled(int position) {
				return spinner.isEnabled();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setEnabled(spinner.isEnabled());
				return view;
			}
		};
	}

	/**
	 * Reuses the given spinner or, when it is null, creates one themed with the spinner style. A
	 * defaultSet of -1 means no starting selection.
	 */
	public static HoloSpinner bindSpinner(final Context context, final List names, final OnItemSelectedListener selectionListener, HoloSpinner spinner, final int defaultSet, final SpinnerAlignment align) {
		if (spinner == null) {
			Context wrapper = new ContextThemeWrapper(context, StyleIds.spinnerStyle);
			spinner = new HoloSpinner(wrapper);
		}

		// A final copy lets the adapter, the touch handler and the delayed task all refer to the
		// same spinner.
		final HoloSpinner finalSpinner = spinner;
		spinner.setAdapter(createAdapter(names, align, context, finalSpinner));
		spinner.setOnItemSelectedListener(selectionListener);
		// Returning true for down, move and up consumes those events, so the Spinner's own touch
		// handling, which would open its dropdown, does not run for them; other actions such as
		// cancel return false.
		spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// A selection listener that also implements OnTouchListener sees every touch
				// first; its return value is ignored.
				if (selectionListener instanceof View.OnTouchListener) {
					((View.OnTouchListener) selectionListener).onTouch(v, event);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setPressed(false);
					List items = new ArrayList();
					int index = 0;
					for (Object obj : names) {
						// Each entry captures its own index, so the first name selects position 0,
						// the second position 1, and so on; the entry matching the current
						// selection is flagged in the model.
						final int i = index++;
						items.add(new MenuItemModel(obj.toString(), new OnClickListener() {

							@Override
							public void onClick(View v) {
								finalSpinner.setSelection(i);
							}
						}, false, finalSpinner.getSelectedItemPosition() == i));
					}

					GridPopup menu = new GridPopup(context, v);
					menu.setFocusable(true);
					menu.setPortraitItems(items, 0);
					menu.hide();
					return true;
				}
				return false;
			}
		});

		// The selection is posted through the host's handler with a 100 ms delay, so it is applied
		// on a later message-loop pass rather than during this call.
		if (defaultSet != -1) {
			AppModule.themeHostOf(context).getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finalSpinner.setSelection(defaultSet);
				}
			}, 100);
		}
		return spinner;
	}
}
