/*
 * Checks, with Robolectric, that toolbars sharing one parent show one item toolbar at a time and
 * report to their listener. Before each test, setUpTheme puts a theme host into
 * AppGlobals.appInstance whose presenter is a single fresh ChartStyle, and the toolbars are built
 * only after that. The test makes two toolbars siblings and gives both the same Recorder. It then
 * selects on each in turn and checks visibility and the recorded item after every step. Last, it
 * dismisses the visible one and checks that it is hidden and reported through onHide.
 */
package com.veldefen.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppGlobals;
import unnamed.ChartStyle;
import unnamed.ThemeHost;

/**
 * The chart toolbar shows one item toolbar at a time: selecting an item in one hides its siblings,
 * and dismissing it hides it and tells the listener, which then ends the chart selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolbarChartInnerTest {

    /**
     * A minimal concrete toolbar whose two bind hooks have empty bodies, so the test exercises
     * only the base class's visibility and listener behaviour with no views of its own.
     */
    static class ItemToolbar extends ToolbarChartInner {
        ItemToolbar(Context context) {
            super(context, null);
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void bindViews() {
        }
    }

    /**
     * Keeps only the last item passed to onSelect and to onHide; onRemove and onChanged are
     * ignored, so only those two callbacks are checked.
     */
    static class Recorder implements ToolbarChartInner.ToolbarListener {
        ToolbarChartInner.ChartItem selected;
        ToolbarChartInner.ChartItem hidden;

        @Override
        public void onSelect(ToolbarChartInner.ChartItem item) {
            selected = item;
        }

        @Override
        public void onHide(ToolbarChartInner.ChartItem item) {
            hidden = item;
        }

        @Override
        public void onRemove(ToolbarChartInner.ChartItem item) {
        }

        @Override
        public void onChanged() {
        }
    }

    @Before
    public void setUpTheme() {
        // Created once per test so that every getPresenter call returns the same instance.
        final ChartStyle style = new ChartStyle();
        AppGlobals.appInstance = new ThemeHost() {
            @Override
            public void invalidateViews() {
            }

            @Override
            public Handler getHandler() {
                // No handler and, below, no typefaces: the host supplies only a presenter, and the
                // test drives everything on the calling thread.
                return null;
            }

            @Override
            public ChartStyle getPresenter() {
                return style;
            }

            @Override
            public Typeface getTypefaceRegular() {
                return null;
            }

            @Override
            public Typeface getTypefaceMedium() {
                return null;
            }
        };
    }

    @Test
    public void selectingShowsOnlyThatToolbarAndDismissingTellsTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        ItemToolbar instrumentToolbar = new ItemToolbar(context);
        ItemToolbar measureToolbar = new ItemToolbar(context);
        // Both toolbars go under the same FrameLayout, making them the siblings across which the
        // one-at-a-time rule is checked.
        parent.addView(instrumentToolbar);
        parent.addView(measureToolbar);
        Recorder recorder = new Recorder();
        // One recorder serves both toolbars, so recorder.selected holds whatever the most recent
        // selection reported, whichever toolbar it came from.
        instrumentToolbar.setListener(recorder);
        measureToolbar.setListener(recorder);

        // Two distinct empty anonymous items, so the assertSame checks tell them apart by identity
        // alone.
        ToolbarChartInner.ChartItem series = new ToolbarChartInner.ChartItem() { };
        ToolbarChartInner.ChartItem measureLine = new ToolbarChartInner.ChartItem() { };

        instrumentToolbar.onSelect(series);
        assertEquals(View.VISIBLE, instrumentToolbar.getVisibility());
        assertEquals(View.INVISIBLE, measureToolbar.getVisibility());
        assertSame(series, recorder.selected);

        // Selecting on the second toolbar must flip the first one back to INVISIBLE, not just show
        // the second.
        measureToolbar.onSelect(measureLine);
        assertEquals(View.INVISIBLE, instrumentToolbar.getVisibility());
        assertEquals(View.VISIBLE, measureToolbar.getVisibility());
        assertSame(measureLine, recorder.selected);

        // Dismissing hides only the measure toolbar; the instrument toolbar stays INVISIBLE from
        // the previous step.
        measureToolbar.dismiss(measureLine);
        assertEquals(View.INVISIBLE, measureToolbar.getVisibility());
        assertSame(measureLine, recorder.hidden);
    }
}
