/*
 * Builds the alert execution settings panel from a Bundle and reads the user's choices back as
 * numbers. The constructor stores the context, container, arguments and margin flag, then runs
 * initViews. initViews restores the stored execution type, timescale and rearm frequency into
 * three spinners, a switch and a text field, then adds the inflated view to the container. After
 * that, getSelectedType, getRearmSeconds and getTimescaleSeconds turn the widget state back into
 * values, using the widget fields that initViews assigned. Picking a type runs onTypeChanged,
 * which enables or disables the timescale spinner and swaps the hint text.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.alert.object.ExecutionType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;

import java.util.Arrays;

public class AlertFrequencyView {
    public Context context;
    public ViewGroup container;
    public Bundle arguments;
    /**
     * When true, initViews adds a top and a right margin to the rearm switch.
     */
    public boolean showMargin;
    /**
     * Checked means no rearm: getRearmSeconds then returns 0, and initViews checks it exactly when
     * the stored rearm frequency is 0.
     */
    public Switch rearmSwitch;
    public HoloEditText frequencyValue;
    public HoloSpinner unitSpinner;

    public TextView hintText;
    public HoloSpinner typeSpinner;
    public HoloSpinner timescaleSpinner;
    public View rootView;
    public LayoutInflater inflater;

    public AlertFrequencyView(Context context, ViewGroup container, Bundle arguments, boolean showMargin) {
        this.context = context;
        this.container = container;
        this.showMargin = showMargin;
        this.arguments = arguments;
        // Every widget field is assigned here, so the getters below can be used as soon as the
        // constructor returns.
        this.initViews();
    }

    /**
     * Label i comes from ExecutionType.values()[i], matched on getValue 0, 1 or 2; an entry with
     * any other value leaves a null in its slot.
     */
    public final String[] getExecutionTypeLabels() {
        ExecutionType[] data = ExecutionType.values();
        String[] type = new String[data.length];

        for (int i = 0; i < data.length; ++i) {
            if (data[i].getValue() == 0) {
                type[i] = AbstractBaseApplication.resources.getString(StringRes.executionManualLabel);
            } else if (data[i].getValue() == 1) {
                type[i] = AbstractBaseApplication.resources.getString(StringRes.executionOnOpenLabel);
            } else if (data[i].getValue() == 2) {
                type[i] = AbstractBaseApplication.resources.getString(StringRes.executionOtherLabel);
            }
        }
        return type;
    }

    /**
     * This order is the unit spinner's position order, which getRearmSeconds relies on: 0 minutes,
     * 1 hours, 2 days, 3 weeks, 4 months.
     */
    public final String[] getUnitLabels() {
        return new String[]{AbstractBaseApplication.resources.getString(StringRes.unitMinutes),
                AbstractBaseApplication.resources.getString(StringRes.unitHours),
                AbstractBaseApplication.resources.getString(StringRes.unitDays),
                AbstractBaseApplication.resources.getString(StringRes.unitWeeks),
                AbstractBaseApplication.resources.getString(StringRes.unitMonths)};
    }


    /**
     * The spinner position itself is the type, and initViews selects the stored type by position,
     * so positions match the labels built in ExecutionType.values() order.
     */
    public int getSelectedType() {
        return typeSpinner.getSelectedItemPosition();
    }

    /**
     * Converts the rearm field and its unit into seconds, returning 0 when the switch is checked
     * or the field is blank.
     */
    public int getRearmSeconds() {
        if (rearmSwitch.isChecked()) {
            return 0;
        }
        if (frequencyValue.getText().toString().isBlank()){
            return 0;
        }
        // Text that is not a whole number makes Integer.parseInt throw NumberFormatException.
        int fr = Integer.parseInt(frequencyValue.getText().toString());
        int position = unitSpinner.getSelectedItemPosition();
        if (position == 0) {
            // Example: 2 with hours selected gives 2 * 3600 = 7200 seconds.
            fr *= 60;
        } else if (position == 1) {
            fr *= 60 * 60;
        } else if (position == 2) {
            fr *= 60 * 60 * 24;
        } else if (position == 3) {
            fr *= 60 * 60 * 24 * 7;
        } else if (position == 4) {
            // A month counts as 30 days, so 1 month is 2,592,000 seconds.
            fr *= 60 * 60 * 24 * 30;
        } else {
            // A position outside 0 to 4, such as -1 when nothing is selected, gives 0 seconds, the
            // same as no rearm.
            fr = 0;
        }
        return fr;
    }

    /**
     * Needs the timescaleLabels and timescaleSeconds resource arrays to be parallel: the index of
     * the selected label picks the seconds value.
     */
    public long getTimescaleSeconds() {
        String[] labels = AbstractBaseApplication.resources.getStringArray(ArrayIds.timescaleLabels);
        // The cast holds because initViews binds this spinner to the label strings.
        String selected = (String) timescaleSpinner.getSelectedItem();
        for (int i = 0; i < labels.length; i++) {
            if (selected.equals(labels[i])) {
                return AbstractBaseApplication.resources.getIntArray(ArrayIds.timescaleSeconds)[i];
            }
        }
        return 3600; // Default to 1 HOUR
    }

    /**
     * Inverse of getTimescaleSeconds: returns the first index whose seconds equal the stored
     * value; an unmatched value, including 0 from a missing Bundle key, falls back to index 0.
     */
    public final int findTimescaleIndex(long seconds) {
        int[] values = AbstractBaseApplication.resources.getIntArray(ArrayIds.timescaleSeconds);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == seconds) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Position 0 is the manual type, which has no timescale, so its spinner is disabled; every
     * other position enables it.
     */
    public void onTypeChanged(int position) {
        if (position == 0) {
            timescaleSpinner.setEnabled(false);
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionManualHint));
        } else if (position == 1) {
            timescaleSpinner.setEnabled(true);
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionOnOpenHint));
        } else {
            timescaleSpinner.setEnabled(true);
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionOtherHint));
        }
    }

    public final void initViews() {

        // Bundle getters return 0 for absent keys, so missing entries read as type 0, no rearm and
        // timescale 0.
        int type = arguments.getInt("executionType");
        int rearm = arguments.getInt("executionRearmFreq");
        long timescale = arguments.getLong("executionTimescale");

        // Splits the stored rearm seconds into a value and a unit for the field and the unit
        // spinner; this is used only when rearm is above 0.
        ContactRepository.Frequency frequency = ContactRepository.parseFrequency(rearm);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; the finished view is added to the container at the end of
        // initViews.
        rootView = inflater.inflate(LayoutIds.alertExecution, container, false);

        TextView headerText = rootView.findViewById(ViewIds.executionTypeTitle);
        ViewStyles.applyDefaultTheme(headerText);
        headerText.setTextColor(AppNavigation.getAppState().getTextColor());

        String[] typeValues = getExecutionTypeLabels();
        typeSpinner = rootView.findViewById(ViewIds.executionTypeSpinner);
        // The listener passes each new position to onTypeChanged, which keeps the timescale
        // spinner's enabled state and the hint in step with the type.
        HoloSpinner.bindSpinner(context,
                Arrays.asList(typeValues), new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        onTypeChanged(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }, typeSpinner, -1, HoloSpinner.SpinnerAlignment.LEFT);
        typeSpinner.setSelection(type);

        //------------------------- Alert Timescale
        TextView timescaleLabel = rootView.findViewById(ViewIds.timescaleTitle);
        ViewStyles.applyDefaultTheme(timescaleLabel);
        timescaleLabel.setTextColor(AppNavigation.getAppState().getTextColor());

        timescaleSpinner = rootView.findViewById(ViewIds.timescaleSpinner);
        String[] timescaleValues = AbstractBaseApplication.resources.getStringArray(ArrayIds.timescaleLabels);
        HoloSpinner.bindSpinner(context,
                Arrays.asList(timescaleValues),
                null,
                timescaleSpinner,
                -1,
                HoloSpinner.SpinnerAlignment.LEFT);
        // An unmatched stored timescale selects the first entry.
        timescaleSpinner.setSelection(findTimescaleIndex(timescale));

        ImageView imageView = rootView.findViewById(ViewIds.executionHintIcon);
        imageView.setImageDrawable(DrawableUtils.createTintedDrawable(DrawableIds.hintIcon, AppNavigation.getAppState().getPalette().getIconTint()));

        hintText = rootView.findViewById(ViewIds.executionHintText);
        ViewStyles.applyDefaultTheme(hintText);

        // Same hint choice as onTypeChanged, applied to the stored type.
        if (type == 0) {
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionManualHint));
        } else if (type == 1) {
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionOnOpenHint));
        } else {
            hintText.setText(AbstractBaseApplication.resources.getString(StringRes.executionOtherHint));
        }

        //************* Rearm Switch
        rearmSwitch = rootView.findViewById(ViewIds.rearmSwitch);
        rearmSwitch.setFocusable(true);
        rearmSwitch.setClickable(true);
        // A stored rearm of 0 means no rearm and shows as a checked switch; a negative value
        // leaves the switch unchecked.
        if (rearm == 0) {
            rearmSwitch.setChecked(true);

        } else {
            rearmSwitch.setChecked(false);

        }
        if (showMargin) {
            // The cast assumes the switch sits in a RelativeLayout. The margins are 10 dp top and
            // 5 dp right, converted with the screen density, so 20 and 10 px at density 2.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rearmSwitch.getLayoutParams();
            params.setMargins(0,
                    (int) (10 * AbstractBaseApplication.density),
                    (int) (5 * AbstractBaseApplication.density), 0);
            rearmSwitch.setLayoutParams(params);
        }

        TextView rearmLable = rootView.findViewById(ViewIds.rearmFrequencyTitle);
        ViewStyles.applyDefaultTheme(rearmLable);
        rearmLable.setTextColor(AppNavigation.getAppState().getTextColor());

        LinearLayout secondWordWidgetId = rootView.findViewById(ViewIds.rearmFrequencyContainer);
        frequencyValue = rootView.findViewById(ViewIds.rearmFrequencyValue);

        // With no stored rearm the field is prefilled with 60, and unit index 0 (minutes) is
        // chosen below, so turning the switch off offers 60 minutes.
        if (rearm > 0) {
            rearmLable.setVisibility(View.VISIBLE);
            frequencyValue.setText("" + frequency.value);
        } else {
            frequencyValue.setText("60");
        }

        String[] unitLabels = getUnitLabels();
        unitSpinner = rootView.findViewById(ViewIds.rearmUnitSpinner);
        HoloSpinner.bindSpinner(context,
                Arrays.asList(unitLabels),
                null,
                unitSpinner,
                -1,
                HoloSpinner.SpinnerAlignment.LEFT);
        if (rearm > 0) {
            // Restores the unit from the parsed frequency; the index must follow the getUnitLabels
            // order.
            unitSpinner.setSelection(frequency.unit.getIndex());
        } else {
            unitSpinner.setSelection(0);
        }

        // Initial visibility follows the switch: the frequency label and input row stay hidden
        // while it is checked.
        if (rearmSwitch.isChecked()) {
            rearmLable.setVisibility(View.GONE);
            secondWordWidgetId.setVisibility(View.GONE);

        } else {
            rearmLable.setVisibility(View.VISIBLE);
            secondWordWidgetId.setVisibility(View.VISIBLE);
        }

        // Applies the same visibility rule each time the user toggles the switch.
        rearmSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    rearmLable.setVisibility(View.VISIBLE);
                    secondWordWidgetId.setVisibility(View.VISIBLE);
                } else {
                    rearmLable.setVisibility(View.GONE);
                    secondWordWidgetId.setVisibility(View.GONE);
                }
            }
        });
        TextView switchHintText = rootView.findViewById(ViewIds.rearmSwitchTitle);
        ViewStyles.applyDefaultTheme(switchHintText);
        switchHintText.setTextColor(AppNavigation.getAppState().getTextColor());
        // Attached only after every widget is set up.
        container.addView(rootView);
    }
}
