/*
 * Builds and drives a horizontal trailing-stop control made of a checkbox, a spinner of stop types
 * and a numeric gradus field. The controller keeps the full preference list, the selected
 * preference, the fluctuation points and an active flag. setPreferences filters the list to
 * DYNAMIC and FIXED entries, whose labels fill the spinner in the same order, then applies the
 * selection and value. The checkbox turns active on or off and enables the spinner and gradus; a
 * spinner pick goes through onPreferenceSelected, and gradus edits go to setFluctuate. A
 * preference whose min and max points are both 0 has no range, and the gradus is then hidden.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.veldefen.trade.api.util.TrailingStopTypePreferences;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloCheckBox;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrailingStopController implements ViewProvider {
    public PreferenceView view;
    /**
     * Set directly by gradus edits; updateFluctuate also writes it back into the gradus.
     */
    public double fluctuatePoints;
    /**
     * May be null when nothing is selected, in which case getTrailingType returns null.
     */
    public TrailingStopTypePreferences selectedPreferences;
    /**
     * Holds every entry as given, including NONE entries; shownPreferences holds only the DYNAMIC
     * and FIXED ones, at the same indexes as the spinner rows.
     */
    public List preferencesList;
    /**
     * Mirrors the checkbox state and gates whether the spinner and gradus are enabled.
     */
    public boolean active;
    private List shownPreferences = new ArrayList();

    public TrailingStopController(Context context, Host host,
                                  TrailingStopTypePreferences preferences, List preferencesList, double fluctuatePoints) {
        super();
        this.selectedPreferences = preferences;
        this.preferencesList = preferencesList;
        this.fluctuatePoints = fluctuatePoints;

        // Fields are assigned first because initView calls setPreferences, which reads them.
        initView(context);
    }

    @Override
    public View getView() {
        return view;
    }

    public interface Host {

    }

    /**
     * type must not be null, since a switch on a null enum throws NullPointerException; NONE uses
     * the enum's own text, and the other two use string resources.
     */
    public final String getTrailingTypeLabel(TrailingType type) {
        String result = "";
        switch (type) {
            case NONE :
                result = type.toString();
                break;
            case DYNAMIC :
                result = AbstractBaseApplication.resources.getString(StringRes.trailing_stop_dynamic);
                break;
            case FIXED :
                result = AbstractBaseApplication.resources.getString(StringRes.trailing_stop_fixed);
                break;
        }

        return result;
    }

    public double getFluctuatePoints() {
        return this.fluctuatePoints;
    }

    /**
     * Returns the first entry whose type equals the argument, or null for a null type or no match.
     */
    public final TrailingStopTypePreferences findPreferences(TrailingType type) {
        TrailingStopTypePreferences result = null;
        if (type == null)
            return result;

        for (Object o : preferencesList) {
            TrailingStopTypePreferences p = (TrailingStopTypePreferences) o;

            if (p.getTrailingStopType().equals(type)) {
                result = p;
                break;
            }
        }

        return result;
    }

    public TrailingType getTrailingType() {
        return selectedPreferences != null ? selectedPreferences.getTrailingStopType() : null;
    }

    public boolean isActive() {
        return this.active;
    }

    public final void initView(Context context) {
        view = new PreferenceView(context);

        setPreferences(preferencesList, selectedPreferences, fluctuatePoints);
    }

    public final void setFluctuate(double fluctuate) {
        fluctuatePoints = fluctuate;
    }

    public final void setActive(boolean active) {
        this.active = active;

        // Called by the checkbox listener, so ticking the box enables or disables the spinner and
        // gradus together.
        view.setControlsEnabled(active);
    }

    /**
     * The spinner position is used as an index into the entries that have a spinner row, so the two
     * must line up.
     */
    public final void onPreferenceSelected(int position) {
        TrailingStopTypePreferences preferences = (TrailingStopTypePreferences) shownPreferences.get(position);

        // Selecting the entry that is already chosen changes nothing and keeps the current points.
        boolean changed = !preferences.equals(selectedPreferences);

        if (!changed) {
            return;
        }

        applyPreferences(preferences);

        // A new type resets the points to that type's default, discarding the previous value.
        if (selectedPreferences != null)
            updateFluctuate(selectedPreferences.getDefaultFluctuatePoints());
        else
            updateFluctuate(0);
    }

    /**
     * A null argument clears the selection but leaves the view as it is.
     */
    public final void applyPreferences(TrailingStopTypePreferences preferences) {
        selectedPreferences = preferences;

        if (preferences != null) {
            // Both limits at 0 means no range: the gradus limits are cleared and the field is
            // hidden.
            if (preferences.getMinFluctuatePts() == 0 && preferences.getMaxFluctuatePts() == 0) {
                view.reset();
                view.setGradusVisibility(View.INVISIBLE);
            } else {
                view.setMinValue(preferences.getMinFluctuatePts());
                view.setMaxValue(preferences.getMaxFluctuatePts());
                view.setGradusVisibility(View.VISIBLE);
            }

            // indexOf gives -1 for an entry that is not shown in the spinner, such as a NONE
            // entry.
            view.setSpinnerSelection(shownPreferences.indexOf(preferences));
        }
    }

    /**
     * Clamps pts to the type's range; for example, with min 5 and max 50, a value of 80 becomes 50
     * and 2 becomes 5, while a type with both limits at 0 takes its default points. An unknown
     * type leaves pts unchanged and clears the selection.
     */
    public void setTrailingType(TrailingType type, double pts) {
        TrailingStopTypePreferences preferences = findPreferences(type);

        if (preferences != null) {
            if (preferences.getMaxFluctuatePts() == 0 && preferences.getMinFluctuatePts() == 0) {
                pts = preferences.getDefaultFluctuatePoints();
            } else {
                if (pts < preferences.getMinFluctuatePts()) {
                    pts = preferences.getMinFluctuatePts();
                }
                if (pts > preferences.getMaxFluctuatePts()) {
                    pts = preferences.getMaxFluctuatePts();
                }
            }
        }

        applyPreferences(preferences);
        updateFluctuate(pts);
    }

    public final void updateFluctuate(double pts) {
        fluctuatePoints = pts;

        view.setGradusValue(fluctuatePoints);
    }

    public void setViewEnabled(boolean enabled) {
        if (view != null) {
            view.checkBox.setEnabled(enabled);

            // The checkbox follows enabled alone; the spinner and gradus also need active, so they
            // stay disabled while the box is unticked.
            view.setControlsEnabled(this.active && enabled);
        }
    }

    public void setPreferences(List preferences, TrailingStopTypePreferences selected, double fluctuate) {
        preferencesList = preferences;
        List items = new ArrayList();
        // A fresh list on each call keeps spinner positions in step with the labels built below.
        shownPreferences = new ArrayList();

        if (preferences != null) {
            Iterator iter = preferences.iterator();
            while (iter.hasNext()) {
                TrailingStopTypePreferences object = (TrailingStopTypePreferences) iter.next();

                TrailingType type = object.getTrailingStopType();
                if (type == TrailingType.DYNAMIC || type == TrailingType.FIXED) {
                    items.add(getTrailingTypeLabel(type));
                    shownPreferences.add(object);
                }
            }
        }

        // setItems refreshes the spinner's adapter and re-measures the view width.
        view.setItems(items);

        applyPreferences(selected);
        updateFluctuate(fluctuate);

        //if the list has only one entry, hide the spinner and do not show its label
        //set the checkbox label according to the trailing stop type
        int size = preferences.size();
        if (size == 1) {
            view.setSpinnerVisibility(View.INVISIBLE);
            String checkBoxLabel = AbstractBaseApplication.resources.getString(StringRes.trailing_stop_type_format,
                    getTrailingTypeLabel(((TrailingStopTypePreferences) preferences.get(0)).getTrailingStopType()));
            view.setCheckLabel(checkBoxLabel);
            // hide gradus view if static
            TrailingStopTypePreferences pref = (TrailingStopTypePreferences) preferences.get(0);
            if (pref.getMinFluctuatePts() == 0 && pref.getMaxFluctuatePts() == 0)
                view.setGradusVisibility(View.INVISIBLE);
            else
                view.setGradusVisibility(View.VISIBLE);
        }

        // If this changes the checkbox state, its change listener calls setActive, which also
        // updates the spinner and gradus.
        active = selected != null;
        view.setChecked(active);
    }

    /**
     * Lays out checkbox, spinner and gradus in one row, in that order.
     */
    public class PreferenceView extends LinearLayout {
        public List items = new ArrayList();
        public HoloSpinner spinner;
        public GradusView gradus;
        public HoloCheckBox checkBox;

        public PreferenceView(Context context) {
            super(context);
            buildLayout();
        }

        public final void measureWidth() {
            int measuredWidth = ViewStyles.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
            checkBox.measure(measuredWidth, measuredWidth);
            gradus.measure(measuredWidth, measuredWidth);
            spinner.measure(measuredWidth, measuredWidth);
            // Width is the sum of the three children's natural widths plus 37 scaled by density;
            // at density 2 that adds 74 pixels.
            int calculatedWidth = (int) (checkBox.getMeasuredWidth() + gradus.getMeasuredWidth() + spinner.getMeasuredWidth() + 37 * AbstractBaseApplication.density);
            setMinimumWidth(calculatedWidth);
        }

        public void reset() {
            gradus.clearLimits();
        }

        public final void buildLayout() {
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            Context context = getContext();

            // The checkbox theme applies only to the checkbox; the spinner and gradus use the
            // plain context.
            Context themedContext = new ContextThemeWrapper(context, StyleIds.checkbox_theme);

            checkBox = new HoloCheckBox(themedContext);
            checkBox.setText(AbstractBaseApplication.resources.getString(StringRes.trailing_stop));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setActive(isChecked);
                }
            });
            Resources resources = getContext().getResources();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) resources.getDimension(DimenRes.checkbox_margin_left);

            addView(checkBox, layoutParams);

            // The spinner is built over this view's items list, and setItems updates that same
            // list object and then notifies the adapter.
            spinner = HoloSpinner.bindSpinner(context, items, new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onPreferenceSelected(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            }, null, -1, ViewStyles.isRtl() ? HoloSpinner.SpinnerAlignment.RIGHT : HoloSpinner.SpinnerAlignment.LEFT);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (5 * AbstractBaseApplication.density);
            spinner.setLayoutParams(layoutParams);

            addView(spinner);

            gradus = new GradusView(context);
            gradus.setValueListener(new GradusView.ValueListener() {
                public void onValueChanged(double value) {
                    setFluctuate(value);
                }
            });
            gradus.setEms(3);
            gradus.setStep(1);
            gradus.setLimitsEnabled(false);

            addView(gradus);

            measureWidth();

            // During construction active is still false, so the spinner and gradus start disabled
            // until setPreferences sets the checkbox.
            setControlsEnabled(isActive());
        }

        public void setGradusValue(double value) {
            gradus.setValue(value);
        }

        public void setGradusVisibility(int visibility) {
            gradus.setVisibility(visibility);
        }

        public void setMaxValue(double value) {
            gradus.setMaxValue(value);
        }

        public void setMinValue(double value) {
            gradus.setMinValue(value);
        }

        public void setSpinnerSelection(int position) {
            spinner.setSelection(position);
        }

        public void setControlsEnabled(boolean active) {
            spinner.setEnabled(active);
            gradus.setEnabled(active);
        }

        public void setItems(List values) {
            items.clear();

            if (values != null) {
                items.addAll(values);
            }

            ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();

            measureWidth();
        }

        public void setSpinnerVisibility(int visibility) {
            spinner.setVisibility(visibility);
        }

        public void setChecked(boolean active) {
            checkBox.setChecked(active);
        }

        public void setCheckLabel(CharSequence label) {
            checkBox.setText(label);
        }

        /**
         * Unlike setControlsEnabled, this reaches every child, including the checkbox.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.setEnabled(enabled);
            }
        }
    }
}
