/*
 * Listener holding one analysis with its panel and context; each message it gets posts an
 * AnalysisInfoDialogTask to the shared handler, which builds the dialog there.
 */
package unnamed;

import android.content.Context;

public class AnalysisRequestCallback extends EmptyTradeEventListener {
    public final TradingAnalysisPanel panel;
    public final Context context;
    public final AnalysisDetail analysis;

    public AnalysisRequestCallback(TradingAnalysisPanel panel, Context context, AnalysisDetail analysis) {
        this.panel = panel;
        this.context = context;
        this.analysis = analysis;
    }

    @Override
    public void onMessage(String title) {
        super.onMessage(title);
        AppGlobals.handler.post(new AnalysisInfoDialogTask(this, title));
    }

}
