/*
 * Shows a list of calendar events as a point chart. The constructor inflates the layout and builds
 * the chart, its renderer and a touch listener once. setEvents later replaces the plotted data and
 * hands the same filtered events to the touch listener, and setTitle updates the renderer's title.
 * Both later calls reach the renderer through chartView3, so they rely on initView having run,
 * which the constructor ensures.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class EventChartView extends ChartWidget {

    public ChartView chartView3;

    public ChartTouchListener chartListener;

    public FrameLayout container;

    public String title = "";

    public EventChartView(Context context) {
        super(context);

        initView();
    }

    /**
     * Sizes are multiplied by density or scaled density so they keep the same physical size across
     * screens. Colors are read from the app state once, when the renderer is built. Runs from
     * initView while title is still the empty string set at construction.
     */
    public final XYMultipleSeriesRenderer createRenderer() {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(1);
        renderer.w1(new double[] {0,0,0,0});
        renderer.S(false);
        renderer.v1(false, false);

        renderer.j1(24 * AbstractBaseApplication.density);
        renderer.e1(48 * AbstractBaseApplication.density);

        renderer.Y0(11 * AbstractBaseApplication.scaledDensity);
        renderer.E(10 * AbstractBaseApplication.scaledDensity);
        renderer.I(11 * AbstractBaseApplication.scaledDensity);

        renderer.H(AppNavigation.getAppState().getAccentColor());

        // Text color follows the theme: white on dark, black otherwise.
        renderer.A0 = AppNavigation.getAppState().isDark() ? Color.WHITE : Color.BLACK;

        renderer.K(0f);
        renderer.J(Color.TRANSPARENT);
        renderer.R(false);

        renderer.f1(5 * AbstractBaseApplication.density);

        renderer.Z0(0.1f * AbstractBaseApplication.density);
        renderer.X0(Color.TRANSPARENT, true);

        // The two nonzero entries are 52 and 40 density-independent units; at a density of 2.0
        // they become 104 and 80 pixels.
        renderer.L(new int[] {0, (int) (52 * AbstractBaseApplication.density), (int) (40 * AbstractBaseApplication.density), 0});
        renderer.c1(false, false);
        renderer.N(true);
        renderer.M(false);
        renderer.F(true);

        renderer.l1(0);

        renderer.C(AppNavigation.getAppState().getBackgroundColor());
        renderer.B(AppNavigation.getAppState().getSecondaryColor());
        renderer.A(true);

        renderer.g1(AppNavigation.getAppState().getPalette().getTextColor());
        renderer.m1(-25f);

        renderer.b1(AppNavigation.getAppState().getBackgroundColor());

        renderer.s1(Paint.Align.RIGHT, 0);

        renderer.o1(Paint.Align.LEFT, 0);

        renderer.n1(60 * AbstractBaseApplication.density);
        renderer.t1(30 * AbstractBaseApplication.density);

        renderer.i1(Color.TRANSPARENT, true);

        renderer.D(title);

        // The style applies to series index 1 in the accent color; a point size of 5 units is 10
        // pixels at a density of 2.0.
        PointSeriesStyle style = new PointSeriesStyle();
        style.setPointStyle(PointStyle.POINT);
        style.setSeriesIndices(new int[] {1});
        style.setLabelSpacing(1 * AbstractBaseApplication.density);
        style.pointSize = 5 * AbstractBaseApplication.density;

        style.setSeries(new IndicatorValue[] { new IndicatorValue(AppNavigation.getAppState().getAccentColor(), null) });

        renderer.b(style);

        return renderer;
    }

    public void refreshView() {
        // Detaches and reattaches the chart view in the same container, so the container lays it
        // out again.
        container.removeView(chartView3);
        container.addView(chartView3);
    }

    public final void initView() {

        // chartView and context come from the parent class; the layout is inflated with no parent,
        // and the chart is placed into its event_chart_container frame.
        chartView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_chart, null, false);

        chartView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());


        container = (FrameLayout) chartView.findViewById(R.id.event_chart_container);

        // Starts with one empty series named "a"; setEvents fills it later through getSeriesAt(0).
        ChartData chartData = new ChartData();

        ChartDataSeries id = new ChartDataSeries("a");
        id.getData().setFixedRow(1);
        id.getData().setActiveRow(1);

        chartData.addSeries(id);

        float size = 2 * AbstractBaseApplication.density;

        int trend = AppNavigation.getAppState().getAccentColor();

        CircleMarker marker = new CircleMarker(0, trend, size, null);

        TimeSeriesChart chart = new TimeSeriesChart(chartData, createRenderer(), marker);

        chartView3 = new ChartView(context, chart, null, null);

        container.addView(chartView3);

        chartView3.setClickable(true);

        // Registered as a gesture listener on the view's own touch handler; setEvents later gives
        // it the list of plotted events.
        chartListener = new ChartTouchListener(chartView3, chart);

        chartView3.getTouchHandler().addGestureListener(chartListener);
    }

    public void setTitle(String title) {
        this.title = title;
        // Changes the title on the existing renderer instead of rebuilding it; the field keeps the
        // value as well.
        MarkerLineRenderer chartRenderer = (MarkerLineRenderer) chartView3.getRenderer();
        XYMultipleSeriesRenderer renderer = chartRenderer.getRenderer();
        renderer.D(title);
    }

    public void setEvents(EventFeedParser events) {

        // Sorts a copy, so the parser's own list keeps its order.
        List<Event> events2 = new ArrayList<Event>(events.events);

        Collections.sort(events2, Event.comparatorByTime());

        // Row 0 holds x values and row 1 the ask values; sized for every event and trimmed to the
        // kept count afterwards.
        double data[][] = new double[2][events2.size()];

        int j=0;


        List<Event> candidatesArray = new ArrayList<Event>();

        // events without an actual value or without any time are skipped
        for (Event e: events2) {
            if (Double.isNaN(e.getAsk())) continue;
            // The x value is the volume when it is not -1, else the timestamp; an event with both
            // at -1 is dropped. Example: volume -1, timestamp 1500, ask 2.5 gives the point (1500,
            // 2.5).
            if (e.getVolume() != -1) { data[0][j] = e.getVolume(); }
            else { if (e.getTimestamp() == -1) continue; else data[0][j] = e.getTimestamp(); }
            data[1][j] = e.getAsk();
            j++;

            // Added only for kept events, so index i in candidatesArray matches point i in the
            // data.
            candidatesArray.add(e);
        }

        // Example: five events where two have a NaN ask leave j = 3, so both rows shrink to length
        // 3.
        data[0] = java.util.Arrays.copyOf(data[0], j);
        data[1] = java.util.Arrays.copyOf(data[1], j);

        MarkerLineRenderer chartRenderer = (MarkerLineRenderer) chartView3.getRenderer();

        chartRenderer.getDataset().getSeriesAt(0).replaceAll(data);

        // Passes the point count to the renderer before the redraw.
        chartRenderer.getRenderer().k1(j);
        chartView3.requestRedraw();

        chartListener.setCandidates(candidatesArray);
    }
}
