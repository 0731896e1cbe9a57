/*
 * Toolbar for a selected instrument series. onSelect stores the series in instrument and fills the
 * name label, type icon and swatch from its painter's first series. bindListeners wires colour,
 * hide and remove handlers and builds typePicker, so it must run before any onSelect, which uses
 * typePicker directly. A new chart type goes to the listener, which must be an InstrumentListener,
 * along with the swatch colour and a callback that updates the icon on success. Becoming invisible
 * clears the series and sets instrument to null.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.RoundedRectView;

import unnamed.AbstractSeriesChartPainter;
import unnamed.AppNavigation;
import unnamed.ChartSeriesBase;
import unnamed.ChartTypeButton;
import unnamed.CircleMarker;
import unnamed.ColorPickerDialog;
import unnamed.DeviceUtils;
import unnamed.IndicatorValue;
import unnamed.MarkerBase;
import unnamed.MarkerLineRenderer;
import unnamed.OhlcBarRenderer;
import unnamed.ResourceIds2;
import unnamed.ViewIds;

public class ToolbarChartInstrument extends ToolbarChartInner implements unnamed.ToolbarListener {

	public ToolbarChartInstrument(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public ToolbarChartInstrument(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarChartInstrument(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ChartSeriesBase instrument;
	public TextView nameLabel;
	public RoundedRectView colorSwatch;
	public ImageView removeButton;
	public ImageView typeButton;

	public ChartTypeButton typePicker;

	@Override
	public void onSelect(final ChartItem item) {
		super.onSelect(item);
		instrument = (ChartSeriesBase) item;

		// Everything shown is read from index 0: the first series' name and the colour of the
		// first entry returned by getXSeries.
		AbstractSeriesChartPainter painter = instrument.getChartData().getPainter();
		typePicker.updateIcon(instrument.getChartData().getIconResource());

		String name = painter.getDataset().getSeriesAt(0).getName();
		nameLabel.setText(name);

		int color = instrument.getChartData().getPainter().getRenderer().getSeriesRendererAt(0).getXSeries()[0].getColor();
		colorSwatch.setColor(color);
	}

	public OnClickListener onHideClick;
	public OnClickListener onRemoveClick;
	public OnClickListener onColorClick;

	@Override
	public void bindListeners() {
		onColorClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to an app-wide value when no series is selected, e.g. after the
				// toolbar has been hidden.
				int curColor = instrument != null ? instrument.getChartData().getPainter().getRenderer().getSeriesRendererAt(0).getXSeries()[0].getColor() : AppNavigation.getAppState().getSizeConfigG();
				ColorPickerDialog dialog = new ColorPickerDialog(AppNavigation.getCurrentActivity(), curColor, new ColorPickerDialog.Listener() {
					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						// The series may have been cleared by onVisibilityChanged while the dialog
						// was open, so a null instrument ends the callback.
						if (instrument == null) {
							return;
						}
						AbstractSeriesChartPainter painter = instrument.getChartData().getPainter();
						// For OhlcBarRenderer painters the chosen colour is dropped, and the
						// swatch is not updated either.
						if (painter instanceof OhlcBarRenderer) {
							return;
						}

						// The whole value array is replaced by one entry holding the new colour.
						IndicatorValue[] values = new IndicatorValue[]{new IndicatorValue(color, null)};
						painter.getRenderer().getSeriesRendererAt(0).setXSeries(values);
						// Marker line painters also recolour a circle marker's fill and stroke to
						// match; other marker types keep their colours.
						if (painter instanceof MarkerLineRenderer) {
							MarkerBase base = ((MarkerLineRenderer) painter).getMarker();
							if (base != null) {
								if (base instanceof CircleMarker) {
									((CircleMarker) base).setFillColor(color);
									((CircleMarker) base).setStrokeColor(color);
								}
							}
						}

						colorSwatch.setColor(color);
						getListener().onChanged();
					}

					@Override
					public void onCancelled(ColorPickerDialog dialog) {
						// IGNORED
					}
				});
				dialog.show();
			}
		};
		onHideClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// h(false) and onChanged run before dismiss because dismiss makes the toolbar
				// invisible, and onVisibilityChanged then nulls instrument; dismiss still receives
				// the series, since its argument is read first.
				instrument.getChartData().getPainter().h(false);
				getListener().onChanged();
				dismiss(instrument);
			}
		};
		onRemoveClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike hide, no onChanged follows; the listener hears only onRemove and then
				// onHide.
				getListener().onRemove(instrument);
				dismiss(instrument);
			}
		};

		colorSwatch.setOnClickListener(onColorClick);
		nameLabel.setOnClickListener(onHideClick);
		removeButton.setOnClickListener(onRemoveClick);

		// The picker wraps typeButton, so it can only be built after bindViews has found that
		// view.
		createTypePicker();
	}

	public final void createTypePicker() {
		// The six chart types offered by the picker, in this order.
		NDChartType[] types = new NDChartType[]{NDChartType.CANDLE_STICK, NDChartType.OHLC, NDChartType.HEIKIN_ASHI, NDChartType.LINE_CHART, NDChartType.LINE_DOT, NDChartType.HLC};

		typePicker = new ChartTypeButton(getContext(), typeButton, types) {
			@Override
			public Class getSelectedChartClass() {
				ChartSeriesBase selected = instrument;
				// The class of the current series' chart data stands for its type; instrument must
				// be non-null when the picker asks.
				return selected.getChartData().getClass();
			}

			@Override
			public void onChartTypeSelected(NDChartType chartType) {

				// The callback goes to applyInstrument together with the current swatch colour, so
				// the new chart type keeps the colour shown.
				ChartHost.ChartResultCallback callback = new ChartHost.ChartResultCallback() {
					@Override
					public void onResult(Exception error, Integer range) {

						// On error the icon and listeners are left alone; on success range is
						// passed to updateIcon.
						if(error == null) {
							updateIcon(range);
							getListener().onChanged();
						}
					}
				};

				((InstrumentListener) getListener()).applyInstrument(instrument, chartType, callback, new IndicatorValue[]{new IndicatorValue(colorSwatch.getColor(), null)});
			}
		};
	}

	public interface InstrumentListener extends ToolbarListener {
		void applyInstrument(ChartItem item, NDChartType newType, ChartHost.ChartResultCallback callback, IndicatorValue[] params);
	}

	@Override
	public void bindViews() {

		nameLabel = (TextView) findViewById(ViewIds.toolbar_instrument_name_label);
		removeButton = (ImageView) findViewById(ViewIds.toolbar_instrument_remove_button);
		typeButton = (ImageView) findViewById(ViewIds.toolbar_instrument_type_button);
		colorSwatch = (RoundedRectView) findViewById(ViewIds.toolbar_instrument_color_swatch);

		nameLabel.setCompoundDrawablePadding((int) (AbstractBaseApplication.density * 3.0F));
		nameLabel.setCompoundDrawablesWithIntrinsicBounds(DeviceUtils.createTintedDrawable(ResourceIds2.ic_toolbar_hide, getAccentColor(), getBaseColor()), null, null, null);

		// Initial swatch colour, replaced by the series colour in onSelect.
		colorSwatch.setColor(0xff00ff00);

		DeviceUtils.applyImageTint(typeButton, ResourceIds2.ic_toolbar_chart_type, getAccentColor(), getBaseColor());
		DeviceUtils.applyImageTint(removeButton, ResourceIds2.ic_toolbar_remove, getAccentColor(), getBaseColor());

		// Keeps the platform default typeface when the app has none loaded.
		if (AbstractBaseApplication.getRegularTypeface() != null) {
			nameLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		// Hiding the toolbar also hides the selection on the series.
		if(visibility == View.INVISIBLE && instrument != null) {
			// Runs for dismiss and for a sibling toolbar's onSelect, since both set this toolbar
			// INVISIBLE; GONE does not match this check.
			instrument.getChartData().getPainter().h(false);
			instrument = null;
		}

		super.onVisibilityChanged(changedView, visibility);
	}
}
