/*
 * Toolbar shown for a selected line annotation on the chart. bindViews runs from the base class's
 * onFinishInflate and finds and tints the five controls. bindListeners then attaches click
 * handlers, so it must come after the views are bound. onSelect stores the item in selected and
 * copies two of its values into the colour swatch and the bold letter label, and every handler
 * then acts on that stored item. Edits go back into the annotation and are reported through the
 * listener's onChanged, while hide and remove also dismiss the toolbar.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.RoundedRectView;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;

import unnamed.AppGlobals;
import unnamed.AppNavigation;
import unnamed.ChartView;
import unnamed.ColorPickerDialog;
import unnamed.DeviceUtils;
import unnamed.ExpandablePanel;
import unnamed.LineOptionsPanel;
import unnamed.ResourceIds2;
import unnamed.ViewIds;

public class ToolBarChartAnnotation extends ToolbarChartInner {

	public TextView label;
	public ImageView lineStyleButton;
	public ImageView menuButton;
	public TextView colorLabel;
	public RoundedRectView colorSwatch;

	/**
	 * Read once when the toolbar is constructed; bindViews draws it as the swatch's themed
	 * background.
	 */
	public int defaultColor = AppNavigation.getAppState().getSizeConfig().getBaseColor();

	/**
	 * The annotation last passed to onSelect, null until then; every click handler casts and edits
	 * it, so handlers rely on a selection having been made first.
	 */
	public ChartItem selected;

	public NDChartType chartType;
	public ChartView style;

	public ToolBarChartAnnotation(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ToolBarChartAnnotation(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolBarChartAnnotation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayout container;

	@Override
	public void onSelect(final ChartItem item) {
		super.onSelect(item);
		selected = item;

		// The cast means this toolbar accepts only LineAnnotation items; any other ChartItem
		// throws ClassCastException here.
		LineAnnotation line = (LineAnnotation) item;
		// The views are still null if onSelect runs before bindViews has found them, so the values
		// are copied only once the views exist; bindViews repeats the copy for an item selected
		// earlier.
		if (colorSwatch != null && colorLabel != null) {
			colorSwatch.setColor(line.w0());
			colorLabel.setTextColor(line.z0());
		}
	}

	@Override
	public void bindListeners() {
		onHideClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(selected);
				getListener().onChanged();
			}
		};
		onRemoveClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove is reported before dismiss, so the listener sees onRemove, then onHide,
				// then onChanged for the same item.
				getListener().onRemove(selected);
				dismiss(selected);
				getListener().onChanged();
			}
		};

		onMenuClick = new OnClickListener() {
			@Override
			public void onClick(View anchor) {
				// A new panel is built on each click and anchored to the menu button; the options
				// panel works on the selected item as a Line, together with the stored style and
				// chartType, so both setters must have been called first.
				ExpandablePanel panel = new ExpandablePanel(getContext(), anchor);
				View panelView = new LineOptionsPanel(getContext(), (Line) selected, style, chartType).buildView();
				// Fixed width of 250 dp converted to pixels, e.g. 500 px at density 2.0, with the
				// height wrapping the content.
				panelView.setLayoutParams(new RelativeLayout.LayoutParams((int) (AbstractBaseApplication.density * 250.0F), LayoutParams.WRAP_CONTENT));
				panel.setContentView(panelView);
				panel.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// The chart is redrawn once, when the panel closes, so option changes show
						// up after dismissal.
						style.requestRedraw();
					}
				});
				panel.show(false);
			}
		};
		onColorClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the annotation's current z0 value, the same value bindViews
				// and onSelect use as the letter's text colour.
				int curColor = ((LineAnnotation) selected).z0();

				ColorPickerDialog dialog = new ColorPickerDialog(AppNavigation.getCurrentActivity(), curColor, new ColorPickerDialog.Listener() {

					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						((LineAnnotation) selected).E0(color);
						// Keeps the letter in step with the new value; cancelling leaves both the
						// annotation and the label unchanged.
						colorLabel.setTextColor(color);
						getListener().onChanged();
					}

					@Override
					public void onCancelled(ColorPickerDialog dialog) {

					}
				});
				dialog.show();
			}
		};
		onSwatchClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The swatch picker works like the letter picker but reads w0 and writes B0,
				// keeping the swatch in step.
				int curColor = ((LineAnnotation) selected).w0();

				ColorPickerDialog dialog = new ColorPickerDialog(AppNavigation.getCurrentActivity(), curColor, new ColorPickerDialog.Listener() {

					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						((LineAnnotation) selected).B0(color);
						colorSwatch.setColor(color);
						getListener().onChanged();
					}

					@Override
					public void onCancelled(ColorPickerDialog dialog) {

					}
				});
				dialog.show();
			}
		};

		// Label hides, the button held in lineStyleButton removes, the menu button opens options,
		// and the letter and swatch each open their own colour picker.
		label.setOnClickListener(onHideClick);
		lineStyleButton.setOnClickListener(onRemoveClick);
		menuButton.setOnClickListener(onMenuClick);
		colorLabel.setOnClickListener(onColorClick);
		colorSwatch.setOnClickListener(onSwatchClick);
	}

	public OnClickListener onHideClick;
	public OnClickListener onRemoveClick;
	public OnClickListener onMenuClick;
	public OnClickListener onColorClick;
	public OnClickListener onSwatchClick;

	@Override
	public void bindViews() {
		container = (LinearLayout) findViewById(ViewIds.annotation_toolbar_container);

		label = (TextView) findViewById(ViewIds.annotation_toolbar_label);
		lineStyleButton = (ImageView) findViewById(ViewIds.annotation_toolbar_line_style_button);
		menuButton = (ImageView) findViewById(ViewIds.annotation_toolbar_menu_button);
		colorLabel = (TextView) findViewById(ViewIds.annotation_toolbar_color_text);
		colorSwatch = (RoundedRectView) findViewById(ViewIds.annotation_toolbar_color_button);
		// Themed background from defaultColor, drawn behind the colour that setColor puts on the
		// swatch.
		colorSwatch.setBackgroundDrawable(DeviceUtils.getThemeDrawable(defaultColor));

		if (selected != null) {
			colorSwatch.setColor(((LineAnnotation) selected).w0());
		}

		label.setCompoundDrawablePadding((int) (AppGlobals.density * 3.0F));
		int color = getAccentColor();
		int touchColor = getBaseColor();
		label.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.createTintedDrawable(ResourceIds2.ic_toolbar_hide, color, touchColor), null, null, null);
		int textColor = AppGlobals.getConfig().getTheme().getTextColor();
		label.setTextColor(textColor);
		DeviceUtils.applyImageTint(lineStyleButton, ResourceIds2.ic_toolbar_remove, color, touchColor);
		DeviceUtils.applyImageTint(menuButton, ResourceIds2.ic_toolbar_settings, color, touchColor);
		// A fixed bold letter A; only its text colour changes, to show the second value of the
		// annotation.
		colorLabel.setText("A");

		colorSwatch.getHeight();

		colorLabel.setTypeface(Typeface.DEFAULT_BOLD);

		if (selected != null) {
			colorLabel.setTextColor(((LineAnnotation) selected).z0());
		}

		// Copied into a final local so the anonymous touch listener can use it.
		final int base = touchColor;
		// Highlights the view while it is pressed.
		final OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.setBackgroundColor(base);
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						break;
					}
					case MotionEvent.ACTION_UP: {
						v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the letter's click listener
				// still fires after the highlight.
				return false;
			}
		};
		colorLabel.setOnTouchListener(touchListener);
	}

	/**
	 * Must be set before the menu button is clicked; the options panel receives whatever is
	 * stored, null if never set.
	 */
	public void setChartType(NDChartType type) {
		this.chartType = type;
	}

	public void setStyle(ChartView style) {
		this.style = style;
	}
}
