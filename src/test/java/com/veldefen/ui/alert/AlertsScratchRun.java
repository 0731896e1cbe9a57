package com.veldefen.ui.alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/** Scratch runner of the alerts helper (temporary; not a test: no "Test" in its name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsScratchRun {

    static void printTree(Activity a) { System.out.println("== tree " + a.getClass().getSimpleName()); printTree(a.getWindow().getDecorView(), ""); }
    static void printTree(android.view.View view, String indent) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != android.view.View.NO_ID) {
            try { line.append(" #").append(view.getResources().getResourceEntryName(view.getId())); } catch (RuntimeException e) { line.append(" #?"); }
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) line.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) printTree(g.getChildAt(i), indent + "  ");
        }
    }

    static void findEdits(android.view.View v, java.util.List<android.view.View> out) {
        if (v instanceof EditText) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) findEdits(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("start.out", "/tmp/alerts-out"));
        if (Boolean.getBoolean("scratch.login")) {
            Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "com.veldefen.ui.splash.SplashScreenActivity");
            List<Activity> shown = new AppStart(new PrintStream(OutputStream.nullOutputStream()), out).run(splash, 1);
            Activity login = shown.get(shown.size() - 1);
            System.out.println("== login screen: " + login);
            ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
            ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
            login.findViewById(ViewIds.loginButton).performClick();
            AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
            long deadline = System.currentTimeMillis() + 60000;
            while (app.getCurrentSession() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("== session: " + app.getCurrentSession());
        }
        if (Boolean.getBoolean("scratch.alert")) {
            AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
            com.veldefen.core.config.user.workspace.WorkspaceInstrument first = null;
            for (com.veldefen.core.data.model.Workspace w : unnamed.AppEnvironment2.getInstance().getNetworkConfig().getWorkspaces()) {
                Iterable l = w.getEntries() == null ? null : w.getEntries().getMainList();
                System.out.println("== workspace " + w.getTitle() + " " + l);
                if (first == null && l != null && l.iterator().hasNext()) {
                    first = (com.veldefen.core.config.user.workspace.WorkspaceInstrument) l.iterator().next();
                }
            }
            if (first == null) first = new com.veldefen.core.config.user.workspace.WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
            System.out.println("== instrument " + first);
            Activity mgr = org.robolectric.Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
            unnamed.AppNavigation.openAlertsForItem(first, mgr, null, null, app.getCurrentSession().getStreamHandler(), null);
            Intent next = shadowOf(mgr).getNextStartedActivity();
            System.out.println("== next " + next + " " + (next == null ? null : next.getExtras()));
            Activity alert = org.robolectric.Robolectric.buildActivity(AlertActivity.class, next).setup().get();
            settle(3000);
            alert.findViewById(com.veldefen.stocks.R.id.add_btn).performClick();
            Intent add = shadowOf(alert).getNextStartedActivity();
            System.out.println("== add " + add + " " + (add == null ? null : add.getExtras()));
            com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity cond =
                    org.robolectric.Robolectric.buildActivity(com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity.class, add).setup().get();
            settle(3000);
            printTree(cond);
            cond.confirmButton.performClick();
            System.out.println("== result " + shadowOf(cond).getResultCode() + " " + shadowOf(cond).getResultIntent() + " " + (shadowOf(cond).getResultIntent() == null ? null : shadowOf(cond).getResultIntent().getExtras()));
            shadowOf(alert).receiveResult(add, shadowOf(cond).getResultCode(), shadowOf(cond).getResultIntent());
            settle(1000);
            printTree(alert);
            alert.findViewById(com.veldefen.stocks.R.id.notificationButton).performClick();
            Intent rec = shadowOf(alert).getNextStartedActivity();
            System.out.println("== rec " + rec + " " + (rec == null ? null : rec.getExtras()));
            Activity recA = org.robolectric.Robolectric.buildActivity(com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity.class, rec).setup().get();
            settle(2000);
            recA.findViewById(com.veldefen.stocks.R.id.addContactButton).performClick();
            settle(500);
            System.out.println("== dialogs " + org.robolectric.shadows.ShadowDialog.getShownDialogs());
            android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("== latest " + dlg + " showing=" + dlg.isShowing());
            printTree(dlg.getWindow().getDecorView(), "");
            android.widget.ListView lv = ((androidx.appcompat.app.AlertDialog) dlg).getListView();
            System.out.println("== lv " + lv + " " + (lv == null ? null : lv.getAdapter().getCount()));
            lv.performItemClick(lv.getChildAt(0), 0, 0);
            settle(500);
            printTree(recA);
            android.widget.ListView contacts = recA.findViewById(com.veldefen.stocks.R.id.contactsList);
            for (int i = 0; i < contacts.getChildCount(); i++) System.out.println("== row " + contacts.getChildAt(i));
            java.util.ArrayList<android.view.View> edits = new java.util.ArrayList<>();
                        findEdits(contacts, edits);
            for (android.view.View e : edits) { System.out.println("== edit " + e); ((EditText) e).setText("demo@example.com"); }
            recA.onBackPressed();
            System.out.println("== rec result " + shadowOf(recA).getResultCode() + " " + (shadowOf(recA).getResultIntent() == null ? null : shadowOf(recA).getResultIntent().getExtras()));
            shadowOf(alert).receiveResult(rec, shadowOf(recA).getResultCode(), shadowOf(recA).getResultIntent());
            settle(1000);
            alert.findViewById(com.veldefen.stocks.R.id.save_button).performClick();
            settle(5000);
            System.out.println("== after save finishing=" + alert.isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " max=" + unnamed.AppEnvironment2.getInstance().getCallback().getAccountType() + " open=" + unnamed.AppEnvironment2.getInstance().getCallback().getOpenOrders());
            Object srv = stubs.server.LocalServers.current();
            java.lang.reflect.Field af = srv.getClass().getDeclaredField("alerts"); af.setAccessible(true);
            Object as = af.get(srv);
            java.lang.reflect.Field m = as.getClass().getDeclaredField("alerts"); m.setAccessible(true);
            System.out.println("== server alerts " + m.get(as));
            System.out.println("== settings alerts " + app.getCurrentSession().getSettings().getAlerts() + " callback same=" + (app.getCurrentSession().getSettings() == unnamed.AppEnvironment2.getInstance().getCallback()));
            Activity list = org.robolectric.Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
            settle(5000);
            System.out.println("== server alerts " + m.get(as));
            System.out.println("== settings alerts " + app.getCurrentSession().getSettings().getAlerts() + " open=" + unnamed.AppEnvironment2.getInstance().getCallback().getOpenOrders());
            printTree(list);
        }
        for (String name : System.getProperty("scratch.activities", "").split(",")) {
            if (name.isEmpty()) continue;
            String[] parts = name.split(";");
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            try {
                List<Activity> got = new AppStart(System.out, out).run(intent, Integer.getInteger("start.hops", 0));
                if (Boolean.getBoolean("scratch.story")) {
                    Activity news = got.get(0);
                    com.veldefen.ui.news.NewsListView lv = (com.veldefen.ui.news.NewsListView) ((unnamed.NewsListFragment) ((androidx.fragment.app.FragmentActivity) news).getSupportFragmentManager().findFragmentByTag("NewsList")).newsListView;
                    System.out.println("== rows " + lv.getAdapter().getCount());
                    lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
                    settle(500);
                    Intent story = shadowOf(news).getNextStartedActivity();
                    System.out.println("== story " + story + " " + (story == null ? null : story.getExtras()));
                    if (story != null) new AppStart(System.out, out).run(story, 0);
                }
                System.out.println("== news keys " + java.util.Arrays.toString(unnamed.AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getActiveKeys())
                    + " entries=" + unnamed.AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().entries
                    + " global=" + unnamed.NewsMonitor.getNews("App_global_news").size());
                unnamed.NewsMonitorEntry e = unnamed.NewsMonitor.findMonitor("App_global_news");
                System.out.println("== monitor " + (e == null ? null : e.requestId + " providers=" + e.providers + " snaps=" + e.snapshotIds + " news=" + e.news.size() + " listeners=" + e.listeners.size()));
            } catch (Throwable t) {
                System.out.println("== FAILED " + parts[0]);
                t.printStackTrace(System.out);
            }
        }
    }
}
