/*
 * Toolbar for a selected measuring line. bindViews and bindListeners delegate to findMeasureViews
 * and bindMeasureListeners. onSelect shows the item's colour in the swatch, sets the style icon
 * from its type and stores the item in selected. The style popup lists the measure types allowed
 * for the chart type, which it asks of the listener; choosing one changes the icon through
 * applyType and the item through v0. Colour, width, hide and remove handlers all act on the stored
 * item and report through onChanged.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.RoundedRectView;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.Line;
import org.achartengine.model.LineMeasureTool;

import unnamed.AppGlobals;
import unnamed.ColorPickerDialog;
import unnamed.DeviceUtils;
import unnamed.GridPopup;
import unnamed.MenuItemModel;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.ViewIds;

public class ToolBarChartMeasure extends ToolbarChartInner {

	public ToolBarChartMeasure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolBarChartMeasure(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ToolBarChartMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView label;
	public ImageView styleButton;
	public ImageView removeButton;
	public RoundedRectView colorSwatch;
	public TextView widthButton;

	/**
	 * Set at the end of onSelect, after the views are updated; null before any selection.
	 */
	public ChartItem selected;

	@Override
	public void onSelect(final ChartItem item) {
		super.onSelect(item);
		// The swatch update is skipped when views are not yet bound; the casts require the item to
		// be usable as both a Line and a LineMeasureTool.
		if (colorSwatch != null) {
			colorSwatch.setColor(((Line) item).E());
		}
		// applyType uses styleButton without a null check, so this step relies on bindViews having
		// run.
		applyType(((LineMeasureTool) item).type);

		selected = item;

	}

	@Override
	public void bindListeners() {
		bindMeasureListeners();
	}

	@Override
	public void bindViews() {
		findMeasureViews();
	}

	public final void bindMeasureListeners() {

		onStyleClick = new OnClickListener() {
			@Override
			public void onClick(View anchor) {
				GridPopup panel = new GridPopup(getContext(), anchor);
				List<MenuItemModel> items = new ArrayList<MenuItemModel>();
				final LineMeasureTool line = (LineMeasureTool) selected;
				// The cast requires the listener to implement ToolBarChart.MeasureToolbarListener;
				// any other listener throws here.
				NDChartType chartType = ((ToolBarChart.MeasureToolbarListener) getListener()).getChartType();
				final int[] types;
				// Line charts offer only the first two measure types.
				if (chartType == NDChartType.LINE_CHART || chartType == NDChartType.LINE_DOT) {
					types = new int[]{4, 3};
				}
				else {
					// All other chart types add a third entry, type 11.
					types = new int[]{4, 3, 11};
				}

				for (int i = 0; i < types.length; i++) {
					// A Line built from each type supplies the item's first argument via W. The
					// item is marked when its type equals the tool's, e.g. a tool of type 3 marks
					// the second entry of {4, 3}.
					final Line candidate = new Line(types[i]);
					MenuItemModel item = new MenuItemModel(candidate.W(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The icon is updated first, then the tool itself, and only then is
							// the listener told.
							applyType(candidate.type);
							line.v0(candidate.type);
							getListener().onChanged();
						}
					}, false, line.type == candidate.type, 0);
					items.add(item);
				}

				panel.setPortraitItems(items, 0);
				panel.show(false);
			}
		};
		styleButton.setOnClickListener(onStyleClick);

		onLabelClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(selected);
				getListener().onChanged();
			}
		};
		label.setOnClickListener(onLabelClick);

		onRemoveClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getListener().onRemove(selected);
				dismiss(selected);
				getListener().onChanged();
			}
		};
		removeButton.setOnClickListener(onRemoveClick);

		onColorClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts at the value from E, which onSelect also put in the swatch;
				// the chosen colour is written through m0.
				int curColor = ((Line) selected).E();
				ColorPickerDialog dialog = new ColorPickerDialog(getContext(), curColor, new ColorPickerDialog.Listener() {

					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						((Line) selected).m0(color);
						getListener().onChanged();
					}

					@Override
					public void onCancelled(ColorPickerDialog dialog) {
					}
				});
				dialog.show();
			}
		};
		colorSwatch.setOnClickListener(onColorClick);

		onWidthClick = new OnClickListener() {
			@Override
			public void onClick(View anchor) {
				GridPopup panel = new GridPopup(getContext(), anchor);
				List<MenuItemModel> items = new ArrayList<MenuItemModel>();
				final LineMeasureTool line = (LineMeasureTool) selected;
				// The current value from w0 marks which of the entries 0 to 4 is checked, e.g. 2
				// marks the third.
				int selectedVal = line.w0();
				// Five entries, each labelled with its own number; choosing one writes that number
				// through x0 and reports onChanged.
				for (int i = 0; i < 5; i++) {
					final int width = i;
					MenuItemModel item = new MenuItemModel(i + "", new OnClickListener() {
						@Override
						public void onClick(View v) {
							line.x0(width);
							getListener().onChanged();
						}
					}, false, selectedVal == i);
					items.add(item);
				}
				panel.setPortraitItems(items, 0);
				panel.hide();
			}
		};
		widthButton.setOnClickListener(onWidthClick);
	}

	public OnClickListener onStyleClick;
	public OnClickListener onLabelClick;
	public OnClickListener onRemoveClick;
	public OnClickListener onColorClick;
	public OnClickListener onWidthClick;

	public final void findMeasureViews() {
		int color = getAccentColor();
		int touchColor = getBaseColor();
		label = (TextView) findViewById(ViewIds.measure_tool_label);
		// Caps the label at 12 ems so a long name has a bounded width next to the buttons.
		label.setMaxEms(12);
		label.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.createTintedDrawable(ResourceIds2.ic_toolbar_hide, color, touchColor), null, null, null);
		int textColor = AppGlobals.getConfig().getTheme().getTextColor();
		label.setTextColor(textColor);
		label.setCompoundDrawablePadding((int) (AbstractBaseApplication.density * 3.0F));
		styleButton = (ImageView) findViewById(ViewIds.measure_tool_style_button);
		removeButton = (ImageView) findViewById(ViewIds.measure_tool_remove_button);
		DeviceUtils.applyImageTint(removeButton, ResourceIds2.ic_toolbar_remove, color, touchColor);
		colorSwatch = (RoundedRectView) findViewById(ViewIds.measure_tool_color_button);
		// Themed background from the base colour, drawn behind the swatch colour set in onSelect.
		colorSwatch.setBackgroundDrawable(DeviceUtils.getThemeDrawable(touchColor));
		widthButton = (TextView) findViewById(ViewIds.measure_tool_line_width_button);
		// Highlights the view while it is pressed.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.setBackgroundColor(touchColor);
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
				// Returning false keeps the event unconsumed, so the width button's click listener
				// still runs.
				return false;
			}
		};
		widthButton.setOnTouchListener(touchListener);
		widthButton.setText(StringRes.measure_line_width);
		widthButton.setTextColor(textColor);
	}

	/**
	 * Sets the style button icon for a measure type; only 3, 4 and 11 have icons, and any other
	 * value leaves the current icon as it is.
	 */
	public final void applyType(int type) {
		int color = getAccentColor();
		int touchColor = getBaseColor();
		switch (type) {
			case 3:
				DeviceUtils.applyImageTint(styleButton, ResourceIds2.ic_measure_type3, color, touchColor);
				break;
			case 4:
				DeviceUtils.applyImageTint(styleButton, ResourceIds2.ic_measure_type4, color, touchColor);
				break;
			case 11:
				DeviceUtils.applyImageTint(styleButton, ResourceIds2.ic_measure_type11, color, touchColor);
				break;
		}
	}
}
