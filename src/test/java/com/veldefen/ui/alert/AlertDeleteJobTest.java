package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.core.graphics.ColorUtils;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import com.veldefen.ui.chart.DefaultChartInstrumentActivity;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.ChartView;
import unnamed.ChartXmlWriter;
import unnamed.ColoredBarChart;
import unnamed.Quote2;
import unnamed.ViewIds;

/**
 * Signed in, on the White skin picked in Settings, a saved alert's line and its label and the up candles read on its
 * instrument's chart; the alert deleted with its row's delete icon leaves the alert manager's open list once the alerts
 * server confirms it, and the manager's deleted alerts list it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertDeleteJobTest {

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void deletedAlertLeavesTheList() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();
        SignedInApp.pickSkin("White");
        // EURUSD's chart, opened first: the price label it draws farthest from the price inside its scale is the alert's level,
        // so that the alert stays open while the test runs (a level at the price, the editor's default, triggers as the price
        // moves) and its line shows
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        Map<String, Integer> texts = new HashMap<>();
        app.openQuoteScreen(null, new Quote2(eurusd), manager, true, false);
        ActivityController<DefaultChartInstrumentActivity> charts = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().visible();
        DefaultChartInstrumentActivity chart = charts.get();
        assertTrue(SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null, 60000));
        SignedInApp.sizeSurface(chart.chartFragment.getChartView());
        assertTrue("the chart draws its prices", SignedInApp.waitFor(() -> SignedInApp.drawChart(chart.chartFragment.getChartView(), texts) != null
                && prices(texts).size() >= 4, 30000));
        charts.pause().stop();                                                  // the alert screen covers it

        // the alert: EURUSD's price condition at that level, the operator that does not hold now, e-mail to demo@example.com
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().visible();
        Activity alert = screen.get();
        SignedInApp.settle(1000);
        ListView conditions = alert.findViewById(R.id.alert_cond_list);
        String preset = SignedInApp.texts(conditions).get(0);                  // (C1) Bid < the bid less a pip
        double price = Double.parseDouble(preset.substring(preset.lastIndexOf(' ') + 1));
        List<Double> prices = prices(texts);
        double far = prices.subList(1, prices.size() - 1).stream()                 // the top and bottom labels come and go
                .max(java.util.Comparator.comparingDouble(v -> Math.abs(v - price))).get();
        conditions.performItemClick(conditions.getChildAt(0), 0, 0);
        Intent edit = shadowOf(alert).getNextStartedActivity();
        screen.pause().stop();                                                  // the condition editor covers the alert screen
        AddAlertConditionActivity condition = Robolectric.buildActivity(AddAlertConditionActivity.class, edit).setup().visible().get();
        SignedInApp.settle(1000);
        if (far > price) {
            View operator = condition.findViewById(R.id.operatorSpinner);
            operator.requestRectangleOnScreen(new Rect(0, 0, operator.getWidth(), operator.getHeight()), true);
            SignedInApp.settle(300);
            SignedInApp.tap(operator);
            View row = SignedInApp.find(shadowOf(app).getLatestPopupWindow().getContentView(), ">");
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            SignedInApp.settle(300);
            SignedInApp.tap(row);
        }
        EditText level = condition.findViewById(R.id.upperContainer).findViewById(R.id.valueInput);
        level.performClick();
        level.setText(String.valueOf(far));
        condition.confirmButton.performClick();
        shadowOf(alert).receiveResult(edit, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        screen.restart().resume();
        SignedInApp.settle(300);
        alert.findViewById(R.id.notificationButton).performClick();
        Intent rec = shadowOf(alert).getNextStartedActivity();
        Activity recipients = Robolectric.buildActivity(AlertRecipientsActivity.class, rec).setup().get();
        recipients.findViewById(R.id.addContactButton).performClick();
        ListView picker = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SignedInApp.settle(300);
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        SignedInApp.settle(300);
        ((EditText) recipients.findViewById(R.id.contactEmail)).setText("demo@example.com");
        recipients.onBackPressed();
        shadowOf(alert).receiveResult(rec, shadowOf(recipients).getResultCode(), shadowOf(recipients).getResultIntent());
        alert.findViewById(R.id.save_button).performClick();
        SignedInApp.waitFor(() -> AppEnvironment2.getInstance().getCallback().getOpenOrders().size() == 1, 10000);
        assertEquals(1, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());

        // on the White skin picked in Settings, EURUSD's chart draws the alert's line with its label, and its up candles, in
        // colours that read on the chart
        charts.restart().resume();
        assertTrue("the alert's line is on its chart", SignedInApp.waitFor(() -> !((List<?>) chart.chartFragment.getChartModel()
                .getLineSelector().linesBySeries.getOrDefault(0, List.of())).isEmpty(), 60000));
        texts.clear();
        Bitmap drawn = SignedInApp.drawChart(chart.chartFragment.getChartView(), texts);
        Map<Integer, Integer> pixels = new HashMap<>();
        for (int x = 0; x < drawn.getWidth(); x++) for (int y = 0; y < drawn.getHeight(); y++) pixels.merge(drawn.getPixel(x, y), 1, Integer::sum);
        int back = Collections.max(pixels.entrySet(), Map.Entry.comparingByValue()).getKey();
        int up = ((ColoredBarChart) ((ChartXmlWriter) chart.chartFragment.getChartModel().getChartLayout()).getChartSettings()).getAltFillColor();
        assertTrue("up candles are drawn", pixels.getOrDefault(up, 0) > 100);
        assertTrue(ColorUtils.calculateContrast(up, back) >= 3);
        assertTrue(texts.toString(), ColorUtils.calculateContrast(texts.get("L1"), back) >= 4.5);

        AlertManagerActivity list = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        SignedInApp.settle(1000);
        ListView rows = ((AlertListView) list.getPages().get(Alert.AlertType.ACTIVE)).listView;
        // the user's alerts, asked again once the feed is connected, fill the list when they come
        assertTrue("the alert is listed", SignedInApp.waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
        SignedInApp.settle(300);
        rows.getChildAt(0).findViewById(ViewIds.alertLeftIcon).performClick();   // the row's delete icon
        assertTrue("the row leaves the open list", SignedInApp.waitFor(() -> rows.getAdapter().getCount() == 0, 5000));
        assertEquals(0, AppEnvironment2.getInstance().getCallback().getOpenOrders().size());
        ((View) SignedInApp.find(list.getWindow().getDecorView(), "Deleted alerts").getParent()).performClick();
        assertTrue(SignedInApp.texts(list.getWindow().getDecorView()).toString(), SignedInApp.waitFor(() -> SignedInApp
                .texts(list.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Deleted by the user")), 5000));
    }

    /** The prices among the texts a chart draws (its scale's labels, the last price's box), lowest first. */
    private static List<Double> prices(Map<String, Integer> texts) {
        return texts.keySet().stream().filter(t -> t.matches("\\d\\.\\d+")).map(Double::valueOf).sorted().toList();
    }
}
