/*
 * Builds a screen that shows an analysis story in a message view above a child chart fragment.
 * onCreateView sets up the views and adds the chart fragment. It then gets two pieces, the
 * AnalysisDetail and the raw story text, each from the subscription manager's cache or else by a
 * request whose callback stores the result. updateChart joins them: it waits until both are
 * present, then on the main thread hides the loading view, shows the story, passes the analysis to
 * the chart and sends an analytics event.
 */
package unnamed;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the story of an analysis above a chart of the analysed instrument.
 */
public class AnalysisChartFragment extends ChartFragmentBase implements Comparable<AnalysisChartFragment> {

    /**
     * The arguments bundle is set but left empty; all state comes from fields assigned later.
     */
    public static AnalysisChartFragment newInstance() {
        Bundle args = new Bundle();
        AnalysisChartFragment fragment = new AnalysisChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreateView, so this field, and therefore getFragmentView, stays null until the
     * view is first built.
     */
    public LineTradingAnalysisFragment chartFragment;
    public View loadingView;
    public FrameLayout container;

    /**
     * Overwritten in onCreateView by the cache lookup, possibly with null, and later by the
     * request callback.
     */
    public AnalysisDetail analysis;


    /**
     * Raw story text; updateChart does nothing until both this and analysis are non-null.
     */
    public String story2;
    public MessageView2 chartView2;

    @Override
    public int compareTo(AnalysisChartFragment other) {
        // Orders by timeframe; equal timeframes compare as 0.
        return Integer.compare(timeframe, other.timeframe);
    }


    public View getFragmentView() {
        return chartFragment == null ? null : chartFragment.getChartView();
    }

    /**
     * Mixes the superclass hash with timeframe and articleId using multiplier 31, wrapping on int
     * overflow. For example, super hash 1, timeframe 2 and articleId 3 give 31*1+2 = 33, then
     * 31*33+3 = 1026.
     */
    public int computeKey() {
        int result = super.hashCode();
        result = 31 * result + timeframe;
        result = 31 * result + articleId;
        return result;
    }

    @Override
    public List getItems() {
        return null;
    }

    /**
     * Builds a flat map describing the analysis and the instrument and sends it as the
     * analysis_story event. The instrument value is currency and symbol joined by a bar, e.g.
     * USD|ABC.
     */
    public final void trackAnalysis(AnalysisDetail analysis, Quote2 instrument) {
        HashMap analyticsContent = new HashMap<>();

        analyticsContent.put("type", "analysis");
        analyticsContent.put("partner", analysis.getNewsHeadline().getPartner());
        analyticsContent.put("provider", analysis.getId());
        analyticsContent.put("analysis_id", Integer.toString(analysis.getNewsId().getArticleId()));
        analyticsContent.put("timeframe", AnalysisUtils.getAnalysisTypeName(analysis.getNewsId().getTfCode()));
        analyticsContent.put("instrument", instrument.getCurrency() +"|"+instrument.getSymbolName());
        analyticsContent.put("instrument_name", instrument.getBasicQuote().getName());
        analyticsContent.put("market", instrument.getBasicQuote().getMarket());
        analyticsContent.put("instr_type", AlertMarketInfo.getInstrumentType(instrument));

        getApp().sendAnalyticsEvent("analysis_story", analyticsContent);
    }

    /**
     * Every call sends one analytics event, even when the same analysis is applied again. The
     * chart fragment gets the analysis here only if it already exists; otherwise onCreateView
     * hands it over when it creates the chart fragment.
     */
    public final void applyAnalysis(AnalysisDetail analysis) {
        this.analysis = analysis;

        if (chartFragment != null) {
            chartFragment.scheduleBarIndexLookup(analysis, instrument);
        }
        trackAnalysis(analysis, instrument);
    }

    @Override
    public AnalysisDetail createPresenter() {
        return analysis;
    }

    /**
     * While the fragment is not attached, the message is shown later through postOnResume instead
     * of at once.
     */
    public final void sendChartData(final String message, String email, final long timestamp) {
        if (this.isAdded()) {
            chartView2.showMessage(message, email, timestamp);
        } else {
            postOnResume(new Runnable() {
                @Override
                public void run() {
                    chartView2.showMessage(message, email, timestamp);
                }
            });
        }
    }

    /**
     * Whichever of analysis and story2 arrives last triggers the real work, because the earlier
     * call returns at the null check.
     */
    public final void updateChart() {
        if (analysis == null || story2 == null) {
            return;
        }
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {

                // The runnable may run later from the handler, after the fragment was destroyed;
                // in that case it leaves the views alone.
                if (destroyed) {
                    return;
                }

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                // The stored timestamp is scaled by 1000 before display, e.g. 60 becomes 60000.
                sendChartData(story2, story, timestamp * 1000L);

                applyAnalysis(analysis);
            }
        };

        // Views may only be changed on the main thread, so a call from another thread posts the
        // work to the main handler instead of running it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            uiRunnable.run();
        } else {
            AbstractBaseApplication.mainHandler.post(uiRunnable);
        }
    }
    @Override
    public String getFragmentTag() {
        return (AnalysisUtils.getAnalysisLabel(AppNavigation.getCurrentActivity(), timeframe, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutIds2.analysis_chart, container, false);
        // The stub is inflated at once, so loadingView is set from the start and stays until
        // updateChart hides it.
        loadingView = ((ViewStub) root.findViewById(ViewIds.loading_stub)).inflate();
        this.container = (FrameLayout)root.findViewById(ViewIds.story_container);
        final FrameLayout htmlWrapper = (FrameLayout) root.findViewById(ViewIds.chart_container);

        final AbstractBaseApplication application = (AbstractBaseApplication) inflater.getContext().getApplicationContext();

        chartView2 = new MessageView2(inflater.getContext());

        this.container.addView(chartView2);
        this.container.setBackgroundDrawable(DrawableUtils.createLightingIcon(application.getChartStyle().getBackgroundColor()));

        htmlWrapper.setBackgroundDrawable(DrawableUtils.createLightingIcon(application.getChartStyle().getBackgroundColor()));

        // A new chart fragment is made on every view creation and replaces any earlier one in the
        // chart container.
        chartFragment = new LineTradingAnalysisFragment();

        if (analysis != null) {
            chartFragment.scheduleBarIndexLookup(analysis, instrument);
        }

        FragmentManager cfm = getChildFragmentManager();
        FragmentTransaction ct = cfm.beginTransaction();
        ct.replace(htmlWrapper.getId(), chartFragment, "ChartFragment");
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // transaction can then be lost on restore.
        ct.commitAllowingStateLoss();

        FeedRequestManager requestManager = chartView.getConnection();
        // The field is replaced by the cached value for this instrument id, article and timeframe,
        // even when that value is null.
        analysis = requestManager.getSubscriptionManager().getItem(String.valueOf(instrument.getBasicQuote().getInstrumentId()), articleId, timeframe);


        if (analysis != null) {
            updateChart();
        } else {
            // On a cache miss the analysis is requested, and the callback stores it and retries
            // updateChart.
            StoryRequest sq = new StoryRequest(timeframe, articleId);

            RequestWrapper requestWrapper  = new RequestWrapper(sq, String.valueOf(instrument.getBasicQuote().getInstrumentId()), new EmptyTradeEventListener() {
                @Override
                public void onSelect(AnalysisDetail result) {
                    super.onSelect(result);

                    analysis = result;
                    updateChart();
                }

                @Override
                public void onAccountInfo(RequestWrapper rw) {
                    super.onAccountInfo(rw);
                }
            });
            requestManager.issueStoryRequest(requestWrapper, provider);
        }

        // Same cache-or-request pattern for the story text, keyed by article and timeframe only.
        story2 = requestManager.getSubscriptionManager().getRawString(articleId, timeframe);

        if (story2 != null) {
            updateChart();
        } else {
            StoryTextRequest sq2 = new StoryTextRequest(timeframe, articleId);

            RequestWrapper requestWrapper  = new RequestWrapper(sq2, "story", new EmptyTradeEventListener() {
                @Override
                public void onMessage(String result) {
                    super.onMessage(result);

                    story2 = result;

                    updateChart();
                }
            });
            requestManager.issueStoryRequest(requestWrapper, provider);
        }

        return root;
    }
}
