/*
 * Exercises DefaultChartPreferences through a Robolectric application context, so values written
 * by one instance are read by a new instance opened for the same user. The store is selected by
 * the user's primary text, the email, so different emails see separate values. The secondary text
 * names a second login that the chart defaults move to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The default chart settings screen's store: per-user defaults written and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultChartPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the identity the preferences read. The primary text is the email, the secondary text
     * is the other login name (null when there is none), and the tertiary text is fixed to "demo".
     */
    private static TextSource user(final String email, final String otherName) {
        return new TextSource() {
            @Override public String getPrimaryText() { return email; }
            @Override public String getSecondaryText() { return otherName; }
            @Override public String getTertiaryText() { return "demo"; }
        };
    }

    @Test
    public void defaultsSavedByOneUserAreReadBackByHimOnlyUntilCleared() {
        DefaultChartPreferences ann = new DefaultChartPreferences(context, user("ann@example.com", null));
        ann.setDefaultChartSettings("<chart type=\"candle\"/>");
        ann.setTimePeriodIndex(3);

        // A fresh instance shows the values were persisted, not merely held in the first object.
        DefaultChartPreferences reopened = new DefaultChartPreferences(context, user("ann@example.com", null));
        assertEquals("<chart type=\"candle\"/>", reopened.getDefaultChartSettings());
        assertEquals(3, reopened.getTimePeriodIndex());

        // A user who never saved anything gets null settings and time period index 0.
        DefaultChartPreferences bob = new DefaultChartPreferences(context, user("bob@example.com", null));
        assertNull(bob.getDefaultChartSettings());
        assertEquals(0, bob.getTimePeriodIndex());

        // Clearing through one instance is seen by a later instance opened for the same user.
        reopened.clearPreferences();
        DefaultChartPreferences afterClear = new DefaultChartPreferences(context, user("ann@example.com", null));
        assertNull(afterClear.getDefaultChartSettings());
        assertEquals(0, afterClear.getTimePeriodIndex());
    }

    @Test
    public void chartDefaultsFollowTheUserToHisSecondLoginName() {
        // The settings are written only under the first name, since the secondary name is null
        // here.
        new DefaultChartPreferences(context, user("ann@example.com", null)).setDefaultChartSettings("<chart/>");

        // The chart store is opened under the second name; while that one is empty the
        // settings kept under the first name are carried into it.
        DefaultChartPreferences renamed = new DefaultChartPreferences(context, user("ann@example.com", "ann-old"));
        assertEquals("<chart/>", renamed.getDefaultChartSettings());
    }
}
