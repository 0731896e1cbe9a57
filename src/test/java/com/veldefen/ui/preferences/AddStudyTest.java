package com.veldefen.ui.preferences;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.ui.prefs.StudyPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a study on the default chart settings screen: "Add study" lists the studies of the served chart database;
 * the one picked, applied with its settings, joins the screen's studies.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class AddStudyTest {

    @Test
    public void studyPickedAndAppliedIsAdded() throws Exception {
        SignedInApp.demoUser();

        DefaultChartSettingsPreferences screen =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().get();
        SignedInApp.waitFor(() -> screen.chartTypeFactories != null, 60000);
        assertTrue("chart types offered", screen.chartTypePreference.getEntries().length >= 5);

        Preference add = screen.findPreference("prefsAddStudy");
        add.getOnPreferenceClickListener().onPreferenceClick(add);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView studies = find(dialog, ListView.class, null);
        int ema = -1;
        for (int i = 0; i < studies.getAdapter().getCount(); i++) {
            if ("EMA".equals(((TextView) studies.getAdapter().getView(i, null, studies)).getText().toString())) {
                ema = i;
            }
        }
        studies.performItemClick(studies.getAdapter().getView(ema, null, studies), ema, studies.getItemIdAtPosition(ema));
        shadowOf(Looper.getMainLooper()).idle();
        find(dialog, TextView.class, "Apply").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder added = new StringBuilder();
        for (int i = 0; i < screen.studyCategory.getPreferenceCount(); i++) {
            if (screen.studyCategory.getPreference(i) instanceof StudyPreference) {
                added.append(((StudyPreference) screen.studyCategory.getPreference(i)).getStudy().getStudy()
                        .getProperties().getStudyCode());
            }
        }
        assertEquals("EMA", added.toString());
    }

    private static <V extends View> V find(View v, Class<V> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))
                && (!(v instanceof ListView) || ((ListView) v).getAdapter() != null)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
