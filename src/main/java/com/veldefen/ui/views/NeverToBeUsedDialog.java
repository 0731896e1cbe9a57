/*
 * Builds a themed dialog entirely in code: setters and addButton only store a title, message,
 * custom view, list adapter, icons and buttons in fields, and onStart turns them into a view tree
 * through buildView. buildContentView fills the title, message, custom view and list sections from
 * the fields, and createButtonLayout adds a bar of buttons read from the map keyed -1, -2 and -3
 * in the chosen order. Button clicks pass through confirmClick, which subclasses may override to
 * keep the dialog open, and a list in single or multiple choice mode keeps it open on item and
 * button clicks. The content is rebuilt on every start, so values set before show take effect.
 */
package com.veldefen.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

import java.util.HashMap;

import unnamed.AppModule;
import unnamed.ChartStyle;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.StringIds;
import unnamed.StyleIds;
import unnamed.ThemeHost;
import unnamed.ThemeRes;
import unnamed.ThemedArrayAdapter;
import unnamed.ViewIds2;

public abstract class NeverToBeUsedDialog extends Dialog {
	public enum ButtonOrder {
		FIRST_POSITIVE, FIRST_NEGATIVE;

		/**
		 * Returns a new array on each call.
		 */
		public static ButtonOrder[] allOrders() {
			return new ButtonOrder[] { FIRST_POSITIVE, FIRST_NEGATIVE };
		}
	}

	public Context context;
	public LinearLayout rootLayout;
	public CharSequence title, message;
	public BaseAdapter adapter;
	public View customView;
	/**
	 * checkedItem of -1 means no list row is checked initially; zero resource ids mean none set.
	 */
	public int titleResId = 0, iconResId = 0, checkedItem = -1;
	public Drawable startIcon, endIcon;
	public View.OnClickListener iconClickListener;
	/**
	 * Maps the button id to its DialogButton; createButtonLayout reads only keys -1, -2 and -3,
	 * the values DialogInterface uses for positive, negative and neutral.
	 */
	public HashMap buttons = new HashMap();
	public ChartStyle chartStyle;
	public DialogInterface.OnClickListener itemClickListener;
	public boolean cancelable = true;
	public ButtonOrder buttonOrder = ButtonOrder.FIRST_POSITIVE;

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}

	@Override
	public void setTitle(int resId) {
		this.titleResId = resId;
	}

	public NeverToBeUsedDialog(Context context) {
		super(context);
		this.context = context;
		// The window title is turned off here, before any content is set, because the layout draws
		// its own title row.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chartStyle = AppModule.themeHostOf(context).getPresenter();
	}

	public void addButton(int identity, CharSequence name, DialogInterface.OnClickListener targetAction) {
		putButton(identity, name, targetAction);
	}

	/**
	 * Each found button is added with width 0, full height and weight 1, so present buttons share
	 * the bar equally, e.g. two buttons get half each. FIRST_POSITIVE places positive, negative,
	 * neutral; FIRST_NEGATIVE places negative, neutral, positive.
	 */
	public IcsLinearLayout createButtonLayout() {
		// The bar is created with the map's size as its button count.
		IcsLinearLayout tree = AppModule.createButtonBar(context, chartStyle, buttons.size());
		tree.setId(ViewIds2.buttonBar);

		DialogButton positive = null;
		DialogButton negative = null;
		DialogButton neutrual = null;
		switch (buttonOrder) {
			case FIRST_POSITIVE :
				positive = (DialogButton) (buttons.get(-1));
				if (positive != null) {
					tree.addView(createButton(positive), new LinearLayout.LayoutParams(0, -1, 1));
				}

				negative = ((DialogButton) buttons.get(-2));
				if (negative != null) {
					tree.addView(createButton(negative), new LinearLayout.LayoutParams(0, -1, 1));
				}

				neutrual = ((DialogButton) buttons.get(-3));
				if (neutrual != null) {
					tree.addView(createButton(neutrual), new LinearLayout.LayoutParams(0, -1, 1));
				}
				break;
			case FIRST_NEGATIVE :
				negative = ((DialogButton) buttons.get(-2));
				if (negative != null) {
					tree.addView(createButton(negative), new LinearLayout.LayoutParams(0, -1, 1));
				}

				neutrual = ((DialogButton) buttons.get(-3));
				if (neutrual != null) {
					tree.addView(createButton(neutrual), new LinearLayout.LayoutParams(0, -1, 1));
				}

				positive = (DialogButton) (buttons.get(-1));
				if (positive != null) {
					tree.addView(createButton(positive), new LinearLayout.LayoutParams(0, -1, 1));
				}
				break;

			default :
				break;

		}

		return tree;
	}

	public ViewGroup buildContentView() {
		// Falls back to a fixed dark style when the theme host supplied no presenter.
		if (chartStyle == null) {
			chartStyle = new ChartStyle("Black", "Dark", Color.parseColor("#0E0E0E"), Color.parseColor("#FFFFFF"), Color.parseColor("#141414"), Color.parseColor("#171717"), Color
					.parseColor("#eeeeee"),
					Color.parseColor("#aaaaaa")
					);
		}

		rootLayout = (LinearLayout) View.inflate(context, ThemeRes.dialogLayout, null);
		rootLayout.setBackgroundColor(chartStyle.getIndicatorStyle().getBackgroundColor());
		ThemeHost c = AppModule.themeHostOf(context);
		// A list dialog with no icon of its own gets the list icon, which also makes the title row
		// appear.
		if (adapter != null && startIcon == null && iconResId == 0) {
			iconResId = DrawableIds.listDialogIcon;
		}
		// The title row shows when any of title, title resource, start icon, icon resource or end
		// icon is set; otherwise it is hidden.
		if (title != null || titleResId != 0 || startIcon != null || iconResId != 0 || endIcon != null) {
			View divider = rootLayout.findViewById(ViewIds2.titleDivider);
			divider.setBackgroundColor(chartStyle.getIndicatorStyle().getDividerColor());
			divider.setVisibility(View.VISIBLE);

			final TextView titleView = (TextView) rootLayout.findViewById(ViewIds2.titleText);
			titleView.setTextColor(chartStyle.getSizeConfigA());

			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			// Text precedence: the CharSequence title, then the resource id, then a default
			// string.
			if (title != null) {
				titleView.setText(title);
			} else {
				if (titleResId != 0) {
					titleView.setText(titleResId);
				} else {
					titleView.setText(StringIds.dialogDefaultTitle);
				}
			}

			// The bold default set above is replaced whenever the host has a regular typeface.
			if (c.getTypefaceRegular() != null) {
				titleView.setTypeface(c.getTypefaceRegular());
			}

			ImageView startIconView = (ImageView) rootLayout.findViewById(ViewIds2.titleIcon);
			ImageView endIconView = (ImageView) rootLayout.findViewById(ViewIds2.titleEndIcon);
			if (startIcon != null) {
				startIconView.setImageDrawable(startIcon);
			}
			// When both are set, the resource id is applied last and wins over the start drawable.
			if (iconResId != 0) {
				startIconView.setImageResource(iconResId);
			}

			if (endIcon != null) {
				endIconView.setImageDrawable(endIcon);
				// The click listener is attached only when an end icon exists.
				if (iconClickListener != null) {
					endIconView.setOnClickListener(iconClickListener);
				}
			}
		} else {
			rootLayout.findViewById(ViewIds2.titleLayout).setVisibility(View.GONE);
		}
		if (message != null || customView != null || adapter != null) {
			RelativeLayout messageLayout = (RelativeLayout) rootLayout.findViewById(ViewIds2.contentLayout);
			messageLayout.setBackgroundColor(chartStyle.getDecimals());
			if (message != null) {
				TextView messageView = (TextView) messageLayout.findViewById(ViewIds2.messageText);
				messageView.setTextColor(chartStyle.getSizeConfigA());

				messageView.setText(message);
				if (c.getTypefaceRegular() != null) {
					messageView.setTypeface(c.getTypefaceRegular());
				}
			} else {
				rootLayout.findViewById(ViewIds2.messageLayout).setVisibility(View.GONE);
			}

			if (customView != null) {
				// A view may have only one parent, so it is detached from any earlier parent, such
				// as a previous build, before being added.
				if (customView.getParent() != null) {
					((ViewGroup) customView.getParent()).removeView(customView);
				}
				messageLayout.addView(customView);
			}
			if (adapter != null) {
				final ListView listView = (ListView) messageLayout.findViewById(ViewIds2.list);
				listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (checkedItem != -1) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setItemChecked(checkedItem, true);
				}
				Resources resources = context.getResources();

				float density = resources.getDisplayMetrics().density;
				// Minimum height is 220 dp, e.g. 440 px at density 2.0.
				listView.setMinimumHeight((int) (density * 220));

				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, int position, long id) {
						int mode = listView.getChoiceMode();
						if ( mode != ListView.CHOICE_MODE_SINGLE && mode != ListView.CHOICE_MODE_MULTIPLE) {
							dismiss();
						}
						if (itemClickListener != null) {
							itemClickListener.onClick(NeverToBeUsedDialog.this, position);
						}
						
					}
				});
				listView.setBackgroundColor(resources.getColor(ColorIds.listBackground));
				listView.setCacheColorHint(resources.getColor(ColorIds.listBackground));
				if (startIcon == null && iconResId == 0) {
					iconResId = DrawableIds.listDialogIcon;
				}

				if (checkedItem != -1) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setItemChecked(checkedItem, true);
				}
				
				// An adapter using the platform single-choice row layout turns on single choice,
				// which also keeps the dialog open on clicks.
				if (adapter instanceof ThemedArrayAdapter && ((ThemedArrayAdapter)adapter).getResourceId() == android.R.layout.simple_list_item_single_choice) {
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
			}

		}
		return rootLayout;
	}

	/**
	 * Hook for subclasses: returning false from a button click keeps the dialog open and skips
	 * that button's listener.
	 */
	public boolean confirmClick(final DialogInterface dialog, int which) {
		return true;
	}

	public Context getHostContext() {
		return this.context;
	}

	/**
	 * Builds a themed two-line button 48 dp high with weight 1; its view id is the absolute button
	 * id, e.g. -2 becomes 2.
	 */
	public final TextView createButton(final DialogButton config) {
		ContextThemeWrapper styleWrapper = new ContextThemeWrapper(context, StyleIds.dialogButtonStyle);
		HoloButton button = new HoloButton(styleWrapper);

		button.setText(config.label);
		button.setLines(2);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ListView listView = (ListView) NeverToBeUsedDialog.this.findViewById(ViewIds2.list);
				if ((listView != null) && (listView.getAdapter() != null)) {
					int choiceMode = listView.getChoiceMode();

					// In a choice-mode list, confirmClick is not asked and the dialog stays open,
					// but the button's listener still runs.
					if ((choiceMode == ListView.CHOICE_MODE_MULTIPLE) || (choiceMode == ListView.CHOICE_MODE_SINGLE)) {
						// a list in choice mode keeps the dialog open
					} else {
						if (confirmClick(NeverToBeUsedDialog.this, config.id)) {
							dismiss();
						} else {
							return;
						}
					}
				} else {
					if (confirmClick(NeverToBeUsedDialog.this, config.id)) {
						dismiss();
					} else {
						return;
					}
				}
				if (config.listener != null) {
					config.listener.onClick(NeverToBeUsedDialog.this, config.id);
				}
			}
		});

		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		button.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (48 * density), 1));

		button.setId(Math.abs(config.id));
		button.setEnabled(config.enabled);
		return button;
	}

	/**
	 * The button divider and bar are added only when at least one button is stored.
	 */
	public ViewGroup buildView() {
		ViewGroup root = buildContentView();
		if (buttons.size() > 0) {
			View buttonDivider = root.findViewById(ViewIds2.buttonDivider);
			buttonDivider.setBackgroundColor(chartStyle.getIndicatorStyle().getDividerColor());
			buttonDivider.setVisibility(View.VISIBLE);
			root.addView(createButtonLayout());
		}
		return root;
	}

	/**
	 * Replaces the child tagged buttonsLayout with a bar rebuilt from the current map and order;
	 * rootLayout exists only after buildContentView has run.
	 */
	public void refreshButtons() {
		View oldButtonLayout = rootLayout.findViewWithTag("buttonsLayout");
		rootLayout.removeView(oldButtonLayout);
		rootLayout.addView(createButtonLayout());
	}

	public void removeButton(int id) {
		// Boxing to Integer matches the autoboxed keys used by putButton.
		buttons.remove(Integer.valueOf(id));
	}

	public void putButton(int id, CharSequence label, DialogInterface.OnClickListener listener) {
		// A second call with the same id replaces the earlier button.
		buttons.put(id, new DialogButton(id, label, listener));
	}

	public void setButtonOrder(final ButtonOrder buttonOrder) {
		this.buttonOrder = buttonOrder;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	public void setCustomView(View view) {
		this.customView = view;
	}

	/**
	 * Margins are applied as given, in pixels, on wrap-content RelativeLayout params; a null view
	 * gets no params.
	 */
	public void setCustomViewMargins(View view, int l, int t, int r, int b) {
		setCustomView(view);
		if (customView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = b;
			params.leftMargin = l;
			params.rightMargin = r;
			params.topMargin = t;
			customView.setLayoutParams(params);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The content view is rebuilt on every start from the current fields.
		super.setContentView(buildView());
		super.setCanceledOnTouchOutside(true);
		// Calls the superclass directly, since the override below only stores the flag.
		super.setCancelable(cancelable);
	}

	@Override
	public void setCancelable(boolean flag) {
		this.cancelable = flag;
	}

	/**
	 * enabled starts true and is applied when the button is built.
	 */
	public class DialogButton {
		public int id;
		public java.lang.CharSequence label;
		public boolean enabled = true;
		public DialogInterface.OnClickListener listener;

		public DialogButton(int id, CharSequence label, DialogInterface.OnClickListener listener) {
			this.id = id;
			this.label = label;
			this.listener = listener;
		}

	}

	@Override
	public void show() {
		// Showing is skipped when the activity is finishing or already destroyed.
		Activity activity = getOwnerActivity();
		if (activity == null) {
			activity = (Activity) context;
		}
		if (activity != null) {
			if (activity.isFinishing()) {
				return;
			}

			if (activity.isDestroyed()) {
				return;
			}
		}
		super.show();
	}


}
