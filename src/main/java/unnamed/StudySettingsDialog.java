/*
 * Shows a dialog for choosing a chart study or a candlestick pattern, editing its parameters, and
 * then applying, saving or restoring those settings. The constructor builds a sorted list of
 * studies from the colour scheme, keeping only those that pass isStudyListed. onStart puts a
 * picker, and optionally a settings/preset toggle, into contentLayout. Each selection replaces
 * currentView through showView. When one study's input is another study, the views left behind go
 * onto backStack, and confirmClick uses that stack to apply the nested study and return to its
 * parent. Subscriptions opened for nested studies collect in openStudies and are closed when the
 * dialog is dismissed. Subclasses receive the applied result through onSettingsApplied.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.chart.ChartSettings;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.atas.framework.markets.studies.vol.VolProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.views.HoloRadioButton;
import com.veldefen.ui.views.NeverToBeUsedDialog;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class StudySettingsDialog extends NeverToBeUsedDialog
{
	/**
	 * Built once when the class is initialised, so AppGlobals.resources must already be set by
	 * then. It serves as the display name, and as the analytics instrument value, when the dialog
	 * has no instrument.
	 */
	public static String noInstrumentLabel = "<<"+AppGlobals.resources.getString(StringIds.noInstrument)+">>";

	public final StudyRegistry settingsStore;
	public final ThemeSource studiesContext;
	public final EntryIndex timescaleSource;
	public final Quote2 instrument;
	/**
	 * Output series list from the colour scheme, read once in the constructor and passed to every
	 * StudyParametersView the dialog creates.
	 */
	public final List studyItems;
	public final StreamingManager studyRunner;
	public final SeriesMatcher chartModel;
	/**
	 * Picker entries, each wrapping a StudyProperty with its localised label. They are sorted by
	 * name case-insensitively in the constructor and later searched by study code in containsStudy
	 * and restoreSettings.
	 */
	public final List studyEntries;
	/**
	 * Holds views left behind when the user goes into a nested study or the study picker. The back
	 * button and nested-apply pop it, and createButtonLayout checks whether it is empty.
	 */
	public final Stack backStack;

	/**
	 * Used both as LayoutParams for contentLayout and the pickers and as window attributes in
	 * show. -1 is the Android MATCH_PARENT value.
	 */
	public int dialogHeight;
	public int dialogWidth;
	public LinearLayout contentLayout;
	/**
	 * The view being shown. Its runtime type (StudyParametersView, CandleStickSettingsView or a
	 * picker) decides the buttons, what confirmClick does, and what save and restore act on.
	 */
	public ViewGroup currentView;
	/**
	 * Assigned only in buildView, so showView cannot run before buildView has.
	 */
	public ViewGroup dialogContainer;
	public Context dialogContext;
	public HoloRadioButton settingsRadio;
	public HoloRadioButton presetRadio;
	/**
	 * The button bar. createButtonLayout hides it while a top-level picker is shown, and each
	 * picker selection makes it visible again.
	 */
	public IcsLinearLayout pagerLayout;

	public boolean showModeToggle;

	public AnalyticsEventListener analytics;
	/**
	 * Subscriptions that must stay open so nested study views can read their parent's series. They
	 * are closed only by the dismiss listener.
	 */
	public List openStudies;

	/**
	 * Passed to every settings view. Action 2 saves, 3 restores the defaults and 1 opens the study
	 * picker. A failed save is printed and ignored, so the save toast does not appear and the
	 * dialog stays as it was.
	 */
	public final ActionListener actionListener;

	public StudySettingsDialog(final Context context, final Quote2 instrument, final SeriesMatcher chartModel, final ThemeSource studiesContext, final StreamingManager studyRunner, final boolean showModeToggle, final EntryIndex timescaleSource, final StudyRegistry settingsStore, final AnalyticsEventListener analytics)
	{
		super(context);
		dialogContext = context;
		this.settingsStore = settingsStore;
		this.studiesContext = studiesContext;
		this.timescaleSource = timescaleSource;
		this.instrument = instrument;
		this.chartModel = chartModel;
		this.studyRunner = studyRunner;
		this.showModeToggle = showModeToggle;
		this.analytics = analytics;
		// Studies and output series are read from the colour scheme once, here. studyEntries is
		// not rebuilt later.
		final ChartStudies model = this.studiesContext.getColorScheme();
		this.studyItems = model.getOutputSeriesList();
		this.backStack = new Stack();
		this.openStudies = new ArrayList<>();
		this.actionListener = new ActionListener() {
			@Override
			public void onAction(final View source, final int actionType) {
				if(actionType == 2) {
					try {
						StudySettingsDialog.this.saveSettings();
					}
					catch (MarketDataException e) {
						e.printStackTrace();
					}
				}
				else if(actionType == 3) {
					restoreSettings();
				}
				else if(actionType == 1) {
					openStudyPicker();
				}
			}
		};
		// Each study must pass isStudyListed and also have a non-blank label in
		// AppGlobals.language. Studies with an empty label are skipped, not listed nameless.
		final Collection studies = model.getStudies();
		this.studyEntries = new ArrayList<SeriesFilter>(studies.size());
		for(final StudySeriesManager series : (Collection<StudySeriesManager>) studies) {
			final StudyProperty study = series.getStudy();
			if(this.isStudyListed(series)) {
				final String name = study.getLabel(new Locale(AppGlobals.language));
				if(StringUtils3.isBlank(name)) {
					continue;
				}
				this.addEntry(study, name);
			}
		}
		// The raw Comparator's compare casts to SeriesFilter and delegates. For example "ema",
		// "Bollinger", "ADX" sort to ADX, Bollinger, ema.
		Collections.sort(this.studyEntries, new Comparator() {
			public int compareSeries(final SeriesFilter s1, final SeriesFilter s2) {
				final String name1 = s1.getName();
				final String name2 = s2.getName();
				return name1.compareToIgnoreCase(name2);
			}

			@Override
			public int compare(final Object o1, final Object o2) {
				return compareSeries((SeriesFilter) o1, (SeriesFilter) o2);
			}
		});
		// Each close failure is swallowed so the rest of the subscriptions still get closed. The
		// list itself is not cleared.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				for (int i = 0; i < StudySettingsDialog.this.openStudies.size(); ++i) {
					try {
						((InterestSubscription) StudySettingsDialog.this.openStudies.get(i)).close();
					}
					catch (Exception ex) {}
				}
			}
		});
		this.dialogHeight = -1;
		// On large screens the width is 400 density-independent units: with density 2.0 that is
		// 800 pixels. Otherwise the dialog fills the width.
		if (AppGlobals.largeScreen) {
			this.dialogWidth = (int)(400.0f * AppGlobals.density);
		}
		else {
			this.dialogWidth = -1;
		}
	}
	
	/**
	 * showAsDefault is passed on as the showSettings flag of StudyParametersView.buildView.
	 */
	public final void showStudy(final StudyProperty study, final boolean showAsDefault) {
		this.currentView = this.createStudyView(study, showAsDefault, null, null, null);
		this.showView(this.currentView);
	}
	
	public void showCandlestick(final CandleStickAlgo study, final AlertSourceMap overrides) {
		this.currentView = this.createCandlestickView(study, overrides);
		this.showView(this.currentView);
	}
	
	/**
	 * Rebuilds the view from a saved StudyData, so parent-study subscriptions are started (see
	 * createStudyView) along with the saved overrides.
	 */
	public final void showInstrumentStudy(final StudyData study, final HashMap gradusOverrides, final AlertSourceMap overrides) {
		this.currentView = this.createStudyView(study.getProperties(), true, gradusOverrides, overrides, study);
		this.showView(this.currentView);
	}
	
	/**
	 * A view popped from backStack or built earlier may still be attached elsewhere. Android
	 * throws when adding a view that already has a parent, so it is detached first.
	 */
	public final void showView(final ViewGroup v) {
		this.dialogContainer.removeAllViews();
		if(v != null) {
			final ViewGroup parent = (ViewGroup) v.getParent();
			if(parent != null) {
				parent.removeView(v);
			}
		}
		this.dialogContainer.addView(v);
		// Refreshes the apply button for the new currentView's type.
		this.updateButtons();
	}
	
	/**
	 * Resolves the candlestick pattern study from the colour scheme and builds its settings view,
	 * wired to this dialog's action listener.
	 */
	public final CandleStickSettingsView createCandlestickView(final CandleStickAlgo study, final AlertSourceMap overrideValues) {
		final StudySeriesManager candleStick = this.studiesContext.getColorScheme().findStudyByCode(CandleStickPatternProperty.STUDY_CODE);
		String name = null;
		if (this.instrument != null) {
			name = this.instrument.getBasicQuote().getDisplayName();
		}
		else {
			name = StudySettingsDialog.noInstrumentLabel;
		}
		final CandleStickSettingsView view = new CandleStickSettingsView(this.getHostContext(), candleStick, study, this.studyRunner, overrideValues, this.getChartModelFor(null), name, this.timescaleSource) {};
		view.setActionListener(this.actionListener);
		return view;
	}
	
	/**
	 * Builds a row with an empty label and a radio group holding two buttons: settings (id 1) and
	 * preset (id 2). showSettings decides which starts checked, and every change is routed to
	 * onModeChanged.
	 */
	public final RelativeLayout createModeToggle(final boolean showSettings) {
		final RelativeLayout layout = new RelativeLayout(this.getHostContext());
		final RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlP.topMargin = (int)(AppGlobals.density * 5.0f);
		layout.setLayoutParams(rlP);
		final TextView modeLabel = new TextView(this.getHostContext());
		AppModule.applyTextStyle(modeLabel, AppGlobals.getAppInstance());
		modeLabel.setText("");
		final RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lP.addRule(9);
		lP.leftMargin = (int)(AppGlobals.density * 10.0f);
		lP.topMargin = (int)(AppGlobals.density * 5.0f);
		modeLabel.setLayoutParams(lP);
		layout.addView(modeLabel);
		final RadioGroup optionsLayout = new RadioGroup(this.getHostContext());
		optionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		final RelativeLayout.LayoutParams olP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		olP.addRule(9);
		olP.leftMargin = (int)(AppGlobals.density * 5.0f);
		optionsLayout.setLayoutParams(olP);
		final ChartStyle style = this.studiesContext.getChartStyle();
		this.settingsRadio = new HoloRadioButton(this.getHostContext());
		this.settingsRadio.setId(1);
		this.settingsRadio.setText(AppGlobals.resources.getString(StringIds.settingsOption));
		this.settingsRadio.setChecked(showSettings);
		this.settingsRadio.setTextColor(style.getUpColorDefault());
		this.presetRadio = new HoloRadioButton(this.getHostContext());
		this.presetRadio.setId(2);
		this.presetRadio.setText(AppGlobals.resources.getString(StringIds.presetOption));
		this.presetRadio.setChecked(!showSettings);
		this.presetRadio.setTextColor(style.getUpColorDefault());
		optionsLayout.addView(this.settingsRadio);
		optionsLayout.addView(this.presetRadio);
		optionsLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				StudySettingsDialog.this.onModeChanged(group, checkedId);
			}
		});
		layout.addView(optionsLayout);
		return layout;
	}
	
	/**
	 * The other radio is unchecked explicitly before the picker is rebuilt. The replacement is
	 * made inside contentLayout, beside the toggle, not in dialogContainer. A checked settings
	 * radio gives the study picker, otherwise the candlestick picker.
	 */
	public void onModeChanged(final RadioGroup group, final int checkedId) {
		if (checkedId == 2) {
			this.settingsRadio.setChecked(false);
		}
		else if (checkedId == 1) {
			this.presetRadio.setChecked(false);
		}
		this.contentLayout.removeView(this.currentView);
		this.currentView = this.createPicker(this.settingsRadio.isChecked(), this.studyEntries);
		this.contentLayout.addView(this.currentView);
	}
	
	/**
	 * Builds the parameter editor for a study. When the editor reports that an input should come
	 * from another study, the current view is pushed so apply or back can return to it.
	 */
	public final StudyParametersView createStudyView(final StudyProperty study, final boolean showSettings, final HashMap overrideValues, final AlertSourceMap parameterValues, final StudyData instrumentStudy) {
		final StudySeriesManager studySeries = this.studiesContext.getColorScheme().findStudyByCode(study.getStudyCode());
		String name = null;
		if (this.instrument != null) {
			name = this.instrument.getBasicQuote().getDisplayName();
		}
		else {
			name = StudySettingsDialog.noInstrumentLabel;
		}
		final StudyParametersView view = new StudyParametersView(this.getHostContext(), this.studiesContext, studySeries, this.getChartModelFor(null), name, this.studyItems, this.studyRunner, parameterValues, instrumentStudy, this.timescaleSource) {
			@Override
			public void onStudyChanged(final StudyProperty study) {
				StudySettingsDialog.this.backStack.push(StudySettingsDialog.this.currentView);
				StudySettingsDialog.this.showStudy(study, false);
			}
		};
		view.setOverrideValues(overrideValues);
		view.buildView(this.actionListener, showSettings);
		if (instrumentStudy != null) {
			StudyData parentStudy = instrumentStudy.getSettings().getParentStudy();
			// a study placed directly on the chart has no parent study to feed its inputs
			if (instrumentStudy.getSettings().getParentStudy().getSettings() instanceof ChartSettings) {
				parentStudy = null;
			}
			// For a saved study fed by another study, the parent is started over 100 bars and its
			// subscription is kept in openStudies so the view can resolve the parent's series. A
			// failure is only printed and the view is still returned.
			if (parentStudy != null) {
				final StudyDataSettings parentSettings = parentStudy.getSettings();
				InterestSubscription market = null;
				try {
					market = this.getStudyService().startStudyWithLength(parentSettings, 100);
					this.openStudies.add(market);
					view.getSeriesFor(market.getMarket());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return view;
	}
	
	/**
	 * The subscription passed here has already been closed. The candlestick path passes null
	 * gradus values, a null name and series index 0.
	 */
	public abstract void onSettingsApplied(final InterestSubscription study, final HashMap gradusValues, final AlertSourceMap parameterValues, final String name, final Integer seriesIndex);
	
	/**
	 * Fixed head of both study pickers: a "Chart" entry, one OHLC series named after the
	 * instrument (empty when there is none), and an "Others" entry.
	 */
	public ArrayList buildPickerItems() {
		final ArrayList items = new ArrayList();
		items.add(new AcceptAllFilter("Chart"));
		String instrName = null;
		if (this.instrument != null) {
			instrName = this.instrument.getBasicQuote().getDisplayName();
		}
		else {
			instrName = "";
		}
		items.add(new ChartSeriesItem(instrName, ChartOutputSeriesType.OHLC));
		items.add(new AcceptAllFilter("Others"));
		return items;
	}
	
	/**
	 * Hook that, when true, lets createButtonLayout hide the button bar while a top-level picker
	 * is shown.
	 */
	public boolean allowsPickerBack() {
		return true;
	}
	
	/**
	 * Adds back (-3) and apply (-1) buttons. show calls this before super.show, and updateButtons
	 * later removes or re-adds the apply button.
	 */
	public void setupButtons() {
		this.addButton(-3, this.getHostContext().getString(StringIds.backButton), null);
		this.addButton(-1, this.getHostContext().getString(StringIds.applyButton), null);
		this.setButtonOrder(NeverToBeUsedDialog.ButtonOrder.FIRST_NEGATIVE);
		this.getWindow().clearFlags(131080);
	}
	
	/**
	 * Returns an empty list for a timescale of priority 0. Returns null when the repository has no
	 * candlestick property. Otherwise it collects every value of each parameter whose domain is a
	 * DomainArrayType.
	 */
	public List getCandlestickAlgos() {
		if (this.timescaleSource != null && this.timescaleSource.getPriority() == 0) {
			return new ArrayList();
		}
		final StudyProperty property = StudiesRepository.getInstance().getStudyProperty(CandleStickPatternProperty.STUDY_CODE);
		final List list = new ArrayList();
		if (property == null) {
			return null;
		}
		final StudyParameterProperty[] properties = property.getParametersProperties();
		for (int i = 0; i < properties.length; ++i) {
			final ParameterDomain domain = properties[i].getDomain();
			if (domain instanceof DomainArrayType) {
				final CandleStickAlgo[] algos = (CandleStickAlgo[]) ((DomainArrayType)domain).getValues();
				for (final CandleStickAlgo algo : algos) {
					list.add(algo);
				}
			}
		}
		return list;
	}
	
	/**
	 * Both pickers first check settingsStore for saved settings under the chosen code and open the
	 * saved version if there is one, falling back to defaults. They then reveal the button bar.
	 */
	public ViewGroup createPicker(final boolean showDefault, final List studies) {
		if (showDefault) {
			final StudyPickerView view = new StudyPickerView(this.getHostContext(), this.buildPickerItems()) {
				@Override
				public void onStudySelected(final SeriesFilter filter) {
					final StudyDataXmlNode cached = StudySettingsDialog.this.settingsStore.getStudy(filter.getStyle().getStudyCode());
					if (cached != null) {
						StudySettingsDialog.this.showInstrumentStudy(cached.getStudy(), cached.getExtras(), cached.getSettings3());
					}
					else {
						StudySettingsDialog.this.showStudy(filter.getStyle(), true);
					}
					StudySettingsDialog.this.pagerLayout.setVisibility(View.VISIBLE);
				}
			};
			view.setItems(studies, false, this.dialogWidth, this.dialogHeight);
			return view;
		}
		final CandleStickPickerView view2 = new CandleStickPickerView(this.getHostContext(), this.getHostContext().getResources().getConfiguration().locale) {
			@Override
			public void onAlgoSelected(final CandleStickAlgo study) {
				final StudyItem cached = StudySettingsDialog.this.settingsStore.getStudy(study.getCode());
				if (cached != null) {
					StudySettingsDialog.this.showCandlestick(study, cached.getSettings3());
				}
				else {
					StudySettingsDialog.this.showCandlestick(study, null);
				}
				StudySettingsDialog.this.pagerLayout.setVisibility(View.VISIBLE);
			}
		};
		view2.setItems(this.getCandlestickAlgos(), this.dialogWidth, this.dialogHeight);
		return view2;
	}
	
	/**
	 * Apply exists only while a settings view is shown. updateButtons runs on every showView.
	 */
	public void updateButtons() {
		if (!(this.currentView instanceof StudyParametersView) && !(this.currentView instanceof CandleStickSettingsView)) {
			this.removeButton(-1);
		}
		else {
			this.addButton(-1, this.getHostContext().getString(StringIds.applyButton), null);
		}
		this.refreshButtons();
	}
	
	/**
	 * Always returns chartModel here. The requested output type is ignored unless a subclass
	 * overrides this.
	 */
	public SeriesMatcher getChartModelFor(final ChartOutputSeriesType type) {
		return this.chartModel;
	}
	
	@Override
	public IcsLinearLayout createButtonLayout() {
		// The bar is hidden only for a top-level picker: the stack is empty and neither settings
		// view is current.
		this.pagerLayout = super.createButtonLayout();
		if (this.allowsPickerBack() && this.backStack.size() == 0 && !(this.currentView instanceof StudyParametersView) && !(this.currentView instanceof CandleStickSettingsView)) {
			this.pagerLayout.setVisibility(View.GONE);
		}
		return this.pagerLayout;
	}
	
	public final MarketDataManager getStudyService() {
		return this.studiesContext.getColorScheme().getMarketDataLoader();
	}

	/**
	 * Matches by study code, so two entries with the same code count as one match.
	 */
	public final boolean containsStudy(final StudyProperty study) {
		for (int i = 0; i < this.studyEntries.size(); ++i) {
			if (((SeriesFilter) this.studyEntries.get(i)).getStyle().getStudyCode().equals(study.getStudyCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false whenever it navigates, rejects invalid input or hits a MarketDataException,
	 * and true after a top-level apply or for any other button.
	 */
	@Override
	public boolean confirmClick(final DialogInterface dialog, final int which) {
		if (-1 == which) {
			try {
				// Candlestick apply: the study is started only to obtain its result, closed at
				// once, and handed to onSettingsApplied with the view's override values.
				if(this.currentView instanceof CandleStickSettingsView) {
					final CandleStickSettingsView view = (CandleStickSettingsView)this.currentView;
					final InterestSubscription study = view.startStudy(this.getStudyService());
					try {
						study.close();
					}
					catch (Exception ex) {}
					this.onSettingsApplied(study, null, view.getOverrideValues(), null, 0);
				}
				else {
					// A non-empty stack means the current editor is a nested input study. Apply
					// starts it over 100 bars, keeps the subscription open, feeds its series into
					// the parent editor, then returns to the parent without closing the dialog.
					if(this.backStack.size() > 0) {
						StudyParametersView back = null;
						if(this.currentView instanceof StudyParametersView) {
							back = (StudyParametersView)this.currentView;
						}
						ViewGroup cView = (ViewGroup)this.backStack.peek();
						int popCount = 1;
						// skip the picker that led to the nested study
						if(cView instanceof StudyPickerView) {
							// With stack [parent, picker] (from openStudyPicker) the parent sits
							// at size minus 2 and both are popped. With stack [parent] (from
							// onStudyChanged) one pop is enough.
							cView = (ViewGroup)this.backStack.get(this.backStack.size() - 2);
							popCount = 2;
						}
						if(cView instanceof StudyParametersView) {
							final StudyParametersView view2 = (StudyParametersView) cView;
							if (back != null) {
								if(!back.allParametersValid()) {
									return false;
								}
								final StudyDataSettings settings = back.buildStudySettings();
								final InterestSubscription market = this.getStudyService().startStudyWithLength(settings, 100);
								this.openStudies.add(market);
								view2.refreshSeriesAdapters(view2.getSeriesFor(market.getMarket()));
							}
						}
						for (int i = 0; i < popCount; ++i) {
							this.backStack.pop();
						}
						this.currentView = cView;
						this.showView(this.currentView);
						return false;
					}
					// Top-level apply: invalid parameters keep the dialog open; otherwise the
					// study is run once over 100 bars and closed, and its series choice, overrides
					// and gradus values go to the subclass before the analytics event.
					final StudyParametersView view2 = (StudyParametersView)this.currentView;
					if(!view2.allParametersValid()) {
						return false;
					}
					final StudyDataSettings settings = view2.buildStudySettings();
					final InterestSubscription study = this.getStudyService().startStudyWithLength(settings, 100);
					try {
						study.close();
					}
					catch (Exception ex2) {}
					final Integer selectedSeriesIndex = view2.getSelectedSeriesId();
					final AlertSourceMap parameterValues = view2.collectOverrideValues();
					final HashMap gradusValues = view2.collectGradusValues();
					this.onSettingsApplied(study, gradusValues, parameterValues, null, selectedSeriesIndex);
					this.trackStudy(study);
				}
				return true;
			}
			catch (MarketDataException e) {
				e.printStackTrace();
				return false;
			}
		}
		if(-3 == which) {
			// Back from a top-level editor rebuilds the whole content with a fresh picker, because
			// the old contentLayout held the toggle and picker replaced earlier. buildView then
			// re-fetches dialogContainer.
			if (this.backStack.size() == 0 && this.currentView instanceof StudyParametersView) {
				this.contentLayout.removeAllViews();
				(this.contentLayout = new LinearLayout(this.getHostContext())).setOrientation(LinearLayout.VERTICAL);
				final LinearLayout.LayoutParams clL = new LinearLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
				this.contentLayout.setLayoutParams(clL);
				if (this.showModeToggle) {
					final RelativeLayout toggle = this.createModeToggle(true);
					this.currentView = this.createPicker(true, this.studyEntries);
					this.contentLayout.addView(toggle);
				}
				else {
					this.currentView = this.createPicker(true, this.studyEntries);
				}
				this.contentLayout.addView(this.currentView);
				this.setCustomViewMargins(this.contentLayout, 0, 0, 0, 0);
				this.setContentView(this.buildView());
				return false;
			}
			if (this.backStack.size() == 0 && this.currentView instanceof CandleStickSettingsView) {
				this.contentLayout.removeAllViews();
				(this.contentLayout = new LinearLayout(this.getHostContext())).setOrientation(LinearLayout.VERTICAL);
				final LinearLayout.LayoutParams clL = new LinearLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
				this.contentLayout.setLayoutParams(clL);
				// With the toggle, back from a pattern returns to the candlestick picker with
				// preset checked. Without it, the study picker is shown.
				if (this.showModeToggle) {
					final RelativeLayout toggle = this.createModeToggle(false);
					this.currentView = this.createPicker(false, this.studyEntries);
					this.contentLayout.addView(toggle);
				}
				else {
					this.currentView = this.createPicker(true, this.studyEntries);
				}
				this.contentLayout.addView(this.currentView);
				this.setCustomViewMargins(this.contentLayout, 0, 0, 0, 0);
				this.setContentView(this.buildView());
				return false;
			}
			// Otherwise back simply returns to the previous view. With an empty stack and a picker
			// shown it falls through and returns true.
			if(this.backStack.size() > 0) {
				this.currentView = (ViewGroup)this.backStack.pop();
				this.showView(this.currentView);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Deletes the saved settings for the current study or pattern and rebuilds its editor with
	 * default values. The definition is looked up again by code, in studyEntries or in
	 * getCandlestickAlgos.
	 */
	public void restoreSettings() {
		final boolean isParametersView = this.currentView instanceof StudyParametersView;
		String code = null;
		StudyProperty property = null;
		if (isParametersView) {
			final StudyParametersView view = (StudyParametersView)this.currentView;
			code = view.getStudyProperties().getStudyCode();
			final StudyRegistry settingsStore = this.settingsStore;
			settingsStore.removeStudy(code);
			for (int i = 0; i < this.studyEntries.size(); ++i) {
				if (((SeriesFilter) this.studyEntries.get(i)).getStyle().getStudyCode().equals(code)) {
					property = ((SeriesFilter) this.studyEntries.get(i)).getStyle();
					break;
				}
			}
			this.currentView = this.createStudyView(property, true, null, null, null);
			this.showView(this.currentView);
		}
		else if (this.currentView instanceof CandleStickSettingsView) {
			final CandleStickSettingsView view2 = (CandleStickSettingsView)this.currentView;
			final StudyAlgorithm algo = view2.getAlgorithm();
			code = algo.getCode();
			final StudyRegistry settingsStore2 = this.settingsStore;
			settingsStore2.removeStudy(code);
			CandleStickAlgo instance = null;
			final List algos = this.getCandlestickAlgos();
			for (int j = 0; j < algos.size(); ++j) {
				if (((CandleStickAlgo) algos.get(j)).getCode().equals(algo.getCode())) {
					instance = (CandleStickAlgo) algos.get(j);
					break;
				}
			}
			this.currentView = this.createCandlestickView(instance, null);
			this.showView(this.currentView);
		}
		// Shown whatever the current view is, including a picker where nothing was removed.
		Toast.makeText(this.getHostContext(), "Study settings have been successfully restored.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The study is started over 100 bars and closed only to obtain its data object, which is
	 * stored with the override values. These stored entries are what createPicker reads back.
	 */
	public void saveSettings() throws MarketDataException {
		if(this.currentView instanceof StudyParametersView) {
			final StudyParametersView view = (StudyParametersView) this.currentView;
			final StudyDataSettings settings = view.buildStudySettings();
			final InterestSubscription market = this.getStudyService().startStudyWithLength(settings, 100);
			try {
				market.close();
			}
			catch (Exception ex) {}
			final AlertSourceMap params = view.collectOverrideValues();
			this.settingsStore.addStudy(market.getMarket(), params);
		}
		else if(this.currentView instanceof CandleStickSettingsView) {
			final CandleStickSettingsView view2 = (CandleStickSettingsView)this.currentView;
			final InterestSubscription study = view2.startStudy(this.getStudyService());
			try {
				study.close();
			}
			catch (Exception ex2) {}
			final AlertSourceMap params = view2.getOverrideValues();
			// Pattern settings are stored under the algorithm's code, the same key the candlestick
			// picker and restoreSettings use.
			this.settingsStore.putStudy(view2.getAlgorithm().getCode(), study.getMarket(), params);
		}
		Toast.makeText(this.getHostContext(), "Study settings have been successfully saved.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sends nothing without a timescale source. Input parameters are added after the fixed keys,
	 * so a parameter named like "name" or "code" replaces that value. The instrument value is
	 * currency, a bar, then symbol.
	 */
	public final void trackStudy(final InterestSubscription study) {
		String instrumentName = null;
		if (this.timescaleSource == null) {
			return;
		}
		final HashMap str = new HashMap();
		str.put("name", study.getMarket().getProperties().getLabel(Locale.getDefault()));
		str.put("code", study.getMarket().getStudyCode());
		if (this.instrument != null) {
			instrumentName = this.instrument.getCurrency() + "|" + this.instrument.getSymbolName();
		}
		else {
			instrumentName = StudySettingsDialog.noInstrumentLabel;
		}
		str.put("instrument", instrumentName);
		str.put("timescale", Integer.toString(this.timescaleSource.getPriority()));
		for (final Map.Entry entry : (Set<Map.Entry>) study.getMarket().getSettings().getInputParameters().entrySet()) {
			str.put((String)entry.getKey(), entry.getValue().toString());
		}
		if (this.instrument != null) {
			str.put("instr_type", AlertMarketInfo.getInstrumentType(this.instrument));
			str.put("instrument_name", this.instrument.getBasicQuote().getDisplayName());
			str.put("market", AlertMarketInfo.getMarketName(this.instrument));
		}
		if (this.analytics != null) {
			this.analytics.onMessage("study", str);
		}
	}
	
	/**
	 * The candlestick study is never listed, since patterns have their own picker. Without a
	 * timescale source every other study is listed.
	 */
	public boolean isStudyListed(final StudySeriesManager item) {
		final StudyProperty study = item.getStudy();
		if (study.getStudyCode().equals(StudyAlgorithm.CANDLESTICK.getCode())) {
			return false;
		}
		final boolean carry = item.hasVolumesChart();
		if (this.timescaleSource != null) {
			final String studyCode = study.getStudyCode();
			// When the timescale source is enabled, studies whose code contains PIVOTPOINT or PPMA
			// are hidden.
			if (this.timescaleSource.isEnabled() && (studyCode.contains("PIVOTPOINT") || studyCode.contains("PPMA"))) {
				return false;
			}
			final boolean hasIntradayPriority = this.timescaleSource.isActive();
			final boolean onlyHeikenAshi = this.chartModel instanceof HeikinAshiSeriesMatcher;
			// Volume and Heikin-Ashi studies are always hidden here. A study with a volumes chart
			// is listed only on an active timescale with a chart model that is not a
			// HeikinAshiSeriesMatcher: with hasVolumesChart true and isActive false, it is hidden.
			return this.isInputSupported(item) && !studyCode.equals(VolProperty.STUDY_CODE) && !studyCode.equals(HeikinAshiProperty.STUDY_CODE) && (hasIntradayPriority && !onlyHeikenAshi || !carry);
		}
		return true;
	}
	
	public final void addEntry(final StudyProperty item, final String name) {
		this.studyEntries.add(new StudyNameFilter(item, name));
	}
	
	/**
	 * Dereferences timescaleSource, so it is reached only through isStudyListed's non-null branch.
	 * At priority 0, only studies with exactly one input series pass.
	 */
	public final boolean isInputSupported(final StudySeriesManager series) {
		return this.timescaleSource.getPriority() != 0 || series.getStudy().getInputSeriesProperties().length == 1;
	}
	
	/**
	 * Rebuilt on every start. createModeToggle(true) checks the settings radio, so the first
	 * picker is always the study picker. contentLayout is prepared before super.onStart.
	 */
	@Override
	public final void onStart() {
		(this.contentLayout = new LinearLayout(this.getHostContext())).setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams clL = new LinearLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
		this.contentLayout.setLayoutParams(clL);
		if (this.showModeToggle) {
			final RelativeLayout toggle = this.createModeToggle(true);
			this.currentView = this.createPicker(this.settingsRadio.isChecked(), this.studyEntries);
			this.contentLayout.addView(toggle);
		}
		else {
			this.currentView = this.createPicker(true, this.studyEntries);
		}
		this.contentLayout.addView(this.currentView);
		this.setCustomViewMargins(this.contentLayout, 0, 0, 0, 0);
		super.onStart();
	}
	
	@Override
	public final void show() {
		// Buttons must exist before super.show. The window size can only be applied after show,
		// once the window attributes are in effect.
		this.setupButtons();
		super.show();
		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = this.dialogHeight;
		lp.width = this.dialogWidth;
		this.getWindow().setAttributes(lp);
	}
	
	@Override
	public final ViewGroup buildView() {
		final ViewGroup view = super.buildView();
		view.setBackgroundColor(this.studiesContext.getChartStyle().getDecimals());
		// Every later showView writes into this container, so it is refreshed on each rebuild.
		this.dialogContainer = (RelativeLayout)view.findViewById(ViewIds.contentLayout);
		return view;
	}
	
	/**
	 * Pushes the current editor and shows a picker listing the chart series items and
	 * studyEntries. A chosen chart series returns to that editor with its new output type.
	 */
	public final void openStudyPicker() {
		final StudyPickerView picker = new StudyPickerView(this.getHostContext(), this.buildPickerItems()) {
			@Override
			public void onStudySelected(final SeriesFilter filter) {
				final StudyProperty study = filter.getStyle();
				// an entry without a study is a chart series: apply it to the view we came from
				if (study == null) {
					StudySettingsDialog.this.currentView = (ViewGroup)StudySettingsDialog.this.backStack.pop();
					final StudyParametersView view = (StudyParametersView)StudySettingsDialog.this.currentView;
					final ChartOutputSeriesType type = filter.getOutputType();
					view.setSeriesResolver(StudySettingsDialog.this.getChartModelFor(type));
					view.applySeriesType(type);
					StudySettingsDialog.this.showView(StudySettingsDialog.this.currentView);
				}
				else {
					// Pushing the picker too leaves the stack as [editor, picker], which
					// confirmClick's apply steps over with two pops.
					StudySettingsDialog.this.backStack.push(StudySettingsDialog.this.currentView);
					StudySettingsDialog.this.showStudy(study, false);
				}
			}
		};
		picker.setItems(this.studyEntries, true, this.dialogWidth, this.dialogHeight);
		this.backStack.push(this.currentView);
		this.currentView = picker;
		this.showView(picker);
	}
	
	/**
	 * Action codes used by the settings views: 1 open the study picker, 2 save, 3 restore the
	 * defaults.
	 */
	public interface ActionListener
	{
		void onAction(final View source, final int actionType);
	}
}
