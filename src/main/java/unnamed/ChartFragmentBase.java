/*
 * Base chart fragment that, in onCreate, reads its parameters from the arguments bundle, or from
 * saved state when no arguments are attached. It then gets the instrument, chart engine and theme
 * provider from the app's current session. onSaveInstanceState writes the arguments back out, so a
 * recreated instance finds the same keys.
 */
package unnamed;

import android.os.Bundle;

import com.veldefen.nfta.client.custom.RequestManager;

import java.util.List;

public abstract class ChartFragmentBase extends AppFragment {
    public String provider;
    public int timeframe;
    /**
     * Read from the key "aid"; -1 when that key is absent.
     */
    public int articleId;
    public int timestamp;
    public String story;
    public Quote2 instrument;
    public RequestManager chartView;

    public AccountSectionRegistry dataSource;

    public abstract AnalysisDetail createPresenter();

    public boolean destroyed = false;

    public abstract List getItems();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getArguments();
        if(data == null) {
            data = savedInstanceState;
        }

        if(data == null) {
            throw new NullPointerException("No arguments");
        } else {
            this.provider = data.getString("provider", (String)null);
            this.timeframe = data.getInt("timeframe", -1);
            this.articleId = data.getInt("aid", -1);
            this.timestamp = data.getInt("timestamp", 0);
            this.story = data.getString("story", (String)null);
            // Bundle.getInt without a default gives 0 for a missing key, so the session lookup
            // then uses id 0.
            final int instrumentId = data.getInt("quote.id");
            this.instrument = this.getApp().getCurrentSession().getHandle(instrumentId);
            if(this.instrument == null) {
                throw new NullPointerException("Required instrument not found");
            } else {
                this.chartView = this.getApp().getCurrentSession().getChartEngine();
                this.dataSource = this.getApp().getCurrentSession().getThemeProvider();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; the two references are dropped as well, so later code reading
        // them gets null.
        this.destroyed = true;
        chartView = null;
        instrument = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the original arguments, not any field values changed since onCreate.
        outState.putAll(this.getArguments());
    }
}
