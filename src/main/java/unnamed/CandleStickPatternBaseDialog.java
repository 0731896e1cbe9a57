/*
 * Study settings dialog bound to one ConditionNode. The constructor makes sure the node's study is
 * among the dialog's entries, createPicker builds the editor for that study, and onSettingsApplied
 * passes the chosen values, tagged with the node's id, to the subclass through createStudyContent.
 * Subclasses decide what content to build from those values.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPattern;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class CandleStickPatternBaseDialog extends StudySettingsDialog {
    public final ConditionNode settings;

    public CandleStickPatternBaseDialog(Activity activity, Quote2 quote, SeriesMatcher list, ThemeSource theme, ConditionNode settings, StreamingManager commands, EntryIndex alerts, StudyRegistry studies, AnalyticsEventListener callback) {
        super(activity, quote, list, theme, commands, false, alerts, studies, callback);
        this.settings = settings;
        StudyProperty sp = settings.getStudy().getProperties();
        // Adds the node's study only when the base dialog does not list it yet, labelled in the
        // app's current language, so an existing entry is not added twice.
        if (!containsStudy(sp)) {
            String label = sp.getLabel(new Locale(AppGlobals.language));
            addEntry(sp, label);
        }
    }

    @Override
    public boolean allowsPickerBack() {
        return false;
    }

    @Override
    public void setupButtons() {
        // -2 and -1 are the DialogInterface negative and positive button ids; both listeners do
        // nothing, and presses are handled in confirmClick.
        addButton(-2, getContext().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        addButton(-1, getContext().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        getWindow().clearFlags(131080);
    }

    @Override
    public final void onSettingsApplied(InterestSubscription settings, HashMap props, AlertSourceMap alertSettings, String settingsKey, Integer mappingMode) {
        createStudyContent(this.settings.getId(), settings, props, alertSettings, settingsKey, mappingMode);
    }

    public abstract void createStudyContent(int i, InterestSubscription interestSubscription, HashMap map, AlertSourceMap alertSourceMap, String str,
                                            Integer num);

    @Override
    public boolean confirmClick(DialogInterface dialog, int which) {
        // Cancel returns true without the base handling, so it skips whatever the base dialog does
        // on confirm.
        if (-2 == which) {
            return true;
        }
        return super.confirmClick(dialog, which);
    }

    @Override
    public void updateButtons() {
        this.studyEntries.size();
        super.updateButtons();
    }

    @Override
    public ViewGroup createPicker(boolean show, List series) {
        StudyData data = this.settings.getStudy();
        StudyProperty value = data.getProperties();
        AlertSourceMap alertSettings = this.settings.getSettings3();
        // Candlestick properties get the dedicated algorithm view; this branch needs the study to
        // be a CandleStickPattern with CandleStickPatternSettings, or the casts throw. Any other
        // study gets the generic view with the node's extras. The show and series arguments are
        // ignored.
        if (value instanceof CandleStickPatternProperty) {
            return createCandlestickView(((CandleStickPatternSettings) ((CandleStickPattern) data).getSettings()).getCandleStickAlgo(), alertSettings);
        }
        return createStudyView(value, true, this.settings.getExtras(), alertSettings, data);
    }
}
