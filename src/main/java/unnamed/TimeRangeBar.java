package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.veldefen.stocks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Time range chooser of the multichart tool bar. Tapping the title opens a popup with the range
 * presets (timePeriodEntries) and the bar time scales (timescale_labels); the choice goes to the
 * subclass, which applies it to the checked charts. The title shows the time scale the checked
 * charts share.
 */
public abstract class TimeRangeBar {
    public final Activity activity;
    public final TextView titleView;
    public Integer selectedSize;

    public TimeRangeBar(ScoreRanking backend, IndicatorCache timeRanking, Activity activity, TextView titleView) {
        this.activity = activity;
        this.titleView = titleView;
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public abstract void onRangeSelected(long fromTime, int preset);

    public abstract void onPeriodSelected(int periodId);

    public abstract void onCustomRange(long fromTime, long toTime);

    public abstract void onPeriodRange(int period, long fromTime, long toTime);

    public abstract long[] getBarTimestamps();

    public abstract long[] getTickTimestamps();

    /**
     * The range preset the checked charts share, or null.
     */
    public abstract Integer getCommonStyleId();

    /**
     * The time scale the checked charts share, or null.
     */
    public abstract Integer getCommonSize();

    public abstract TimedRecord createRecord();

    /**
     * The bar time scale that fits a range preset: the preset's days (timePeriodValues) mapped by
     * FieldLookup.
     */
    public static int periodForPreset(int preset) {
        String[] days = AppGlobals.resources.getStringArray(ArrayIds.timePeriodValues);
        return FieldLookup.getTimeScaleForPeriod(Integer.parseInt(days[preset]));
    }

    /**
     * A null size (the checked charts differ) keeps the current title.
     */
    public void setSelectedSize(Integer size) {
        this.selectedSize = size;
        if (size != null) {
            titleView.setText(TimescaleFormatter.formatTimescale(size.intValue()));
        }
    }

    /**
     * Presets first, then time scales; the entries the checked charts share are marked.
     */
    public final void showMenu() {
        List items = new ArrayList();
        Integer preset = getCommonStyleId();
        String[] entries = AppGlobals.resources.getStringArray(ArrayIds.timePeriodEntries);
        final String[] days = AppGlobals.resources.getStringArray(ArrayIds.timePeriodValues);
        for (int i = 0; i < entries.length && i < days.length; i++) {
            final int index = i;
            items.add(new MenuItemModel(entries[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The range ends now and reaches back the preset's number of days.
                    long fromTime = System.currentTimeMillis() - Long.parseLong(days[index]) * 86400000L;
                    onRangeSelected(fromTime, index);
                }
            }, false, preset != null && preset.intValue() == i));
        }
        Integer size = getCommonSize();
        String[] values = AppGlobals.resources.getStringArray(R.array.timescale_values);
        String[] labels = AppGlobals.resources.getStringArray(R.array.timescale_labels);
        for (int i = 0; i < values.length && i < labels.length; i++) {
            final int period = Integer.parseInt(values[i]);
            items.add(new MenuItemModel(labels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPeriod(period);
                }
            }, false, size != null && size.intValue() == period));
        }
        GridPopup popup = new GridPopup(activity, titleView);
        popup.setPortraitItems(items, 0);
        popup.show(false);
    }

    /**
     * Charts that share their bars keep the same span under the new time scale (ticks for scale
     * 0); otherwise only the time scale changes.
     */
    public final void selectPeriod(int period) {
        long[] timestamps = period == 0 ? getTickTimestamps() : getBarTimestamps();
        // The shared timestamps may end in unfilled zeros.
        int last = timestamps == null ? -1 : timestamps.length - 1;
        while (last > 0 && timestamps[last] == 0) {
            last--;
        }
        if (last > 0) {
            onPeriodRange(period, timestamps[0], timestamps[last]);
        } else {
            onPeriodSelected(period);
        }
    }
}
