package com.veldefen.ui.views.editableTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import unnamed.ViewIds;

/**
 * Signed in, the tab screen shows the tabs of the served tab order after the quote lists, and a tap on each opens,
 * inside the tab screen, the screen that TabManager builds it with, showing its content.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TabScreenJobTest {

    /** Each tab's label, the screen it opens and a text (or web page) that screen shows, as a pattern. */
    private static final String[][] TABS = {
            {"News", "com.veldefen.ui.news.NewsListActivity", "Euro / US Dollar"},
            {"Calendar", "com.veldefen.ui.calendar.CalendarActivity", "High|Medium|Low"},
            {"Alert manager", "com.veldefen.ui.alert.AlertManagerActivity", "Active alerts"},
            {"Dashboard", "com.veldefen.ui.dashboard.DashBoardActivity", "Euro / US Dollar"},
            {"Research", "com.veldefen.ui.newsceltick.CeltickNewsListActivity", "DAX Index"},
            {"Trade", "com.veldefen.ui.trading.TradingQuoteListActivity", "Symbol"},
            {"Payments", "com.veldefen.paymentsTab.PaymentsActivity", "payments.html"},
            {"Help", "com.veldefen.ui.WebPageActivity", "help.html"},
            {"Signals", "com.veldefen.ui.nfta.analysis.GlobalAnalysisListActivity", "while (above|below) [0-9.]+ \\((support|resistance)\\)"},
            {"Brokers", "com.veldefen.ui.trading.TradingProvidersAdministrationActivity", "Brokers"},
            {"Markets", "com.veldefen.ui.quotelist.EditTabsActivity", "IDX"},
            {"Tutorials", "com.veldefen.ui.tutorials.TutorialsActivity", "Quotes and lists"},
            {"Settings", "com.veldefen.ui.preferences.AppPreferences", "Update interval"}};

    @Test
    public void eachServedTabOpensItsScreen() throws Exception {
        Intent main = SignedInApp.demoUser();
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, main).setup().get();
        List<String> labels = new ArrayList<>();
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            labels.add(label((EditableTabHost.TabSpec) spec).getText().toString());
        }
        assertEquals(List.of("FX", "IDX", "NASDAQ", "CRYPTO", "News", "Calendar", "Alert manager", "Dashboard",
                "Research", "Trade", "Payments", "Help", "Signals", "Brokers", "Markets", "Tutorials", "Settings", "Sign out", "My board"),
                labels);

        // the label over the tab strip tells what the drawer of further tab rows does, from the screen's first showing
        assertEquals("More tabs", EditableTabHost.getToggleLabel(tabs.getTabHost()).getText().toString());
        // the selected tab (the first, FX) shows its icon on the tab's background
        SignedInApp.settle(300);
        Bitmap drawn = SignedInApp.draw(tabs.getWindow().getDecorView());
        View first = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) EditableTabHost.getTabs(tabs.getTabHost()).get(0));
        View icon = first.findViewById(ViewIds.tabIcon);
        int[] back = new int[2], drawnAt = new int[2];
        first.getLocationInWindow(back);
        icon.getLocationInWindow(drawnAt);
        double contrast = ColorUtils.calculateContrast(drawn.getPixel(drawnAt[0] + icon.getWidth() / 2, drawnAt[1] + icon.getHeight() / 2),
                drawn.getPixel(back[0] + 4, back[1] + 4));
        assertTrue(first.isSelected() + ", contrast " + contrast, first.isSelected() && contrast >= 3);
        EditableTabHost.getDrawer(tabs.getTabHost()).open();
        assertEquals("Fewer tabs", EditableTabHost.getToggleLabel(tabs.getTabHost()).getText().toString());
        EditableTabHost.getDrawer(tabs.getTabHost()).close();
        assertEquals("More tabs", EditableTabHost.getToggleLabel(tabs.getTabHost()).getText().toString());
        SignedInApp.settle(300);
        View tabContent = EditableTabHost.getTabContent(tabs.getTabHost());         // the content ends above that label
        int[] at = new int[2], handle = new int[2];
        tabContent.getLocationInWindow(at);
        EditableTabHost.getDrawer(tabs.getTabHost()).getHandle().getLocationInWindow(handle);
        assertTrue(at[1] + tabContent.getHeight() + " > " + handle[1], at[1] + tabContent.getHeight() <= handle[1]);
        // on this phone-sized screen (320x470) the user opens the drawer from its handle, which stays on screen below the
        // top bar, reads Fewer tabs and closes the drawer again; the open drawer covers the page: beside its rows (three
        // tabs of 80 px a row) lies the drawer's one colour, where the FX list's figures would otherwise read
        SlidingDrawer drawer = EditableTabHost.getDrawer(tabs.getTabHost());
        SignedInApp.tap(drawer.getHandle());
        SignedInApp.settle(1000);
        View topBar = tabs.findViewById(ViewIds.topBar);
        int[] bar = new int[2];
        topBar.getLocationInWindow(bar);
        drawer.getHandle().getLocationInWindow(handle);
        assertTrue(drawer.isOpened() + ", handle at " + handle[1] + ", top bar ends at " + (bar[1] + topBar.getHeight()),
                drawer.isOpened() && handle[1] >= bar[1] + topBar.getHeight()
                        && handle[1] + drawer.getHandle().getHeight() <= tabs.getWindow().getDecorView().getHeight());
        assertEquals("Fewer tabs", EditableTabHost.getToggleLabel(tabs.getTabHost()).getText().toString());
        drawn = SignedInApp.draw(tabs.getWindow().getDecorView());
        ViewGroup rows = (ViewGroup) drawer.getContent();
        rows.getLocationInWindow(at);
        int right = rows.getChildAt(0).getWidth(), ground = drawn.getPixel(right, at[1]);
        for (int x = right; x < rows.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + rows.getHeight(); y++) {
                assertEquals(x + "," + y, Integer.toHexString(ground), Integer.toHexString(drawn.getPixel(x, y)));
            }
        }
        SignedInApp.tap(drawer.getHandle());
        SignedInApp.settle(1000);
        assertTrue(!drawer.isOpened());
        assertEquals("More tabs", EditableTabHost.getToggleLabel(tabs.getTabHost()).getText().toString());

        for (String[] tab : TABS) {
            for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
                View indicator = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec);
                if (label((EditableTabHost.TabSpec) spec).getText().toString().equals(tab[0])) {
                    if (!indicator.isShown()) {
                        // a tab of a further row: the user opens the drawer of tabs first
                        EditableTabHost.getDrawer(tabs.getTabHost()).open();
                    }
                    ShadowChoreographer.setPaused(false);
                    indicator.performClick();
                }
            }
            Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
            assertEquals(tab[0], tab[1], screen.getClass().getName());
            // frames follow the looper's clock while a screen loads: the calendar's first load smooth-scrolls its list
            // to today, and a scroll that waits for rows would otherwise draw frame after frame inside one idle
            ShadowChoreographer.setPaused(true);
            Pattern content = Pattern.compile(tab[2]);
            SignedInApp.waitFor(() -> content.matcher(shown(screen.getWindow().getDecorView())).find(), 20000);
            assertTrue(tab[0] + ": " + shown(screen.getWindow().getDecorView()),
                    content.matcher(shown(screen.getWindow().getDecorView())).find());
        }
    }

    private static TextView label(EditableTabHost.TabSpec spec) {
        return EditableTabHost.TabSpec.getContentView(spec).findViewById(ViewIds.tabLabel);
    }

    /** The texts that the screen shows, and the page that a web view of it shows. */
    public static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView) {
            out.append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
