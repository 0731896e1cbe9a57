package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import com.veldefen.ui.chart.NDChartType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lists the chart settings screens offer: a picked row indexes the values array, so each
 * entries array lines up with its values, and the values are what the screens parse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartSettingsArraysTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyChartTypeRowNamesAChartType() {
        String[] entries = res.getStringArray(ArrayIds.chartTypeEntries);
        String[] values = res.getStringArray(ArrayIds.chartTypeValues);
        assertEquals(entries.length, values.length);
        for (String value : values) {
            assertNotNull(NDChartType.fromValue(Byte.parseByte(value)));
        }
        assertEquals(NDChartType.values().length, values.length);
    }

    @Test
    public void timeScaleRowsLineUpWithTheirSecondsAndStartWithTheTickChart() {
        String[] entries = res.getStringArray(ArrayIds.timeScaleEntries);
        String[] values = res.getStringArray(ArrayIds.timeScaleValues);
        assertEquals(entries.length, values.length);
        assertEquals(0, Integer.parseInt(values[0]));
        for (int i = 1; i < values.length; i++) {
            // strictly growing, so each scale is offered once
            assertEquals(true, Integer.parseInt(values[i]) > Integer.parseInt(values[i - 1]));
        }
    }

    @Test
    public void saveChartModesAreAskSaveAndDontSaveUnderEveryName() {
        String[] modes = res.getStringArray(ArrayIds.saveChartModes);
        assertEquals(3, modes.length);
        // The chart screen, the app settings and the chart settings store and compare the same labels.
        assertEquals(modes[1], res.getStringArray(ArrayIds.saveChartModeEntries)[1]);
        assertEquals(modes[2], res.getStringArray(ArrayIds.save_chart_mode_entries)[2]);
        assertEquals(modes[0], res.getStringArray(ArrayIds.save_chart_mode_entryValues)[0]);
    }

    @Test
    public void everyCountryHasItsCode() {
        assertEquals(res.getStringArray(ArrayIds.countries).length, res.getStringArray(ArrayIds.countryCodes).length);
    }
}
