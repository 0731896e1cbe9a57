package com.veldefen.ui.alert;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.core.graphics.ColorUtils;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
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
        // an alert: the editor's default price condition on EURUSD, e-mail to demo@example.com
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        SignedInApp.settle(1000);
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
        app.openQuoteScreen(null, new Quote2(eurusd), manager, true, false);
        DefaultChartInstrumentActivity chart = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().visible().get();
        assertTrue("the alert's line is on its chart", SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null
                && !((List<?>) chart.chartFragment.getChartModel().getLineSelector().linesBySeries.getOrDefault(0, List.of())).isEmpty(), 60000));
        ChartView view = chart.chartFragment.getChartView();
        SignedInApp.sizeSurface(view);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Map<String, Integer> texts = new HashMap<>();
        view.onDraw(new Canvas(drawn) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text.replaceAll(" \\(.*", ""), paint.getColor());   // the line's label: L1 (its price)
                super.drawText(text, x, y, paint);
            }
        });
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
}
