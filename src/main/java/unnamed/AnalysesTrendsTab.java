/*
 * Supplies a labeled row whose label is the trend header string and whose value is a trends view
 * built lazily on first request; setItem then pushes a quote into that view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;

public class AnalysesTrendsTab extends LabeledRow {
    public AnalysesTrendsView trendsView;

    public AnalysesTrendsTab(Context context) {
        super(context);
    }

    @Override
    public String getLabelText() {
        return getContext().getString(R.string.analysis_LBL_TrendHeader);
    }

    @Override
    public float getLabelWeight() {
        return 0.25f;
    }

    @Override
    public float getValueWeight() {
        return 0.70f;
    }

    @Override
    public View getValueView() {
        // Built only once; every later call returns the same view instance.
        if (trendsView == null) {
            Context context = getContext();

            trendsView = new AnalysesTrendsView(context);
            // Clicks are forwarded only when the hosting context implements QuoteListener;
            // otherwise no click listener is set.
            if (context instanceof QuoteListener) {
                trendsView.setClickListener((QuoteListener) context);
            }
            trendsView.setShowIcons(true);
        }
        return trendsView;
    }

    /**
     * trendsView stays null until getValueView has run, so calling this earlier throws
     * NullPointerException.
     */
    public void setItem(Quote2 quote) {
        trendsView.setSymbol(quote);
    }

}
