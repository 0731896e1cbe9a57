/*
 * Builds a scrolling form in code for editing one study: its parameters, custom values capped at
 * 100, per-series colors, overlay target and input series. It then turns the edited widgets back
 * into settings. buildView adds every row to a single RelativeLayout and places each row BELOW the
 * id held in nextViewId, so each add method must run after the one above it and must leave
 * nextViewId at the id of its own top-level view. The widgets are kept in lists and maps
 * (parameterPickers, seriesSpinners, colorPickersByKey, gradusViewsByKey, overlayToggle), which
 * the collect and build methods read back by position or by key. Subclasses supply onStudyChanged,
 * which a series spinner calls when the picked item carries a study.
 */
package unnamed;

import android.text.TextUtils;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.chart.ChartSettings;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.RoundedRectView;
import com.veldefen.ui.views.SwitchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Scroll view for editing a study's parameters, colors, input series and overlay.
 */
public abstract class StudyParametersView extends ScrollView {

	/**
	 * Dropdown of overlay targets built by addOverlayRow; each item is a Pair of an entry key and
	 * a study, and getSelectedSeriesId returns the key of the chosen item.
	 */
	public ItemPickerSpinner overlaySpinner;
	/**
	 * View id counter. After each add method it holds the id of the last top-level view placed in
	 * container, and the next row names that id in its BELOW rule. buildView resets it to 1, so
	 * the first header gets id 2.
	 */
	public int nextViewId;
	/**
	 * Values by entry name that, when present and non-null, replace a custom value's own value in
	 * addGradusRow; it is only read while rows are built.
	 */
	public HashMap overrideValues;
	public RelativeLayout container;
	/**
	 * Output series of the parent study keyed by series code. getSeriesFor rebuilds it,
	 * applySeriesType clears it, and buildStudySettings falls back to it when the resolver finds
	 * no series.
	 */
	public Map seriesByName;
	/**
	 * Shows the source name; created in addSignatureSection, so applySeriesType needs buildView to
	 * have run first.
	 */
	public TextView signatureView;
	/**
	 * Shows the settings title; getSeriesFor updates it only once it exists.
	 */
	public TextView headerView;
	/**
	 * Overlay on/off switch; null until addOverlayRow runs, which getSelectedSeriesId checks
	 * before reading the overlay spinner.
	 */
	public SwitchView overlayToggle;

	public final Context context;
	public final StudySeriesManager studyProvider;
	public final ThemeHost themeProvider;
	/**
	 * May be null. When set, it supplies the color ids that trigger quantization, the value handed
	 * to limitMax on slider parameters, and the entries listed in the overlay spinner.
	 */
	public final EntryIndex offsetProvider;
	/**
	 * Not final: setSeriesResolver can swap it, and later spinner matching, series lookups and
	 * applySeriesType then use the new resolver.
	 */
	public SeriesMatcher seriesResolver;
	public final List extraSeries;
	public final String baseTitle;
	/**
	 * Saved color arrays keyed the same way as colorPickersByKey; when present, they override the
	 * colors addColorRow is given. May be null.
	 */
	public final AlertSourceMap storedSettings;
	/**
	 * Null when a new study is being added; initial parameter values, the parent lookup and the
	 * overlay state all branch on it.
	 */
	public final StudyData study;

	/**
	 * Item adapters of the series spinners, in creation order, refilled together by
	 * refreshSeriesAdapters.
	 */
	public List seriesAdapters;
	/**
	 * Series spinners in the order of the study's input series properties; buildStudySettings
	 * pairs them with those properties by index.
	 */
	public List seriesSpinners;
	/**
	 * Parameter editors in the order of the study's parameter properties; buildView clears the
	 * list before rebuilding, and buildStudySettings and allParametersValid read it back.
	 */
	public List parameterPickers;
	/**
	 * For each color key, the swatches in the order their rows were added; one key can hold
	 * several, such as the plus and minus rows of a spread.
	 */
	public Map colorPickersByKey;
	// Maps custom value keys to their GradusView.
	public final HashMap gradusViewsByKey;

	public final boolean hasOverlayOption;
	public final boolean showSeriesList;
	public final boolean showDefaultButton;

	/**
	 * @param parentContext the context
	 * @param themeProvider provides a theme definition for the view
	 * @param studyProvider provides available study properties for the view
	 * @param seriesResolver provides the available series
	 * @param title basic title for the configuration dialog
	 * @param extraSeries some ancillary series
	 * @param studyInfo information about the study
	 * @param storedSettings stored settings we start from
	 * @param study the study being edited, or null
	 * @param offsetProvider entry index for chart param colors quantization
	 */
	public StudyParametersView(Context parentContext,
			ThemeHost themeProvider, StudySeriesManager studyProvider, SeriesMatcher seriesResolver,
			String title, List extraSeries, StreamingManager studyInfo,
			AlertSourceMap storedSettings, StudyData study,
			EntryIndex offsetProvider) {
		super(parentContext);

		this.context = parentContext;
		this.studyProvider = studyProvider;
		this.themeProvider = themeProvider;
		this.offsetProvider = offsetProvider;
		this.seriesResolver = seriesResolver;
		this.extraSeries = extraSeries;
		baseTitle = title;
		this.storedSettings = storedSettings;
		this.study = study;

		seriesAdapters = new ArrayList();
		seriesSpinners = new ArrayList();
		parameterPickers = new ArrayList();
		colorPickersByKey = new HashMap();

		gradusViewsByKey = new HashMap();

		hasOverlayOption = studyProvider.getStudy().isOverlayable();
		// The compact layout leaves out the default button.
		boolean hasDefaultOption = !studyInfo.compactMode;
		boolean hasSeriesList = true;
		int studySeries = studyProvider.getStudy().getInputSeriesProperties().length;
		// Fixes the two layout flags. A study with two input series that can be overlaid gets
		// neither the series list nor the default button. A study with one input series, or one
		// that cannot be overlaid, keeps the list, and keeps the button unless compactMode is set.
		if (studySeries == 1 || !hasOverlayOption) {
			hasSeriesList = true;
		} else {
			hasDefaultOption = false;
			hasSeriesList = false;
		}

		showSeriesList = hasSeriesList;
		showDefaultButton = hasDefaultOption;
	}

	/**
	 * Only read while gradus rows are built, so call it before buildView for the overrides to
	 * show.
	 */
	public void setOverrideValues(HashMap overrideValues) {
		this.overrideValues = overrideValues;
	}

	public void setSeriesResolver(SeriesMatcher seriesResolver) {
		this.seriesResolver = seriesResolver;
	}

	/**
	 * @param seriesType
	 */
	public void applySeriesType(ChartOutputSeriesType seriesType) {
		// Requires signatureView, so buildView must have run. Clearing seriesByName drops the
		// parent's output series, so buildStudySettings can no longer fall back to them. The
		// spinners are then refilled with the resolver's series, after relabeling.
		signatureView.setText(baseTitle + " (" + seriesType.toString() + ")");
		seriesByName = null;
		List series = seriesResolver.getAllSeries();
		localizeSeriesNames(series);
		refreshSeriesAdapters(series);
	}

	/**
	 * Relabels items in place. An item whose series code is closes, highs, lows, opens or volumes
	 * gets the matching localized string; any other code keeps its label.
	 */
	public final void localizeSeriesNames(List series) {
		for (int i = 0; i < series.size(); i++) {
			LabelHolder item = (LabelHolder) series.get(i);
			StudySeriesProperty property = item.getFormatter();
			if ("closes".equals(property.getCode())) {
				item.setLabel(AppGlobals.resources.getString(StringIds.close));
			} else if ("highs".equals(property.getCode())) {
				item.setLabel(AppGlobals.resources.getString(StringIds.high));
			} else if ("lows".equals(property.getCode())) {
				item.setLabel(AppGlobals.resources.getString(StringIds.low));
			} else if ("opens".equals(property.getCode())) {
				item.setLabel(AppGlobals.resources.getString(StringIds.open));
			} else if ("volumes".equals(property.getCode())) {
				item.setLabel(AppGlobals.resources.getString(StringIds.volume));
			}
		}
	}

	public final void addOverrideRows() {
		// A null map adds neither header nor rows; an empty map adds only the header.
		Map customValues = studyProvider.getCustomValues();
		if (customValues != null) {
			TextView title = new TextView(context);
			AppContext.applyTypeface(title, AppGlobals.getAppInstance());
			title.setId(++nextViewId);
			RelativeLayout.LayoutParams titleParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// After the increment, nextViewId - 1 is the id of the last view placed, so the header
			// goes below it.
			titleParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
			titleParms.leftMargin = (int)(5 * AppGlobals.density);
			title.setLayoutParams(titleParms);
			title.setText(AppGlobals.resources.getString(StringIds.customValues));
			ChartStyle chartStyle = themeProvider.getPresenter();
			title.setTextColor(chartStyle.getSizeConfigA());
			title.setBackgroundColor(chartStyle.getDecimals());
			container.addView(title);

			int i = 0;
			// Row order, and the tag each GradusView receives, follow the map's iteration order.
			for (Map.Entry entry : (Set<Map.Entry>) customValues.entrySet()) {
				addGradusRow(container, i, (String) entry.getKey(), (ValueEntry) entry.getValue());
				i++;
			}
		}
	}

	/**
	 * Adds one label-and-swatch row below the last view and returns the new row's id, which is
	 * also left in nextViewId. The swatch shows the stored color at position index under key when
	 * storedSettings has one, otherwise selected. Example: with a stored array of length 1 under
	 * the key, index 0 takes the stored color and index 1 keeps selected.
	 */
	public final int addColorRow(boolean addMarginTop, String labelString, String key, int selected, int index) {
		RelativeLayout.LayoutParams colorParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		colorParms.addRule(RelativeLayout.BELOW, nextViewId);
		RelativeLayout subLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams subParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		subParms.addRule(RelativeLayout.BELOW, nextViewId);
		subParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		if (addMarginTop) {
			subParms.topMargin = (int)(5 * AppGlobals.density);
		}
		subParms.leftMargin = (int)(12 * AppGlobals.density);

		ChartStyle chartStyle = themeProvider.getPresenter();
		TextView label = new TextView(context);
		AppContext.applyTypeface(label, AppGlobals.getAppInstance());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(labelString);
		label.setId(++nextViewId);
		label.setTextColor(chartStyle.getSizeConfigA());
		label.setBackgroundColor(chartStyle.getDecimals());
		subLayout.addView(label, subParms);

		final RoundedRectView picker;
		picker = new RoundedRectView(context);
		// The row label is kept as the tag; collectOverrideValues saves it next to the color.
		picker.setTag(labelString);
		// Swatches are appended per key, so a swatch's place in the list follows call order;
		// callers pass index in that same order, so a saved array maps back onto the same rows.
		List colorPickerList = (List) colorPickersByKey.get(key);
		if (colorPickerList == null) {
			colorPickerList = new ArrayList(1);
			colorPickersByKey.put(key, colorPickerList);
		}
		colorPickerList.add(picker);
		if (storedSettings != null) {
			CodedMessage[] storedSymbols = storedSettings.getRaw(key);
			if (storedSymbols != null && storedSymbols.length > index) {
				selected = storedSymbols[index].getCode();
			}
		}
		picker.setColor(selected);
		picker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the swatch's current color and only recolors the swatch;
				// nothing else changes until collectOverrideValues reads it.
				new ColorPickerDialog(context, picker.getColor(), new ColorPickerDialog.Listener() {
					@Override
					public void onColorSelected(ColorPickerDialog dialog, int color) {
						// Set the button color
						picker.setColor(color);
					}
					@Override
					public void onCancelled(ColorPickerDialog dialog) {
						// No need to do anything, the color wasn't changed.
					}
				}).show();
			}
		});

		// A 38 dp square swatch, pinned to the right edge and bottom-aligned with the label.
		int pickerWidthHeight = (int)(38 * AppGlobals.density);
		RelativeLayout.LayoutParams mLayoutPa = new RelativeLayout.LayoutParams(pickerWidthHeight, pickerWidthHeight);
		mLayoutPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		mLayoutPa.addRule(RelativeLayout.ALIGN_BOTTOM, label.getId());
		mLayoutPa.bottomMargin = (int)(3 * AppGlobals.density);
		mLayoutPa.topMargin = (int)(3 * AppGlobals.density);
		mLayoutPa.rightMargin = (int)(3 * AppGlobals.density);
		int padding = (int)(2 * AppGlobals.density);
		picker.setPadding(padding, padding, padding, padding);
		// Ids go label, swatch, row. With nextViewId 6 on entry, the label gets 7, the swatch 8
		// and the row 9, which is returned.
		picker.setId(++nextViewId);

		subLayout.addView(picker, mLayoutPa);

		subLayout.setId(++nextViewId);
		container.addView(subLayout, colorParms);
		return nextViewId;
	}

	/**
	 * @param subContainer
	 * @param i
	 * @param parm
	 * @return
	 */
	public final int addParameterRow(RelativeLayout subContainer, int i, StudyParameterProperty parm) {
		// For an existing study, the initial value comes from its saved input parameters keyed by
		// parameter code, and a saved map without that code yields null. For a new study, the
		// value comes from the provider through defaultParameterValue.
		Map values = null;
		if (study != null) {
			values = study.getSettings().getInputParameters();
		}
		Object valueObject = values == null ? defaultParameterValue(parm) : values.get(parm.getCode());
		StudyParameterEditor picker = new StudyParameterEditor(context, parm, valueObject);
		// Slider editors are given the entry index's selected id as their limit, but only when an
		// entry index exists.
		if (offsetProvider != null && picker.hasSlider()) {
			picker.limitMax(offsetProvider.getSelectedId());
		}
		// The order here must match the study's parameter properties, because buildStudySettings
		// reads the pickers by index.
		parameterPickers.add(picker);

		RelativeLayout.LayoutParams colorParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		colorParms.addRule(RelativeLayout.BELOW, nextViewId);
		colorParms.topMargin = (int)(3 * AppGlobals.density);

		RelativeLayout subLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams subParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		subParms.addRule(RelativeLayout.BELOW, nextViewId);

		ChartStyle chartStyle = themeProvider.getPresenter();

		TextView pickerLabel = picker.getLabelView();
		AppContext.applyTypeface(pickerLabel, AppGlobals.getAppInstance());
		pickerLabel.setBackgroundColor(chartStyle.getDecimals());
		// Ids: with nextViewId 3 on entry, the label gets 4, the slider or spinner 5 and the row
		// 6. The label is placed LEFT_OF 5 before that widget is added; RelativeLayout resolves
		// the rule at layout time.
		pickerLabel.setId(++nextViewId);
		subParms.leftMargin = (int) (12 * AppGlobals.density);
		subParms.rightMargin = (int) (3 * AppGlobals.density);
		subParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		subParms.addRule(RelativeLayout.LEFT_OF, nextViewId + 1);
		subLayout.addView(pickerLabel, subParms);

		if (picker.hasSlider()) {
			View pickerWidget = picker.getSlider();

			RelativeLayout.LayoutParams mLayoutPa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mLayoutPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			// The tag is the parameter's position among the study's parameters.
			pickerWidget.setTag(i);
			nextViewId++;
			pickerWidget.setId(nextViewId);
			// the label sits on the field's text line: the field, taller than the label, sets the row's height
			subParms.addRule(RelativeLayout.ALIGN_BASELINE, nextViewId);
			subLayout.addView(pickerWidget, mLayoutPa);
		} else if (picker.hasSpinner()) {
			View spinner = picker.getSpinner();

			// Choice parameters use a 180 dp spinner, bottom-aligned with the label.
			RelativeLayout.LayoutParams selectParms = new RelativeLayout.LayoutParams((int) (180 * AppGlobals.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
			selectParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			selectParms.addRule(RelativeLayout.ALIGN_BOTTOM, nextViewId);
			spinner.setTag(i);
			nextViewId++;
			spinner.setId(nextViewId);

			subLayout.addView(spinner, selectParms);
		}

		// The row id stays in nextViewId so the next row is placed below it.
		++nextViewId;
		subLayout.setId(nextViewId);

		subContainer.addView(subLayout, colorParms);
		return nextViewId;
	}

	/**
	 * A study with no parameters adds nothing, not even the header.
	 */
	public final void addParameterRows(StudyParameterProperty[] parameters) {
		if (parameters.length > 0) {
			// Add parameters title label
			TextView seriesText = new TextView(context);
			AppContext.applyHeaderTypeface(seriesText, AppGlobals.getAppInstance());
			seriesText.setId(++nextViewId);
			RelativeLayout.LayoutParams seriesParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			seriesParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			seriesParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
			seriesParms.leftMargin = (int)(5 * AppGlobals.density);
			seriesText.setLayoutParams(seriesParms);
			seriesText.setText(AppGlobals.resources.getString(StringIds.parameters));
			ChartStyle chartStyle = themeProvider.getPresenter();
			seriesText.setTextColor(chartStyle.getSizeConfigA());
			seriesText.setBackgroundColor(chartStyle.getDecimals());
			container.addView(seriesText);

			// Each row chains below the one before it through nextViewId; i becomes the widget's
			// tag.
			for (int i = 0; i < parameters.length; ++i) {
				addParameterRow(container, i, parameters[i]);
			}
		}
	}

	/**
	 * @param lastId
	 * @param listener
	 * @return
	 */
	public final int addSignatureSection(final int lastId, final StudySettingsDialog.ActionListener listener) {
		// Builds the source section as its own RelativeLayout, with ids counted from lastId. It
		// adds the section below lastId and returns the section's id, which the caller stores in
		// nextViewId. Example: lastId 10, default button shown, two input series: header 11,
		// source label 12, signature 13, button 14, series labels 15 and 17, spinners 16 and 18,
		// section 19.
		final boolean showDefault = showDefaultButton;
		final RelativeLayout srcLayout = new RelativeLayout(context);
		srcLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		StudyData parent = null;
		String currentSelected = null;
		StudyData currentDefault = this.study;
		if (currentDefault != null) {
			StudyData parentStudy = currentDefault.getSettings().getParentStudy();
			// The parent is the edited study's parent study, except when that parent's settings
			// are ChartSettings, which counts as having no parent. The edited study must therefore
			// have a non-null parent study.
			parent = parentStudy.getSettings() instanceof ChartSettings ? null : parentStudy;
			Map inputSeries = currentDefault.getSettings().getInputSeries();
			// The current series code is only known when the study has exactly one input series;
			// otherwise currentSelected stays null and spinners rely on resolver matching alone.
			if (inputSeries.size() == 1) {
				Map.Entry entry = (Map.Entry) inputSeries.entrySet().iterator().next();
				DoubleSeries series = (DoubleSeries) entry.getValue();
				currentSelected = series.getDataSeries().getCode();
			}
		}

		ChartStyle chartStyle = themeProvider.getPresenter();
		headerView = new TextView(context);
		AppContext.applyHeaderTypeface(headerView, AppGlobals.getAppInstance());
		headerView.setGravity(Gravity.CENTER_VERTICAL);
		// A sub-study is titled by its parent's signature, anything else by baseTitle.
		String name = parent != null ? parent.getSigniature() : baseTitle;
		headerView.setText(AppGlobals.resources.getString(StringIds.studySettings, name));
		headerView.setId(lastId + 1);
		headerView.setTextColor(chartStyle.getSizeConfigA());
		headerView.setBackgroundColor(chartStyle.getDecimals());

		RelativeLayout.LayoutParams headerParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headerParms.leftMargin = (int)(5 * AppGlobals.density);
		headerParms.bottomMargin = (int)(5 * AppGlobals.density);
		srcLayout.addView(headerView, headerParms);

		TextView src = new TextView(context);
		AppContext.applyHeaderTypeface(src, AppGlobals.getAppInstance());
		src.setGravity(Gravity.CENTER_VERTICAL);
		String sigText = AppGlobals.resources.getString(StringIds.source);
		src.setText(sigText);
		src.setId(lastId + 2);
		src.setTextColor(chartStyle.getSizeConfigA());
		src.setBackgroundColor(chartStyle.getDecimals());

		RelativeLayout.LayoutParams srcParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		srcParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		srcParams.leftMargin = (int)(5 * AppGlobals.density);
		srcParams.addRule(RelativeLayout.BELOW, headerView.getId());
		srcLayout.addView(src, srcParams);

		signatureView = new TextView(context);
		AppContext.applyTypeface(signatureView, AppGlobals.getAppInstance());
		signatureView.setGravity(Gravity.CENTER_VERTICAL);
		signatureView.setBackgroundColor(chartStyle.getDecimals());
		signatureView.setTextColor(chartStyle.getSizeConfigA());
		if (parent != null) {
			signatureView.setText(parent.getSigniature());
		} else {
			signatureView.setText(baseTitle);
		}
		int sublayoutViewId = lastId + 3;
		signatureView.setId(sublayoutViewId);

		RelativeLayout.LayoutParams signParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		signParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		signParms.leftMargin = (int)(12 * AppGlobals.density);
		signParms.addRule(RelativeLayout.BELOW, src.getId());
		srcLayout.addView(signatureView, signParms);

		if (showDefault) {
			final ContextThemeWrapper defaultButtonTheme = new ContextThemeWrapper(context, StyleIds.buttonTheme);
			HoloButton defaultButton = new HoloButton(defaultButtonTheme);
			defaultButton.setText(AppGlobals.resources.getString(StringIds.useDefault));
			// The button takes the next id, so later ids start after it; without the button they
			// start after the signature view.
			sublayoutViewId = lastId + 4;
			defaultButton.setId(sublayoutViewId);
			int padding = (int)(5 * AppGlobals.density);
			defaultButton.setPadding(padding, padding, padding, padding);
			defaultButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Action code 1 asks the listener to restore the default.
					listener.onAction(view, 1);
				}
			});
			RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			defaultParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			defaultParams.addRule(RelativeLayout.ALIGN_BOTTOM, signatureView.getId());
			defaultParams.rightMargin = (int)(3 * AppGlobals.density);
			srcLayout.addView(defaultButton, defaultParams);
		}
		if (showSeriesList) {
			// Without a parent, the choices are the resolver's series with localized labels, plus
			// extraSeries when the default button is hidden. With a parent, they are the parent's
			// output series, and that call also rebuilds seriesByName and resets the titles.
			List series = seriesResolver.getAllSeries();
			localizeSeriesNames(series);
			if (!showDefault) {
				series.addAll(extraSeries);
			}

			List allSeries = parent != null ? getSeriesFor(parent) : series;

			StudyProperty study = studyProvider.getStudy();
			View prev = signatureView;
			StudySeriesProperty[] inputSeriesProperties = study.getInputSeriesProperties();

			final ObjectLabeler finalSeriesLabeler = new ObjectLabeler() {
				@Override
				public String toLabel(Object instance) {
					return labelOf((LabelHolder) instance);
				}

				public String labelOf(LabelHolder instance) {
					return instance.getLabel();
				}
			};

			// add selector of series instrument
			for (int i = 0; i < inputSeriesProperties.length; i++) {
				// One label and one spinner per input series property; each label chains below the
				// previous one, and the first goes below the signature.
				StudySeriesProperty seriesProperty = inputSeriesProperties[i];

				final TextView seriesText = new TextView(context);
				AppContext.applyTypeface(seriesText, AppGlobals.getAppInstance());
				seriesText.setGravity(Gravity.CENTER_VERTICAL);
				seriesText.setTextColor(chartStyle.getSizeConfigA());
				seriesText.setBackgroundColor(chartStyle.getDecimals());
				seriesText.setText(AppGlobals.resources.getString(StringIds.inputSeries));
				seriesText.setId(sublayoutViewId + 1);

				RelativeLayout.LayoutParams seriesParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				seriesParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				seriesParms.leftMargin = (int) (12 * AppGlobals.density);
				seriesParms.rightMargin = (int) (12 * AppGlobals.density);
				seriesParms.topMargin = (int) (12 * AppGlobals.density);
				if (prev != null) {
					seriesParms.addRule(RelativeLayout.BELOW, prev.getId());
				}
				srcLayout.addView(seriesText, seriesParms);

				// The spinner is registered in seriesSpinners in this loop's order, matching
				// inputSeriesProperties for buildStudySettings.
				final Spinner select = createSeriesSpinner(seriesProperty, study.getStudyCode(), seriesProperty.getCode(), allSeries, finalSeriesLabeler, currentSelected);

				// The label took sublayoutViewId + 1 and the spinner takes + 2; advancing by two
				// lets the next pair follow on.
				sublayoutViewId += 2;
				select.setId(sublayoutViewId);
				RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams((int) (180.f * AppGlobals.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
				selectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				// Aligning both top and bottom to the label keeps the spinner on the label's row.
				selectParams.addRule(RelativeLayout.ALIGN_TOP, seriesText.getId());
				selectParams.addRule(RelativeLayout.ALIGN_BOTTOM, seriesText.getId());
				srcLayout.addView(select, selectParams);

				prev = seriesText;
			}
		}

		// Finish up lay-out
		RelativeLayout.LayoutParams srcLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		srcLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// lastId is the caller's last view, so the section lands below everything built so far.
		srcLayoutParams.addRule(RelativeLayout.BELOW, lastId);
		container.addView(srcLayout, srcLayoutParams);
		// The section's id is one past the last id used inside it.
		sublayoutViewId++;
		srcLayout.setId(sublayoutViewId);

		return sublayoutViewId;
	}

	/**
	 * Adds a label and a GradusView (step 1, maximum 100) for one custom value, registers the view
	 * under name for collectGradusValues, and returns the row's id. Ids run label, field, row, as
	 * in addParameterRow.
	 */
	public final int addGradusRow(RelativeLayout subContainer, int i, String name, ValueEntry entry) {
		RelativeLayout.LayoutParams colorParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		colorParms.addRule(RelativeLayout.BELOW, nextViewId);
		colorParms.topMargin = (int)(3 * AppGlobals.density);
		RelativeLayout subLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams subParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		subParms.addRule(RelativeLayout.BELOW, nextViewId);

		ChartStyle chartStyle = themeProvider.getPresenter();
		TextView label = new TextView(context);
		AppContext.applyTypeface(label, AppGlobals.getAppInstance());
		label.setMaxEms(10);
		label.setText(entry.getText());
		label.setTextColor(chartStyle.getSizeConfigA());
		label.setBackgroundColor(chartStyle.getDecimals());
		label.setId(++nextViewId);
		subParms.leftMargin = (int)(12 * AppGlobals.density);
		subParms.rightMargin = (int)(3 * AppGlobals.density);
		subParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		subParms.addRule(RelativeLayout.LEFT_OF, nextViewId + 1);
		subLayout.addView(label, subParms);

		final GradusView gradusView;
		gradusView = new GradusView(context);
		gradusView.setMaxValue(100.0);
		gradusView.setEms(3);
		gradusView.setStep(1.0);
		// The override is looked up by the entry's own getName, while the view is registered under
		// the map key passed as name.
		if (overrideValues != null && overrideValues.get(entry.getName()) != null) {
			gradusView.setValue((Double) overrideValues.get(entry.getName()));
		} else {
			gradusView.setValue(entry.getValue());
		}

		nextViewId++;
		RelativeLayout.LayoutParams mLayoutPa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutPa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		gradusView.setTag(i);
		gradusView.setId(nextViewId);
		subParms.addRule(RelativeLayout.ALIGN_BASELINE, nextViewId);

		subLayout.addView(gradusView, mLayoutPa);

		gradusViewsByKey.put(name, gradusView);
		++nextViewId;
		subLayout.setId(nextViewId);
		subContainer.addView(subLayout, colorParms);
		return nextViewId;
	}

	/**
	 * Adds color rows for one series and returns the last color it quantized, or null when none
	 * was quantized. A paired series with fewer than two messages adds nothing and returns null.
	 */
	public final Integer addSourceRow(boolean marginTop, final ChartType py, List currentColors) {
		CodedMessage[] symbols = py.getMessages();
		String key = py.getName(0);
		String colorKey = py.getTitle();
		Integer quantizeColor = null;
		if (py instanceof PairedSeriesChartType && symbols.length < 2) {
			return null;
		}

		// With messages, each message becomes its own row. Without them, colors come from the
		// provider's series spec for the first name.
		if (symbols != null && symbols.length > 0) {

			String indicatorName;

			// The indicator name is the output property's localized label. Failing that, it is
			// tried from custom values, then from the series' own kind. When none applies, the
			// name is null and no rows are added.
			StudySeriesProperty sp = studyProvider.findOutputProperty(key);
			if (sp == null) {
				Map map = studyProvider.getCustomValues();
				if (map != null && map.get(key) != null) {
					ValueEntry entry = (ValueEntry) map.get(key);
					indicatorName = entry.getText();
				} else if (py instanceof InstrumentSeriesFactory) {
					indicatorName = ((InstrumentSeriesFactory) py).getIndicator().getState().toArray()[0].getMessage();
				} else if (py instanceof IndicatorSeries) {
					indicatorName = ((IndicatorSeries) py).getName(0);
				} else if (py instanceof StudyBinding) {
					indicatorName = ((StudyBinding) py).getFactory().getState().toArray()[0].getMessage();
				} else {
					indicatorName = null;
				}
			} else {
				indicatorName = sp.getLabel(new Locale(AppGlobals.language));
			}

			if (indicatorName != null) {
				for (int i = 0; i < symbols.length; i++) {
					CodedMessage symbol = symbols[i];
					String symbolLabel = symbol.getMessage();
					// An empty message text falls back to the indicator name; messages "" and
					// "Signal" give rows labeled with the indicator name and with "Signal".
					String labelString = TextUtils.isEmpty(symbolLabel) ? indicatorName : symbolLabel;
					int colorId = symbol.getCode();
					// A color id known to the entry index is replaced by quantizeColor, computed
					// against the colors taken so far and the index's ids; the result is recorded
					// in currentColors.
					if (offsetProvider != null && offsetProvider.containsId(colorId)) {
						colorId = ColorUtils.quantizeColor(colorId, currentColors, offsetProvider.getIds()).getColor();
						quantizeColor = colorId;
						currentColors.add(quantizeColor);
					}
					// Passing i pairs this row with position i of any stored array under colorKey.
					addColorRow(marginTop, labelString, colorKey, colorId, i);
				}
			}
		} else {
			// The spec pairs a label with an array of series colors.
			Pair series = studyProvider.getSeriesSpec(key);
			if (series != null) {
				SeriesColor[] selections = (SeriesColor[]) series.getSecond();
				String labelString = (String) series.getFirst();
				// Two colors give a plus row at position 0 and a minus row at position 1 under the
				// same key. One color gives a single row. Any other count adds nothing.
				if (selections.length == 2) {
					int selectedPlus;
					int selectedMinus;
					if (selections.length == 2) {
						selectedPlus = selections[0].getColor();
						selectedMinus = selections[1].getColor();

						if (offsetProvider != null) {
							if (offsetProvider.containsId(selectedPlus)) {
								selectedPlus = ColorUtils.quantizeColor(selectedPlus, currentColors, offsetProvider.getIds()).getColor();
								quantizeColor = selectedPlus;
								currentColors.add(quantizeColor);
							}
							if (offsetProvider.containsId(selectedMinus)) {
								selectedMinus = ColorUtils.quantizeColor(selectedMinus, currentColors, offsetProvider.getIds()).getColor();
								quantizeColor = selectedMinus;
							}
						}
					} else {
						selectedPlus = 0;
						selectedMinus = 0;
					}

					addColorRow(marginTop, labelString + " +", colorKey, selectedPlus, 0);
					addColorRow(marginTop, labelString + " -", colorKey, selectedMinus, 1);
				} else if (selections.length == 1) {
					int selectedColor = 0;
					if (selections.length == 1) {
						selectedColor = selections[0].getColor();
						if (offsetProvider != null && offsetProvider.containsId(selectedColor)) {
							selectedColor = ColorUtils.quantizeColor(selectedColor, currentColors, offsetProvider.getIds()).getColor();
							quantizeColor = selectedColor;
						}
					}

					addColorRow(marginTop, labelString, colorKey, selectedColor, 0);
				}
			}
		}
		return quantizeColor;
	}

	/**
	 * Adds a sources section with color rows for each series when the provider has any. It then
	 * always adds an overlay header and the overlay row.
	 */
	public final void addStudyOptions(StudyProperty study) {
		int count = studyProvider.getSeriesCount();
		if (count > 0) {
			// Add sources title label
			TextView seriesText = new TextView(context);
			AppContext.applyHeaderTypeface(seriesText, AppGlobals.getAppInstance());
			seriesText.setId(++nextViewId);
			RelativeLayout.LayoutParams seriesParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			seriesParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			seriesParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
			seriesParms.leftMargin = (int)(5 * AppGlobals.density);
			seriesText.setLayoutParams(seriesParms);
			seriesText.setText(AppGlobals.resources.getString(StringIds.sources));
			ChartStyle chartStyle = themeProvider.getPresenter();
			seriesText.setTextColor(chartStyle.getSizeConfigA());
			seriesText.setBackgroundColor(chartStyle.getDecimals());
			container.addView(seriesText);

			// Shared across all series, so each quantization sees the colors already assigned
			// before it.
			List currentColors = new ArrayList();
			for (int i = 0; i < count; i++) {
				// Only the first series' rows get the top margin.
				boolean marginTop = i == 0;
				ChartType py = studyProvider.getSeries(i);
				// A non-paired series gets source rows only when its size is 1; paired series get
				// a spread row; other series are skipped.
				if (!(py instanceof PairedSeriesChartType) && py.getSize() == 1) {
					Integer quantizeColor = addSourceRow(marginTop, py, currentColors);
					if (quantizeColor != null) {
						currentColors.add(quantizeColor);
					}
				} else if (py instanceof PairedSeriesChartType) {
					addSpreadRow(marginTop, py);
				}
			}
		}

		// Add overlay title label
		TextView overlayText = new TextView(context);
		AppContext.applyHeaderTypeface(overlayText, AppGlobals.getAppInstance());
		overlayText.setId(++nextViewId);
		RelativeLayout.LayoutParams overlayParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		overlayParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		overlayParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
		overlayParms.leftMargin = (int)(5 * AppGlobals.density);
		overlayText.setLayoutParams(overlayParms);
		overlayText.setText(AppGlobals.resources.getString(StringIds.overlay));
		ChartStyle chartStyle = themeProvider.getPresenter();
		overlayText.setTextColor(chartStyle.getSizeConfigA());
		overlayText.setBackgroundColor(chartStyle.getDecimals());
		container.addView(overlayText);

		addOverlayRow(study);
	}

	/**
	 * Adds the overlay switch and a spinner of overlay targets. offsetProvider must be non-null
	 * here, since its entries are read directly.
	 */
	public final void addOverlayRow(StudyProperty properties) {
		RelativeLayout.LayoutParams srcParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		srcParams.addRule(RelativeLayout.BELOW, nextViewId);
		srcParams.topMargin = (int)(3 * AppGlobals.density);
		RelativeLayout srcLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams srcParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		srcParams2.addRule(RelativeLayout.BELOW, nextViewId);

		overlayToggle = (SwitchView) View.inflate(context, LayoutIds.toggleSwitch, null);
		overlayToggle.setId(++nextViewId);
		overlayToggle.onText = context.getString(StringIds.overlayOn);
		overlayToggle.offText = context.getString(StringIds.overlayOff);
		srcParams2.leftMargin = (int)(12 * AppGlobals.density);
		srcParams2.rightMargin = (int) (3 * AppGlobals.density);
		srcParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		srcLayout.addView(overlayToggle, srcParams2);

		final ObjectLabeler seriesLabeler = new ObjectLabeler() {
			@Override
			public String toLabel(Object instance) {
				return labelOf((Pair) instance);
			}

			public String labelOf(Pair instance) {
				StudyData parent = (StudyData) instance.getSecond();
				if (parent == null) {
					return baseTitle;
				}
				return parent.getSigniature();
			}
		};
		Integer selectedId = 0;
		List list = new ArrayList();
		// The first choice, with key 0 and no study, is labeled baseTitle by the labeler above.
		list.add(new Pair(selectedId, null));
		Map entryMap = offsetProvider.getEntriesByKey();
		Integer matchIndex;
		if (entryMap.size() > 0) {
			Map.Entry ownEntry = null;
			// pick the lowest ranked node of every entry, except this study
			for (Map.Entry entry : (Set<Map.Entry>) entryMap.entrySet()) {
				Integer key = (Integer) entry.getKey();
				int colorId = key;
				List items = (List) entry.getValue();
				ConditionNode bestChoice = null;
				for (int i = 0; i < items.size(); i++) {
					ConditionNode node = (ConditionNode) items.get(i);
					if (bestChoice == null || node.getId() < bestChoice.getId()) {
						// Nodes of the edited study are never chosen, so each entry offers its
						// lowest-id node among the other studies.
						if (study == null || !study.getJavaString().equals(node.getJavaText())) {
							bestChoice = node;
						}
					}
					if (study != null && study.getJavaString().equals(node.getJavaText())) {
						ownEntry = entry;
					}
				}
				// Entries under key 0 never add their own choice; the fixed first item stands for
				// key 0.
				if (bestChoice != null && colorId != 0) {
					list.add(new Pair(key, bestChoice.getStudy()));
				}
			}
			// Preselection uses the entry that contains the edited study. Its first node from
			// another study is looked up among the choices. Example: entries {0: [this study], 7:
			// [B id 3, C id 1]} give choices [(0, none), (7, C)]. Entry 0 holds no other node, and
			// its key is 0, so index 0 is selected and the switch is on.
			if (study != null && ownEntry != null) {
				List items = (List) ownEntry.getValue();
				int colorId = (Integer) ownEntry.getKey();
				matchIndex = null;
				// only the first node that is not this study is looked up
				for (int i = 0; i < items.size(); i++) {
					ConditionNode node = (ConditionNode) items.get(i);
					if (study.getJavaString().equals(node.getJavaText())) {
						continue;
					}
					for (int j = 1; j < list.size(); j++) {
						if (((StudyData) ((Pair) list.get(j)).getSecond()).getJavaString().equals(node.getJavaText())) {
							matchIndex = j;
							break;
						}
					}
					break;
				}
				if (matchIndex == null && colorId == 0) {
					matchIndex = selectedId;
				}
			} else {
				matchIndex = null;
			}
		} else {
			matchIndex = null;
		}
		boolean checked;
		if (matchIndex == null) {
			// With no match, an existing study starts with the overlay off, and a new study starts
			// on only if the study can be overlaid.
			checked = study == null ? properties.isOverlayable() : false;
		} else {
			// From here selectedId is a spinner position, not a key; getSelectedSeriesId later
			// returns the key of the chosen Pair.
			selectedId = matchIndex;
			checked = true;
		}
		overlayToggle.setChecked(checked);

		overlaySpinner = new ItemPickerSpinner(context, LayoutIds.spinnerItemRight, TextIds.spinnerText, list, seriesLabeler, selectedId);
		overlaySpinner.setId(++nextViewId);
		// The spinner is hidden while the switch is off, and the listener below keeps the two in
		// step.
		overlaySpinner.setVisibility(overlayToggle.isChecked() ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams((int) (180 * AppGlobals.density), RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		// beside the switch, not over its text; the switch, lower than the spinner, is centred on the row
		selectParams.addRule(RelativeLayout.RIGHT_OF, overlayToggle.getId());
		srcParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		srcLayout.addView(overlaySpinner, selectParams);

		overlayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				overlaySpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		srcLayout.setId(++nextViewId);
		container.addView(srcLayout, srcParams);
	}

	/**
	 * Adds plus and minus color rows for a paired series under the key "first|second", labeled "A
	 * - B +" and "A - B -". Colors come from the series messages first, then from the first spec
	 * color of each side. Example: one message sets plus, and minus falls back to the second
	 * spec's first color.
	 */
	public final void addSpreadRow(boolean hasMarginTop, ChartType py) {
		String key = py.getName(0);
		String key2 = py.getName(1);
		Pair series = studyProvider.getSeriesSpec(key);
		Pair series2 = studyProvider.getSeriesSpec(key2);
		if (series != null && series2 != null) {
			String labelString = (String) series.getFirst() + " - " + (String) series2.getFirst();
			String colorKey = key + "|" + key2;
			CodedMessage[] symbols = py.getMessages();
			Integer selectedPlus = null;
			Integer selectedMinus = null;
			if (symbols != null) {
				if (symbols.length == 2) {
					selectedPlus = symbols[0].getCode();
					selectedMinus = symbols[1].getCode();
				} else if (symbols.length == 1) {
					selectedPlus = symbols[0].getCode();
				}
			}
			if (selectedPlus == null) {
				SeriesColor[] selections = (SeriesColor[]) series.getSecond();
				if (selections.length >= 1) {
					selectedPlus = selections[0].getColor();
				}
			}
			if (selectedMinus == null) {
				SeriesColor[] selections = (SeriesColor[]) series2.getSecond();
				if (selections.length >= 1) {
					selectedMinus = selections[0].getColor();
				}
			}
			// Rows are added only when both colors were found; a second spec with no colors and a
			// single message adds nothing.
			if (selectedPlus != null && selectedMinus != null) {
				addColorRow(hasMarginTop, labelString + " +", colorKey, selectedPlus, 0);
				addColorRow(hasMarginTop, labelString + " -", colorKey, selectedMinus, 1);
			}
		}
	}

	/**
	 * Builds the whole form: header, parameters, custom values, then sources and overlay when
	 * extendedOptions is set. It then evens out label widths, adds the source section and, again
	 * only when extendedOptions is set, the add buttons.
	 */
	public ScrollView buildView(final StudySettingsDialog.ActionListener listener, boolean extendedOptions) {
		parameterPickers.clear();
		ChartStyle chartStyle = themeProvider.getPresenter();
		this.setBackgroundColor(chartStyle.getDecimals());

		// ScrollView hosts only one direct child, so adding a second container on a later call
		// would throw.
		this.addView( container = new RelativeLayout(context) );

		// Reset so the study header gets id 2 and the parameters header can name it as nextViewId
		// - 1.
		nextViewId = 1;
		// So study has series and parameters:
		StudyProperty study = studyProvider.getStudy();

		TextView header = new TextView(context);
		AppContext.applyHeaderTypeface(header, AppGlobals.getAppInstance());
		RelativeLayout.LayoutParams headerParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headerParms.topMargin = (int)(5 * AppGlobals.density);
		headerParms.leftMargin = (int)(5 * AppGlobals.density);
		header.setLayoutParams(headerParms);
		header.setText(study.getLabel(Locale.getDefault()));
		header.setId(++nextViewId);
		header.setTextColor(chartStyle.getSizeConfigA());
		header.setBackgroundColor(chartStyle.getDecimals());

		container.addView(header);

		addParameterRows(study.getParametersProperties());
		addOverrideRows();
		if (extendedOptions) {
			addStudyOptions(study);
		}

		// Give all parameter labels the width of the widest one
		int largest = 0;
		for (int i = 0; i < parameterPickers.size(); i++) {
			TextView label = ((StudyParameterEditor) parameterPickers.get(i)).getLabelView();
			AppContext.applyTypeface(label, AppGlobals.getAppInstance());
			label.setTextColor(chartStyle.getSizeConfigA());
			label.setBackgroundColor(chartStyle.getDecimals());
			// measure(0, 0) passes unspecified specs, giving each label its natural width.
			label.measure(0, 0);
			if (largest < label.getMeasuredWidth()) {
				largest = label.getMeasuredWidth();
			}
			if (AppGlobals.getTypeface() != null) {
				label.setTypeface(AppGlobals.getTypeface());
			}
		}
		// Every label gets the widest width as its minimum, lining up the fields to their right.
		for (int i = 0; i < parameterPickers.size(); i++) {
			TextView label = ((StudyParameterEditor) parameterPickers.get(i)).getLabelView();
			AppContext.applyTypeface(label, AppGlobals.getAppInstance());
			label.setMinWidth(largest);
		}

		// The source section goes below everything above, and its returned id becomes the anchor
		// for what follows.
		nextViewId = addSignatureSection(nextViewId, listener);

		if (extendedOptions) {
			TextView addText = new TextView(context);
			AppContext.applyHeaderTypeface(addText, AppGlobals.getAppInstance());
			// With the section id at 19, the "Add:" label gets 20, below 19. The new-plot button
			// gets 21, right-aligned below 19. The import button gets 22, left of 21 and below 19,
			// so all three share one row.
			addText.setId(++nextViewId);
			RelativeLayout.LayoutParams addParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			addParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addParms.addRule(RelativeLayout.BELOW, nextViewId - 1);
			addParms.leftMargin = (int)(5 * AppGlobals.density);
			addParms.topMargin = (int)(5 * AppGlobals.density);
			addText.setLayoutParams(addParms);
			addText.setText(AppGlobals.resources.getString(StringIds.add) + ": ");
			addText.setTextColor(chartStyle.getSizeConfigA());
			addText.setBackgroundColor(chartStyle.getDecimals());

			container.addView(addText);

			ContextThemeWrapper buttonTheme = new ContextThemeWrapper(context, StyleIds.buttonTheme);
			HoloButton newPlot = new HoloButton(buttonTheme);
			newPlot.setId(++nextViewId);
			newPlot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Action code 3 is a new plot; the import button below sends 2.
					listener.onAction(view, 3);
				}
			});
			RelativeLayout.LayoutParams plotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			plotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			plotParams.addRule(RelativeLayout.BELOW, nextViewId - 2);
			plotParams.rightMargin = (int)(5 * AppGlobals.density);
			newPlot.setLayoutParams(plotParams);
			newPlot.setText(AppGlobals.resources.getString(StringIds.addPlot));
			int padding = (int)(3 * AppGlobals.density);
			newPlot.setPadding(padding, padding, padding, padding);

			container.addView(newPlot);

			HoloButton importPlot = new HoloButton(buttonTheme);
			importPlot.setId(++nextViewId);
			importPlot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAction(view, 2);
				}
			});
			RelativeLayout.LayoutParams importParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			importParams.addRule(RelativeLayout.LEFT_OF, nextViewId - 1);
			importParams.addRule(RelativeLayout.BELOW, nextViewId - 3);
			importParams.rightMargin = (int)(5 * AppGlobals.density);
			importPlot.setLayoutParams(importParams);
			importPlot.setText(AppGlobals.resources.getString(StringIds.importPlot));
			importPlot.setPadding(padding, padding, padding, padding);

			container.addView(importPlot);
		}

		int bottomPadding = (int)(5 * AppGlobals.density);
		// Padding only on the right and bottom edges.
		setPadding(0, 0, bottomPadding, bottomPadding);

		return this;
	}

	/**
	 * Create a series chooser spinner
	 * @param property
	 * @param studyKey
	 * @param propertyKey
	 * @param chain
	 * @param formatter
	 * @param currentSelectedKey
	 * @return
	 */
	public final Spinner createSeriesSpinner(StudySeriesProperty property, String studyKey, String propertyKey,
			final List chain, final ObjectLabeler formatter, String currentSelectedKey) {

		// Selects the first item that the resolver matches to the property, or whose code equals
		// currentSelectedKey; with no match the spinner starts at 0. Example: key "highs" and
		// items [closes, highs] with no resolver match select 1.
		int selectedSeries = 0;
		for (int i = 0; i < chain.size(); i++) {
			StudySeriesProperty sp = ((LabelHolder) chain.get(i)).getFormatter();
			if (seriesResolver.matches(property, sp) || sp.getCode().equals(currentSelectedKey)) {
				selectedSeries = i;
				break;
			}
		}

		int layout;
		int textView;
		if (HoloSpinner.SpinnerAlignment.RIGHT == HoloSpinner.SpinnerAlignment.LEFT) {
			layout = LayoutIds.spinnerItemLeft;
			textView = android.R.id.text1;
		} else {
			layout = LayoutIds.spinnerItemRight;
			textView = TextIds.spinnerText;
		}
		ItemPickerSpinner select = new ItemPickerSpinner(context, layout, textView, chain, formatter, selectedSeries);
		select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View nextCell, int position, long id) {
				// The chosen row view's tag carries its LabelHolder. A study change is reported
				// only when the default button is hidden and the item has a provider.
				StudyProperty resultStudy = ((LabelHolder) nextCell.getTag()).getProvider();
				if (!showDefaultButton && resultStudy != null) {
					StudyParametersView.this.onStudyChanged(resultStudy);
				}
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		// Registered so buildStudySettings can read the selection and refreshSeriesAdapters can
		// refill the items.
		seriesSpinners.add(select);
		seriesAdapters.add(select.getItemAdapter());
		return select;
	}

	/**
	 * Produces, for each color key, an array of the swatches' current colors with their row
	 * labels, in the order the rows were added. That is the same positional layout addColorRow
	 * reads from storedSettings.
	 */
	public AlertSourceMap collectOverrideValues() {
		AlertSourceMap map = new AlertSourceMap();
		for (Map.Entry entry : (Set<Map.Entry>) colorPickersByKey.entrySet()) {
			final String key = (String) entry.getKey();
			List colorPickers = (List) entry.getValue();
			CodedMessage[] result = new CodedMessage[colorPickers.size()];
			for (int i = 0; i < colorPickers.size(); i++) {
				RoundedRectView element = (RoundedRectView) colorPickers.get(i);
				String elementName = (String) element.getTag();
				result[i] = new CodedMessage(element.getColor(), elementName);
			}
			map.put(key, result);
		}
		return map;
	}

	/**
	 * Lists a study's output series, one per output property code, as LabelHolders tied to the
	 * study's settings properties. It also rebuilds seriesByName by code and retitles the
	 * signature and header views when they exist.
	 */
	public List getSeriesFor(StudyData currentDefault) {
		StudySeriesProperty[] seriesPropses = currentDefault.getProperties().getOutputSeriesProperties();
		Collection seriesList = new ArrayList(seriesPropses.length);
		for (int i = 0; i < seriesPropses.length; i++) {
			seriesList.add(currentDefault.getOutputSeries(seriesPropses[i].getCode()));
		}
		StudyProperty properties = currentDefault.getSettings().getProperties();
		if (signatureView != null) {
			signatureView.setText(currentDefault.getSigniature());
		}
		if (headerView != null) {
			headerView.setText(AppGlobals.resources.getString(StringIds.studySettings, currentDefault.getSigniature()));
		}
		List list = new ArrayList();
		if (seriesByName == null) {
			seriesByName = new HashMap();
		} else {
			seriesByName.clear();
		}
		for (DoubleSeries series : (Collection<DoubleSeries>) seriesList) {
			StudySeriesProperty property = series.getDataSeries();
			seriesByName.put(property.getCode(), series);
			list.add(new LabelHolder(properties, series));
		}
		return list;
	}

	/**
	 * @throws MarketDataException
	 */
	public StudyDataSettings buildStudySettings() throws MarketDataException {
		// Parameter values are read by index, relying on parameterPickers matching the study's
		// parameter order. Editors with neither a slider nor a spinner contribute nothing.
		Map<String, Object> inputParameters = new HashMap<>();
		StudyProperty study = studyProvider.getStudy();
		StudyParameterProperty[] parmsProps = study.getParametersProperties();
		for (int i = 0; i < parmsProps.length; i++) {
			StudyParameterEditor picker = (StudyParameterEditor) parameterPickers.get(i);
			if (picker.hasSlider()) {
				Number number = picker.getValue();
				inputParameters.put(parmsProps[i].getCode(), number);
			} else if (picker.hasSpinner()) {
				StudyAlgorithm choice = picker.getSelectedOption();
				inputParameters.put(parmsProps[i].getCode(), choice);
			}
		}
		Map<String, DoubleSeries> inputSeries = new HashMap<>();
		StudySeriesProperty[] inputSeriesProperties = study.getInputSeriesProperties();
		// With spinners, each input series takes the chosen item, resolved by the resolver or,
		// failing that, found in seriesByName by its raw text. Without spinners, each property is
		// resolved directly. A series that neither resolves is stored as null.
		if (seriesSpinners != null && seriesSpinners.size() > 0) {
			for (int i = 0; i < inputSeriesProperties.length; i++) {
				String key = inputSeriesProperties[i].getCode();
				LabelHolder selectedItem = (LabelHolder) ((ItemPickerSpinner) seriesSpinners.get(i)).getSelectedItem();
				StudySeriesProperty property = selectedItem.getFormatter();
				DoubleSeries series = seriesResolver.getSeries(property);
				if (series == null && seriesByName != null) {
					series = (DoubleSeries) seriesByName.get(selectedItem.getRawText());
				}
				inputSeries.put(key, series);
			}
		} else {
			for (int i = 0; i < inputSeriesProperties.length; i++) {
				StudySeriesProperty property = inputSeriesProperties[i];
				DoubleSeries series = seriesResolver.getSeries(property);
				inputSeries.put(property.getCode(), series);
			}
		}
		// Settings come from the shared repository instance, which may throw MarketDataException.
		return StudiesRepository.getInstance().getStudySettings(study.getStudyCode(), inputParameters, inputSeries);
	}

	/**
	 * Called when a series spinner picks an item carrying a study while the default button is
	 * hidden.
	 */
	public abstract void onStudyChanged(StudyProperty props);

	/**
	 * Returns null when there are no custom value fields; otherwise each field's current value
	 * under its key.
	 */
	public HashMap collectGradusValues() {
		HashMap map = null;
		for (Map.Entry entry : (Set<Map.Entry>) gradusViewsByKey.entrySet()) {
			if (map == null)
				map = new HashMap();
			GradusView gradusView = (GradusView) entry.getValue();
			String key = (String) entry.getKey();
			map.put(key, gradusView.getValue());
		}
		return map;
	}

	public StudyProperty getStudyProperties() {
		return studyProvider.getStudy();
	}

	/**
	 * @return
	 */
	public Integer getSelectedSeriesId() {
		// Returns the key of the chosen overlay item, 0 for the first choice, or null when the
		// switch is off or was never built.
		if (overlayToggle != null && overlayToggle.isChecked()) {
			Pair overlayChoice = (Pair) overlaySpinner.getSelectedItem();
			Integer id = (Integer) overlayChoice.getFirst();
			return id;
		}
		return null;
	}

	/**
	 * @param parm
	 * @return value for the parm
	 */
	public final Object defaultParameterValue(StudyParameterProperty parm) {
		// The type of the parameter's default picks the provider getter. Example: a default of 14
		// (Integer) reads getInt(code); Float and Double both read getDouble; any other type uses
		// getObject.
		Object valueObject = null;
		String valueName = parm.getCode();
		Object defaultVal = parm.getDefaultValue();
		if (defaultVal instanceof Integer) {
			valueObject = studyProvider.getInt(valueName);
		} else if (defaultVal instanceof Float || defaultVal instanceof Double) {
			valueObject = studyProvider.getDouble(valueName);
		} else if (defaultVal instanceof String) {
			valueObject = studyProvider.getString(valueName);
		} else if (defaultVal instanceof Boolean) {
			valueObject = studyProvider.getBoolean(valueName);
		} else {
			valueObject = studyProvider.getObject(valueName);
		}
		return valueObject;
	}

	/**
	 *
	 * @return
	 */
	public boolean allParametersValid() {
		// True for an empty list; otherwise false at the first editor whose slider is not valid.
		for (int i = 0; i < parameterPickers.size(); i++) {
			if (!((StudyParameterEditor) parameterPickers.get(i)).isSliderValid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every series spinner gets the same new items, so a given list is shown in all of them.
	 */
	public void refreshSeriesAdapters(List newSeries) {
		for (int i = 0; i < seriesAdapters.size(); i++) {
			ArrayAdapter seriesAdapter = (ArrayAdapter) seriesAdapters.get(i);
			seriesAdapter.clear();
			AppContext.populateAdapter(seriesAdapter, newSeries);
		}
	}
}
