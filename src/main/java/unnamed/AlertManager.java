/*
 * Receives server responses about price alerts and alert templates through acceptEvent and routes
 * each one by its data type to a handler. The handlers keep the session settings' active,
 * triggered and deleted alert lists and pending rules in step, and post screen work such as list
 * refreshes, toasts and template panel updates to AbstractBaseApplication.mainHandler. Request ids
 * link answers to requests: pendingId tracks a registration, each pending AlertRule tracks a
 * single-alert fetch, the triggered and deleted request id sets mark history lists this client
 * asked for, and an active alert's priority holds its add request's id. Two static revision
 * counters track paging through triggered and deleted history.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertListView;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.alert.template.EditAlertTemplateActivity;
import com.veldefen.ui.chart.AbstractChartInstrumentActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.ui.quotelist.AbstractQuoteListActivity;
import com.veldefen.ui.quotelist.QuoteAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import veldefen.alerts.map.Fields;

public class AlertManager
    implements FilteredSignal.FilterListener
{

    /**
     * Field 95 of the last triggered-alerts answer, 0 when absent. It is static, so every instance
     * shares it. A rise of exactly Alert.pageSize over the previous value makes onTriggeredAlerts
     * stay quiet, and a value of 0 removes the load-more footer from the triggered list.
     */
    public static int triggeredRevision;
    /**
     * Deleted-history counterpart of triggeredRevision, read and written only by onDeletedAlerts
     * in the same way: field 95 of the answer, compared with the previous value against
     * Alert.pageSize, and 0 removes the deleted list's footer.
     */
    public static int deletedRevision;
    /**
     * Monitor that makes the answer-handling thread wait until the main thread has cleared the
     * triggered or deleted list. Both sides synchronize on it, and the main-thread runnable calls
     * notify on each of its exit paths, so the waiter is always released.
     */
    public final Object lock = new Object();
    /**
     * Set to 0 by the constructor and not assigned anywhere else in this class.
     */
    public final int mode;
    /**
     * Request id of the outstanding registration sent by handleError, or -1 when there is none.
     * handleError only registers while it is -1, so repeated errors send one registration.
     * handlePendingRefresh resets it once that answer arrives.
     */
    public int pendingId;
    public final BaseTradingSession session;
    /**
     * A Hashtable, so its methods are synchronized and it rejects null keys and values.
     */
    public Map labelCache;

    public AlertManager(BaseTradingSession session1)
    {
        mode = 0;
        pendingId = -1;
        session = session1;
        labelCache = new Hashtable();
    }

    /**
     * Applies a template notification to the template page of an open alert manager. Field 2,
     * field 7 and the int array in field 6 are passed unchanged to the panel method that matches
     * the notification type. These panel calls run on the calling thread, not through mainHandler.
     */
    public void onTemplateNotification(MapObjectResponse mapobjectresponse)
    {
        MapObject mapobject = mapobjectresponse.getData();
        // Notifications for another user are dropped. The user ids are compared without regard to
        // case.
        if (!mapobject.getString(Fields.USER_ID.ordinal()).equalsIgnoreCase(session.getSettings().getUserId()))
        {
            return;
        }
        // A missing notification type reads as -1, which matches none of the branches below, so
        // nothing happens.
        int notificationType = mapobject.getInt(Fields.NOTIFICATION_TYPE.ordinal(), -1);
        String s = mapobject.getString(2);
        String type = mapobject.getString(7);
        int[] codes = mapobject.getInts(6, null);
        AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        // Types 11 to 15 each call one panel method, and only while an alert manager activity
        // exists. Each branch casts that activity's TEMPLATE page to TemplatePanelView.
        if (notificationType == 12 && manager != null)
        {
            ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).applyOrder(s, type, codes);
        }
        if (notificationType == 15 && manager != null)
        {
            ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).applyFormat(s, type, codes);
        }
        if (notificationType == 11 && manager != null)
        {
            ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).applyFilter(s, type, codes);
        }
        if (notificationType == 14 && manager != null)
        {
            ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).applyColor(s, type, codes);
        }
        if (notificationType == 13 && manager != null)
        {
            ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).applyStyle(s, type, codes);
        }
        // Type 16 sets column widths only when a manager is open, but it always logs and sends the
        // default template request.
        if (notificationType == 16)
        {
            if (manager != null)
            {
                ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).setColumnWidths(codes);
            }
            Log.d(AlertManager.class.getName(), "onTemplateNotificationReceived: " + codes);
            // Sent even when no alert manager is open, so the default template is requested for
            // every type 16 notification of this user.
            Alert.sendRequest(new DefaultAlertTemplateRequest(session.getSettings().getUserId()), session.getClientFactory());
        }
    }

    /**
     * Merges one page of triggered alerts into the settings. flag is true on the quiet path, where
     * no per-alert toasts are shown. Each parsed alert is removed from the active list and, if
     * new, appended to a copy of the triggered list. The copies then replace the live lists on the
     * main thread, and the whole batch goes to any chart screen.
     */
    public void onTriggeredAlerts(MapObjectResponse mapobjectresponse)
    {
        // The activity keeps its outstanding triggered request id in a static field. That field is
        // reset to -1 when the matching answer arrives.
        if (mapobjectresponse.getRequestId() == AlertManagerActivity.triggeredRequestId)
        {
            AlertManagerActivity.triggeredRequestId = -1;
        }
        boolean flag;
        // An id found in this set is an answer this client requested, and it may toast new alerts.
        // Any other answer first clears the triggered list and is then handled quietly.
        if (!session.getSettings().getTriggeredRequestIds().contains(mapobjectresponse.getRequestId()))
        {
            // Not requested by this client: clear the triggered list on the main thread and wait for it
            synchronized (lock)
            {
                // The runnable is posted while this thread holds lock, so it cannot enter its own
                // synchronized block until wait() below releases the monitor. This ordering means
                // its notify can never fire before the wait begins.
                AbstractBaseApplication.mainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Both exit paths call notify, so the waiting thread resumes whether or
                        // not the alert manager is on screen.
                        synchronized (lock)
                        {
                            session.getSettings().getTriggeredAlerts().clear();
                            if (AppNavigation.getCurrentActivity() == null || !(AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) || AppNavigation.alertManagerInstance == null)
                            {
                                lock.notify();
                                return;
                            }
                            AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.TRIGGERED);
                            lock.notify();
                        }
                    }

                });
                try
                {
                    // wait(0) waits with no timeout. It must not run on the main thread, because
                    // the runnable it waits for runs there.
                    lock.wait(0L);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
                flag = true;
            }
        } else
        {
            // Boxing with Integer.valueOf makes the call remove the id by value, so it is never
            // taken as an index. The id is used up once its answer arrives.
            session.getSettings().getTriggeredRequestIds().remove(Integer.valueOf(mapobjectresponse.getRequestId()));
            flag = false;
        }
        final List alerts = new ArrayList();
        MapObject imapobject[] = mapobjectresponse.getData().getObjects(Fields.ALERTS_HOLDER.ordinal(), null);
        int alertsLoaded = triggeredRevision;
        // alertsLoaded holds the previous revision, and the answer's field 95 becomes the new one.
        // Example: with Alert.pageSize 20, a previous value of 40 and a new value of 60 give a
        // difference of 20, so the page is handled quietly. The activity's alertsLoaded flag
        // forces the same and is consumed here.
        if ((triggeredRevision = mapobjectresponse.getData().getInt(95, 0)) - alertsLoaded == Alert.pageSize || AlertManagerActivity.alertsLoaded)
        {
            AlertManagerActivity.alertsLoaded = false;
            flag = true;
        }
        if (imapobject != null)
        {
            // triggeredAlerts is the live Vector. alerts1 and activeAlerts are copies edited on
            // this thread, and they are written back to the live lists only inside the runnable
            // posted after the loop.
            final Vector triggeredAlerts = session.getSettings().getTriggeredAlerts();
            final ArrayList alerts1 = new ArrayList(triggeredAlerts);
            final ArrayList activeAlerts = new ArrayList(session.getSettings().getActiveAlerts());
            for (MapObject mapobject : imapobject)
            {
                // Entries that toAlertObject cannot convert come back as null. They are skipped
                // and reach neither the lists nor the charts.
                AlertRequest alert = AlertHelper.toAlertObject(AlertRecordMapper.fromRecord(mapobject));
                if (alert == null)
                {
                    continue;
                }
                alerts.add(alert);
                Iterator iterator = alerts1.iterator();
                boolean flag1 = false;
                while (iterator.hasNext())
                {
                    // Triggered ids are compared by absolute value, so an entry stored with a
                    // negated id still counts as already known.
                    if (Math.abs(((AlertRequest)iterator.next()).getAlertId()) == Math.abs(alert.getAlertId()))
                    {
                        flag1 = true;
                        break;
                    }
                }
                // The alert has triggered, so the active entry with exactly the same id is dropped
                // from the settings' record through removeAlert and from the copy. The loop runs
                // backwards and stops at the first match.
                for (int l = activeAlerts.size() - 1; l >= 0; l--)
                {
                    AlertRequest alertrequest1 = (AlertRequest)activeAlerts.get(l);
                    if (alertrequest1.getAlertId() == alert.getAlertId())
                    {
                        session.getSettings().removeAlert(alertrequest1);
                        activeAlerts.remove(alertrequest1);
                        break;
                    }
                }

                // An alert already in the triggered list is neither re-added nor toasted, but it
                // stays in alerts for the chart screens.
                if (flag1)
                {
                    continue;
                }
                alerts1.add(alert);
                // A toast is shown per new alert only on the requested path and only while the
                // alert manager shows its triggered tab.
                if (!flag && AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && ((AlertManagerActivity)AppNavigation.getCurrentActivity()).alertPager.getCurrentItem() == Alert.AlertType.TRIGGERED.ordinal())
                {
                    final String alertText = buildAlertText(alert);
                    AbstractBaseApplication.mainHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertTriggeredFormat, alertText));
                            AppNavigation.getToast().show();
                        }

                    });
                }
            }

            // Because the handler runs posts in order, this write-back runs after any toasts
            // posted in the loop and after the clearing runnable of the quiet path. It replaces
            // the contents of both live vectors, so screens that hold them see the change.
            AbstractBaseApplication.mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    Vector vector = session.getSettings().getActiveAlerts();
                    vector.clear();
                    vector.addAll(activeAlerts);
                    triggeredAlerts.clear();
                    triggeredAlerts.addAll(alerts1);
                    if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                    {
                        AppNavigation.alertManagerInstance.refreshMenu();
                        AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                        alertlistview.getAdapter().collapseAllGroups();
                        if (AppNavigation.sessionHolder != null)
                        {
                            alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                        }
                        AlertListView alertlistview1 = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.TRIGGERED);
                        // A revision of 0 or an absent field 95 removes the triggered list's
                        // load-more footer.
                        if (AlertManager.triggeredRevision == 0)
                        {
                            alertlistview1.removeLoadMoreFooter();
                        }
                        alertlistview1.applySort(null);
                    }
                }

            });
        }
        // The whole batch, including alerts that were already known, goes to one screen only: a
        // chart instrument activity if one is current, otherwise an open full quote screen,
        // otherwise a current quote list.
        if (!alerts.isEmpty())
        {
            AbstractBaseApplication.mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    if (AppNavigation.getCurrentActivity() instanceof AbstractChartInstrumentActivity)
                    {
                        ((AbstractChartInstrumentActivity)AppNavigation.getCurrentActivity()).handleAlerts(alerts);
                        return;
                    }
                    if (AppNavigation.getFullQuoteActivity() != null)
                    {
                        AppNavigation.getFullQuoteActivity().setChartItems(alerts);
                        return;
                    }
                    if (AppNavigation.getCurrentActivity() instanceof AbstractQuoteListActivity)
                    {
                        ((AbstractQuoteListActivity)AppNavigation.getCurrentActivity()).updateChartInstruments(alerts);
                    }
                }

            });
        }
    }

    /**
     * IndexedNames is built from the answer on the calling thread. The manager reference is
     * captured before posting, so a manager opened after this call is not updated.
     */
    public void onTemplateChanged(MapObjectResponse mapobjectresponse)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final IndexedNames names = new IndexedNames(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).setTitles(names.getIndex(), names.getNames());
                }
            }

        });
    }

    /**
     * Takes the alerts holder from the first data holder entry that has one and passes it to
     * refreshAlerts. If no entry has one, amapobject1 stays null and refreshAlerts changes
     * nothing.
     */
    public void onDataAlerts(MapObjectResponse mapobjectresponse)
    {
        // selectedTabIndex holds the activity's outstanding request id. It is reset to -1 once
        // this answer arrives.
        if (mapobjectresponse.getRequestId() == AlertManagerActivity.selectedTabIndex)
        {
            AlertManagerActivity.selectedTabIndex = -1;
        }
        MapObject amapobject[] = mapobjectresponse.getData().getObjects(Fields.DATA_HOLDER.ordinal(), null);
        if (amapobject == null)
        {
            return;
        }
        MapObject amapobject1[] = null;
        for (MapObject mapobject : amapobject)
        {
            amapobject1 = mapobject.getObjects(Fields.ALERTS_HOLDER.ordinal(), null);
            if (amapobject1 != null)
            {
                break;
            }
        }
        refreshAlerts(amapobject1, mapobjectresponse.getRequestId());
    }

    /**
     * Parses the edited template once into a TemplateChangeEvent and forwards it to up to three
     * screens that were open at call time. The template panel adds an entry, the alert screen
     * applies it as its first condition, and the template editor updates its condition.
     */
    public void onTemplateEdited(final MapObjectResponse mapobjectresponse)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final AlertActivity alertActivity = AppNavigation.currentAlertActivity;
        final EditAlertTemplateActivity editActivity = AppNavigation.getEditAlertTemplateActivity();
        final TemplateChangeEvent event = new TemplateChangeEvent(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).addEntry(mapobjectresponse.getRequestId(), event.getCondition(), event.getId());
                }
                if (alertActivity != null)
                {
                    alertActivity.applyFirstCondition(mapobjectresponse.getRequestId(), event.getCondition(), event.getId());
                }
                if (editActivity != null)
                {
                    editActivity.updateCondition(mapobjectresponse.getRequestId(), event.getCondition(), event.getId());
                }
            }

        });
    }

    /**
     * Unlike onTemplateLevelUpdate, which appends, this passes the parsed items to the panel's
     * setItems. The RecordBundle is built before posting.
     */
    public void onTemplateFieldUpdate(MapObjectResponse mapobjectresponse)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final RecordBundle labelUpdate = new RecordBundle(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).setItems(labelUpdate.getItems());
                }
            }

        });
    }

    /**
     * PriceLadder items are appended to the template panel, not set as its items. Nothing is shown
     * if no alert manager existed when the answer arrived.
     */
    public void onTemplateLevelUpdate(MapObjectResponse mapobjectresponse)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final PriceLadder priceLadder = new PriceLadder(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).appendItems(priceLadder.getItems());
                }
            }

        });
    }

    /**
     * The panel is looked up before anything is parsed, so when no alert manager is open the
     * answer is dropped without building a RecordBundle or posting.
     */
    public void onTemplateRemarkUpdate(MapObjectResponse mapobjectresponse)
    {
        AlertManagerActivity alertmanageractivity = AppNavigation.getAlertManagerActivity();
        if (alertmanageractivity != null)
        {
            final TemplatePanelView panel = (TemplatePanelView)alertmanageractivity.getPages().get(Alert.AlertType.TEMPLATE);
            final RecordBundle bundle = new RecordBundle(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
            AbstractBaseApplication.mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    panel.replaceItems(bundle.getItems());
                }

            });
        }
    }

    /**
     * Code and values are parsed on the calling thread. Only the label update on the template
     * panel runs on the main thread.
     */
    public void onTemplateValueUpdate(MapObjectResponse mapobjectresponse)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final CodeValuesResponse codeValues = new CodeValuesResponse(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).setLabels(codeValues.getCode(), codeValues.getValues());
                }
            }

        });
    }

    /**
     * Decoded push sources go to the router and are then saved with the current protocol and a
     * save time in the user workspace preferences. When the decoder yields null, the router still
     * gets null but no preference is written.
     */
    public final void savePushSources(MapObjectResponse mapobjectresponse)
    {
        List list = new PushSourceDecoder(mapobjectresponse.getRequestId(), mapobjectresponse.getData()).getPushSources();
        session.getNftaRouter().setSources(list);
        SharedPreferences.Editor editor = new UserWorkspaceStore(AbstractBaseApplication.appContext, session.getSettings()).getPreferences().edit();
        if (list != null)
        {
            // The list is copied into a PushSource array of exactly its size before it is
            // serialized into one string preference.
            editor.putString("push_sources_preference", SerializableCodec.serialize((PushSource[])list.toArray(new PushSource[list.size()])));
            editor.putInt("push_last_device_protocol", LocaleFieldTable.defaultProtocol);
            // Milliseconds since the epoch, recording when these sources were saved. apply()
            // writes all three values together and persists them asynchronously.
            editor.putLong("refresh_push_sources_ts", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * This listener accepts no byte input, so it declines every byte.
     */
    @Override
    public boolean acceptByte(int i, byte byte0)
    {
        return false;
    }

    /**
     * Returns true when the response is consumed. Any response with an error code goes to
     * handleError first, whatever its type. Types without a case are also reported as consumed.
     * Only type 25 can return false: for another user's notification, or for a notification type
     * it does not route.
     */
    @Override
    public boolean acceptEvent(MapObjectResponse mapobjectresponse)
    {
        MapObject mapobject = mapobjectresponse.getData();
        if (mapobject.getByte(Fields.ERROR_CODE.ordinal(), (byte)-1) != -1)
        {
            return handleError(mapobjectresponse);
        }
        int i = mapobject.getType();
        switch (i)
        {
        default:
            return true;

        // A type 0 answer to the pending registration starts a full reload instead of being
        // treated as an alert update.
        case 0: // '\0'
            if (handlePendingRefresh(mapobjectresponse))
            {
                return true;
            }
            onAlertUpdate(mapobjectresponse);
            return true;

        case 6: // '\006'
            onAlertUpdate(mapobjectresponse);
            return true;

        case 25: // '\031'
        {
            MapObject notification = mapobjectresponse.getData();
            if (!notification.getString(Fields.USER_ID.ordinal()).equalsIgnoreCase(session.getSettings().getUserId()))
            {
                return false;
            }
            int notificationType = notification.getInt(Fields.NOTIFICATION_TYPE.ordinal(), -1);
            // Notification types 1, 2, 3 and 5 change alerts and go to onAlertAdded. Types 11 to
            // 16 change templates and go to onTemplateNotification.
            if (notificationType == 3 || notificationType == 2 || notificationType == 5 || notificationType == 1)
            {
                onAlertAdded(mapobjectresponse);
                return true;
            }
            if (notificationType == 12 || notificationType == 15 || notificationType == 11 || notificationType == 14 || notificationType == 13 || notificationType == 16)
            {
                onTemplateNotification(mapobjectresponse);
                return true;
            }
            return false;
        }

        case 31: // '\037'
            onAlertRefreshPosted(mapobjectresponse);
            return true;

        case 63: // '?'
            onIgnored(mapobjectresponse);
            return true;

        case 75: // 'K'
            onTemplateSelected(mapobjectresponse);
            return true;

        case 88: // 'X'
            onAlertBatchRemoved(mapobjectresponse);
            return true;

        case 7: // '\007'
            onDataAlerts(mapobjectresponse);
            return true;

        case 57: // '9'
            savePushSources(mapobjectresponse);
            return true;

        case 58: // ':'
            onAlertReload(mapobjectresponse);
            return true;

        case 11: // '\013'
            onAlertAcknowledged(mapobjectresponse);
            return true;

        case 12: // '\f'
            onTriggeredAlerts(mapobjectresponse);
            return true;

        case 13: // '\r'
            onDeletedAlerts(mapobjectresponse);
            return true;

        case 66: // 'B'
            onTemplateEdited(mapobjectresponse);
            return true;

        case 67: // 'C'
            onTemplateFieldUpdate(mapobjectresponse);
            return true;

        case 68: // 'D'
            onTemplateLevelUpdate(mapobjectresponse);
            return true;

        case 69: // 'E'
            onTemplateRemarkUpdate(mapobjectresponse);
            return true;

        case 70: // 'F'
            onTemplateValueUpdate(mapobjectresponse);
            return true;

        case 71: // 'G'
            onTemplateChanged(mapobjectresponse);
            return true;
        }
    }

    /**
     * Keeps only the active alerts whose ids are listed in the answer and replaces the active list
     * with them. It then fetches each listed id that no active alert has. Example: active ids 1, 2
     * and 3 with listed ids 2 and 4 keep alert 2 and send one request for 4.
     */
    public final void onAlertBatchRemoved(MapObjectResponse mapobjectresponse)
    {
        int ai[] = mapobjectresponse.getData().getInts(Fields.ALERTS_HOLDER.ordinal(), null);
        ArrayList arraylist = new ArrayList(ai.length);
        for (int i = 0; i < ai.length; i++)
        {
            arraylist.add(Integer.valueOf(ai[i]));
        }

        ArrayList arraylist1 = new ArrayList();
        // A clone, so entries are filtered without touching the live vector before replaceAlerts
        // posts the result.
        Vector vector = (Vector)session.getSettings().getActiveAlerts().clone();
        for (int j = 0; j < vector.size(); j++)
        {
            AlertRequest alertrequest1 = (AlertRequest)vector.get(j);
            // The int id is boxed, so contains compares Integer values from the listed ids.
            if (!arraylist.contains(alertrequest1.getAlertId()))
            {
                arraylist1.add(alertrequest1);
            }
        }

        // Removal runs after the scan so the index loop above never sees a shrinking vector.
        for (int k = 0; k < arraylist1.size(); k++)
        {
            vector.remove(arraylist1.get(k));
        }

        replaceAlerts(vector, mapobjectresponse.getRequestId());
        // Ids that are not among the remaining alerts have to be requested again
        ArrayList arraylist2 = new ArrayList();
        for (int l = 0; l < arraylist.size(); l++)
        {
            boolean found = false;
            for (int j1 = 0; j1 < vector.size(); j1++)
            {
                if (((AlertRequest)vector.get(j1)).getAlertId() == ((Integer)arraylist.get(l)).intValue())
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                arraylist2.add((Integer)arraylist.get(l));
            }
        }

        for (int i1 = 0; i1 < arraylist2.size(); i1++)
        {
            // requestAlert returns the new request's id. It is stored in periodSeconds so
            // onAlertAcknowledged can match the answer. repeatCount 1 selects its add path, and
            // priority keeps the alert id.
            int j2 = Alert.requestAlert(session.getSettings().getUserId(), (Integer)arraylist2.get(i1));
            AlertRule alertrule = new AlertRule();
            alertrule.priority = (Integer)arraylist2.get(i1);
            alertrule.periodSeconds = j2;
            alertrule.repeatCount = 1;
            session.getSettings().getPendingRules().add(alertrule);
        }

    }

    /**
     * Same as onDataAlerts, except that the alerts holder is read directly from the answer with no
     * nested data holder.
     */
    public void onAlertReload(MapObjectResponse mapobjectresponse)
    {
        if (mapobjectresponse.getRequestId() == AlertManagerActivity.selectedTabIndex)
        {
            AlertManagerActivity.selectedTabIndex = -1;
        }
        refreshAlerts(mapobjectresponse.getData().getObjects(Fields.ALERTS_HOLDER.ordinal(), null), mapobjectresponse.getRequestId());
    }

    /**
     * Gives the server's alert id to the active alert created by the request this answer replies
     * to. Data with no values, or a record with a negative id, is ignored.
     */
    public void onAlertUpdate(MapObjectResponse mapobjectresponse)
    {
        if (mapobjectresponse.getData().getValues().isEmpty())
        {
            return;
        }
        AlertRecord alertrecord = AlertRecordMapper.fromRecord(mapobjectresponse.getData());
        if (alertrecord.getAlertId() < 0)
        {
            return;
        }
        // Looked up on the main thread: a new alert is recorded there (AlertHelper.addAlertToSettings)
        // only after its request has gone out, and a quick reply must still find it.
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                for (AlertRequest alertrequest : (Vector<AlertRequest>)session.getSettings().getActiveAlerts())
                {
                    // An active alert whose priority equals this request id is still waiting for its
                    // server id. It takes the parsed id, and keeps the add's request id as its priority
                    // for replaceAlerts.
                    if (mapobjectresponse.getRequestId() == alertrequest.priority)
                    {
                        // Only the first active alert whose priority equals the request id takes
                        // the id.
                        alertrequest.setAlertId(alertrecord.getAlertId());
                        break;
                    }
                }
                refreshActivities();
            }

        });
    }

    /**
     * Handles alert notifications of one user by type. Type 1 fetches an alert this client does
     * not have. Type 5 removes the named active alert and requests triggered history. Type 2
     * removes listed active alerts and requests deleted history. Type 3 fetches a changed alert to
     * replace the active one.
     */
    public void onAlertAdded(MapObjectResponse mapobjectresponse)
    {
        MapObject mapobject = mapobjectresponse.getData();
        String userId = session.getSettings().getUserId();
        if (!mapobject.getString(Fields.USER_ID.ordinal()).equalsIgnoreCase(userId))
        {
            return;
        }
        int notificationType = mapobject.getInt(Fields.NOTIFICATION_TYPE.ordinal(), -1);
        if (notificationType == 1)
        {
            // Nothing is fetched when an active alert already has this id.
            for (AlertRequest alertrequest2 : (Vector<AlertRequest>)session.getSettings().getActiveAlerts())
            {
                if (alertrequest2.getAlertId() == mapobject.getInt(Fields.ALERT_ID.ordinal(), -1))
                {
                    return;
                }
            }

            // Changes made by this client are already known
            if (mapobject.getString(Fields.COOKIE.ordinal()).equals(AlertSettings.RANDOM_TOKEN))
            {
                return;
            }
            // repeatCount 1 makes onAlertAcknowledged add the fetched alert to the active list.
            // periodSeconds holds the fetch's request id.
            AlertRule alertrule = new AlertRule();
            alertrule.periodSeconds = Alert.requestAlert(mapobject.getString(Fields.USER_ID.ordinal()), mapobject.getInt(Fields.ALERT_ID.ordinal(), -1));
            alertrule.repeatCount = 1;
            session.getSettings().getPendingRules().add(alertrule);
        }
        if (notificationType == 5)
        {
            int l = mapobject.getInt(Fields.ALERT_ID.ordinal(), -1);
            // With a known triggered list, history is requested from the latest known start time
            // up to one hour after now. With an empty list, it is requested over the feed's
            // lookback window.
            if (!session.getSettings().getTriggeredAlerts().isEmpty())
            {
                AlertRequest alertrequest3 = null;
                // The first loop takes any triggered alert with a start time as the starting
                // point, and the second keeps the one with the latest start. Example: start times
                // 1000, none and 5000 ms select 5000.
                for (AlertRequest alertrequest4 : (Vector<AlertRequest>)session.getSettings().getTriggeredAlerts())
                {
                    if (alertrequest4.getStartTime() != null)
                    {
                        alertrequest3 = alertrequest4;
                        break;
                    }
                }

                for (AlertRequest alertrequest4 : (Vector<AlertRequest>)session.getSettings().getTriggeredAlerts())
                {
                    if (alertrequest4.getStartTime() != null && alertrequest4.getStartTime().getTimeInMillis() > alertrequest3.getStartTime().getTimeInMillis())
                    {
                        alertrequest3 = alertrequest4;
                    }
                }
                // The request id is recorded, so onTriggeredAlerts treats the answer as requested
                // and may toast new alerts.
                if (alertrequest3 != null)
                    session.getSettings().getTriggeredRequestIds().add(Integer.valueOf(Alert.requestTriggeredAlerts(userId, alertrequest3.getStartTime().getTimeInMillis(), System.currentTimeMillis() + 3600000L)));
            } else
            {
                Calendar calendar = Calendar.getInstance();
                // Adding to DAY_OF_WEEK moves the date by whole days. A
                // 30-day lookback starts 30 days before now. The end is one hour (3,600,000 ms)
                // after now.
                calendar.add(Calendar.DAY_OF_WEEK, -session.getAppConfig().getContext().getFeed().getUpperBound());
                // This request's id is not recorded, so onTriggeredAlerts handles its answer
                // quietly and clears the triggered list first.
                Alert.requestTriggeredAlerts(userId, calendar.getTimeInMillis(), System.currentTimeMillis() + 3600000L);
            }
            // Scans the active list backwards for id l. Only the first match is removed and
            // announced, then the loop breaks.
            for (int j = session.getSettings().getActiveAlerts().size() - 1; j >= 0; j--)
            {
                final AlertRequest alert = (AlertRequest)session.getSettings().getActiveAlerts().get(j);
                if (alert.getAlertId() != l)
                {
                    continue;
                }
                final String alertText = buildAlertText(alert);
                // The manager toast is posted only while the alert manager's active tab is shown.
                // When it runs, it also checks that the manager is still current and that the
                // alert passes the session filter.
                if (AppNavigation.alertManagerInstance != null && AppNavigation.alertManagerInstance.alertPager != null)
                {
                    int currentItem = AppNavigation.alertManagerInstance.alertPager.getCurrentItem();
                    Alert.AlertType type = Alert.AlertType.ACTIVE;
                    if (currentItem == type.ordinal())
                    {
                        AlertListView activeAlertList = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(type);
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && Alert.matchesFilter(AppNavigation.sessionHolder, alert))
                                {
                                    AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertTriggeredFormat, alertText));
                                    AppNavigation.getToast().show();
                                }
                            }

                        });
                    }
                }
                // Removal and list refresh run on the main thread, together with the other changes
                // to the live active vector.
                AbstractBaseApplication.mainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        session.getSettings().removeAlert(alert);
                        session.getSettings().getActiveAlerts().remove(alert);
                        refreshActivities();
                        // The full quote screen shows the toast only when its symbol equals the
                        // alert's symbol.
                        if (AppNavigation.getFullQuoteActivity() != null && AppNavigation.getFullQuoteActivity().getWorkspaceConfig().getSymbol().equals(Alert.getSymbol(alert)))
                        {
                            AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertTriggeredFormat, buildAlertText(alert)));
                            AppNavigation.getToast().show();
                        }
                        if (AppNavigation.getQuoteList() != null)
                        {
                            ((QuoteAdapter)AppNavigation.getQuoteList().getListView().getAdapter()).notifyDataSetChanged();
                        }
                        if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                        {
                            AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                            alertlistview.getAdapter().collapseAllGroups();
                            if (AppNavigation.sessionHolder != null)
                            {
                                alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                            }
                        }
                    }

                });
                break;
            }
            return;
        }
        if (notificationType == 2)
        {
            Calendar.getInstance().add(7, -session.getAppConfig().getContext().getFeed().getUpperBound());
            int ai[] = mapobject.getInts(Fields.ALERT_ID.ordinal(), null);
            // The ids are sorted so binarySearch can test membership below.
            Arrays.sort(ai);
            int k = 0;
            for (AlertRequest alertrequest5 : (Vector<AlertRequest>)session.getSettings().getDeletedAlerts())
            {
                if (Arrays.binarySearch(ai, alertrequest5.getAlertId()) >= 0)
                {
                    k++;
                }
            }

            // k counts deleted-list entries whose ids are in the answer. When it equals the number
            // of ids, the change is taken as already known and nothing happens. Example: ids 3 and
            // 7 with both already deleted give k = 2, so the method returns.
            if (k == ai.length)
            {
                return;
            }
            // Every active alert whose id is listed is removed on the main thread. The list runs
            // backwards, and unlike type 5 it does not stop at the first match.
            for (int i = session.getSettings().getActiveAlerts().size() - 1; i >= 0; i--)
            {
                final AlertRequest alert = (AlertRequest)session.getSettings().getActiveAlerts().get(i);
                if (Arrays.binarySearch(ai, alert.getAlertId()) >= 0)
                {
                    if (AppNavigation.alertManagerInstance != null && AppNavigation.alertManagerInstance.alertPager != null)
                    {
                        AlertListView activeAlertList = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && Alert.matchesFilter(AppNavigation.sessionHolder, alert))
                                {
                                    AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertDeletedFormat, buildAlertText(alert)));
                                    AppNavigation.getToast().show();
                                }
                            }

                        });
                    }
                    AbstractBaseApplication.mainHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            session.getSettings().removeAlert(alert);
                            session.getSettings().getActiveAlerts().remove(alert);
                            refreshActivities();
                            if (AppNavigation.getFullQuoteActivity() != null && AppNavigation.getFullQuoteActivity().getWorkspaceConfig().getSymbol().equals(Alert.getSymbol(alert)))
                            {
                                AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertDeletedFormat, buildAlertText(alert)));
                                AppNavigation.getToast().show();
                            }
                            if (AppNavigation.getQuoteList() != null)
                            {
                                ((QuoteAdapter)AppNavigation.getQuoteList().getListView().getAdapter()).notifyDataSetChanged();
                            }
                            if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                            {
                                AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                                alertlistview.getAdapter().collapseAllGroups();
                                if (AppNavigation.sessionHolder != null)
                                {
                                    alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                                }
                            }
                        }

                    });
                }
            }
            DateRangeRecord daterangerecord = AppNavigation.sessionHolder;
            // A session date range with both ends set takes priority over the newest known
            // deletion time. Both of its ends are read.
            if (daterangerecord != null && (daterangerecord.endDate != null && daterangerecord.startDate != null))
            {
                Alert.requestDeletedAlerts(userId, daterangerecord.startDate.getTime(), AppNavigation.sessionHolder.endDate.getTime());
            } else
            if (!session.getSettings().getDeletedAlerts().isEmpty())
            {
                TimedAlert timedalert3 = null;
                // The same two-pass search as for triggered alerts, over fire times of the deleted
                // list's TimedAlert entries, finds the latest known deletion time.
                for (AlertRequest alertrequest6 : (Vector<AlertRequest>)session.getSettings().getDeletedAlerts())
                {
                    TimedAlert timedalert4 = (TimedAlert)alertrequest6;
                    if (timedalert4.getFireTime() != null)
                    {
                        timedalert3 = timedalert4;
                        break;
                    }
                }
                for (AlertRequest alertrequest6 : (Vector<AlertRequest>)session.getSettings().getDeletedAlerts())
                {
                    TimedAlert timedalert4 = (TimedAlert)alertrequest6;
                    if (timedalert4.getFireTime() != null && timedalert4.getFireTime().getTimeInMillis() > timedalert3.getFireTime().getTimeInMillis())
                    {
                        timedalert3 = timedalert4;
                    }
                }
                if (timedalert3 != null)
                    session.getSettings().getDeletedRequestIds().add(Integer.valueOf(Alert.requestDeletedAlerts(userId, timedalert3.getFireTime().getTimeInMillis(), System.currentTimeMillis() + 3600000L)));
            } else
            {
                Calendar calendar2 = Calendar.getInstance();
                // Not recorded, so onDeletedAlerts clears the deleted list before merging the
                // answer quietly.
                calendar2.add(Calendar.DAY_OF_WEEK, -session.getAppConfig().getContext().getFeed().getUpperBound());
                Alert.requestDeletedAlerts(userId, calendar2.getTimeInMillis(), System.currentTimeMillis() + 3600000L);
            }
        }
        if (notificationType == 3)
        {
            if (mapobject.getString(Fields.COOKIE.ordinal()).equals(AlertSettings.RANDOM_TOKEN))
            {
                return;
            }
            AlertRule alertrule = new AlertRule();
            // repeatCount 3 selects the replace path of onAlertAcknowledged. priority holds the
            // alert id to replace, and periodSeconds holds the fetch's request id.
            alertrule.repeatCount = 3;
            alertrule.priority = mapobject.getInt(Fields.ALERT_ID.ordinal(), -1);
            alertrule.periodSeconds = Alert.requestAlert(userId, alertrule.priority);
            session.getSettings().getPendingRules().add(alertrule);
        }
    }

    /**
     * Responses of type 63 are consumed by acceptEvent without any change.
     */
    public void onIgnored(MapObjectResponse mapobjectresponse)
    {
    }

    /**
     * Deleted-history counterpart of onTriggeredAlerts. AlertListLoader parses the answer, and
     * AlertManagerActivity.showTemplates plays the part of the alertsLoaded flag. Active alerts
     * here are matched to deleted ones by absolute id, whereas the triggered merge matches them by
     * exact id.
     */
    public void onDeletedAlerts(MapObjectResponse mapobjectresponse)
    {
        if (mapobjectresponse.getRequestId() == AlertManagerActivity.deletedRequestId)
        {
            AlertManagerActivity.deletedRequestId = -1;
        }
        boolean flag;
        if (!session.getSettings().getDeletedRequestIds().contains(mapobjectresponse.getRequestId()))
        {
            // Not requested by this client: clear the deleted list on the main thread and wait for it
            synchronized (lock)
            {
                AbstractBaseApplication.mainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        synchronized (lock)
                        {
                            session.getSettings().getDeletedAlerts().clear();
                            if (AppNavigation.getCurrentActivity() == null || !(AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) || AppNavigation.alertManagerInstance == null)
                            {
                                lock.notify();
                                return;
                            }
                            AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.DELETED);
                            lock.notify();
                        }
                    }

                });
                try
                {
                    lock.wait(0L);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
                flag = true;
            }
        } else
        {
            session.getSettings().getDeletedRequestIds().remove(Integer.valueOf(mapobjectresponse.getRequestId()));
            flag = false;
        }
        AlertListLoader loader = new AlertListLoader(mapobjectresponse.getRequestId(), mapobjectresponse.getData());
        // The previous deleted revision is compared with the answer's field 95. A rise of exactly
        // Alert.pageSize, or the activity's showTemplates flag, makes the merge quiet.
        int alertsLoaded = deletedRevision;
        if ((deletedRevision = mapobjectresponse.getData().getInt(95, 0)) - alertsLoaded == Alert.pageSize || AlertManagerActivity.showTemplates)
        {
            AlertManagerActivity.showTemplates = false;
            flag = true;
        }
        List alerts = loader.getAlerts();
        final ArrayList deletedList = new ArrayList(session.getSettings().getDeletedAlerts());
        if (alerts != null && !alerts.isEmpty())
        {
            for (DeletedMessage deletedmessage : (List<DeletedMessage>)alerts)
            {
                AlertRequest alert = AlertHelper.toDeletedAlertObject(deletedmessage);
                if (alert == null)
                {
                    continue;
                }
                boolean flag1 = false;
                Iterator iterator1 = deletedList.iterator();
                while (iterator1.hasNext())
                {
                    if (Math.abs(((AlertRequest)iterator1.next()).getAlertId()) == Math.abs(alert.getAlertId()))
                    {
                        flag1 = true;
                        break;
                    }
                }
                // The matching active alert is removed from the live active vector and the
                // settings' record directly on this thread, not through a copy.
                for (int i = session.getSettings().getActiveAlerts().size() - 1; i >= 0; i--)
                {
                    AlertRequest alertrequest = (AlertRequest)session.getSettings().getActiveAlerts().get(i);
                    if (Math.abs(alertrequest.getAlertId()) == Math.abs(alert.getAlertId()))
                    {
                        session.getSettings().removeAlert(alertrequest);
                        session.getSettings().getActiveAlerts().remove(alertrequest);
                        break;
                    }
                }

                if (flag1)
                {
                    continue;
                }
                deletedList.add(alert);
                if (!flag && AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && ((AlertManagerActivity)AppNavigation.getCurrentActivity()).alertPager.getCurrentItem() == Alert.AlertType.DELETED.ordinal())
                {
                    final String alertText = buildAlertText(alert);
                    AbstractBaseApplication.mainHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertDeletedFormat, alertText));
                            AppNavigation.getToast().show();
                        }

                    });
                }
            }
        }
        // Posted even when the answer holds no alerts, so the merged copy always replaces the
        // deleted list and the manager's lists are refreshed.
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                session.getSettings().getDeletedAlerts().clear();
                session.getSettings().getDeletedAlerts().addAll(deletedList);
                if (AppNavigation.alertManagerInstance != null && AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity))
                {
                    AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                    alertlistview.getAdapter().collapseAllGroups();
                    if (AppNavigation.sessionHolder != null)
                    {
                        alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                    }
                    AppNavigation.alertManagerInstance.refreshMenu();
                    AlertListView alertlistview1 = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.DELETED);
                    alertlistview1.getAdapter().collapseAllGroups();
                    // A revision of 0 or an absent field 95 removes the deleted list's load-more
                    // footer.
                    if (AlertManager.deletedRevision == 0)
                    {
                        alertlistview1.removeLoadMoreFooter();
                    }
                }
            }

        });
    }

    /**
     * Returns false only when the response has no error code. Otherwise it logs the message and
     * returns true. Code 4 shows the purchase prompt and drops alerts without a server id. Code 83
     * clears the selected template through onTemplateSelected(null). Any other code sends a
     * registration unless one is already pending.
     */
    public boolean handleError(MapObjectResponse mapobjectresponse)
    {
        byte aerror = mapobjectresponse.getData().getByte(Fields.ERROR_CODE.ordinal(), (byte)-1);
        if (aerror != -1)
        {
            System.err.println(AlertHelper.getAlertErrorMessage(aerror) + "\n" + Thread.currentThread().getStackTrace());
            if (aerror == 4)
            {
                AbstractBaseApplication.mainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        showPurchasePrompt();
                        // Drop the alerts that were never confirmed by the server
                        ArrayList arraylist = new ArrayList();
                        Vector vector = session.getSettings().getActiveAlerts();
                        // Entries are collected first and removed afterwards, so the index loop
                        // over the live vector is not shifted by removals.
                        for (int k = 0; k < vector.size(); k++)
                        {
                            if (((AlertRequest)vector.get(k)).getAlertId() < 0)
                            {
                                arraylist.add((AlertRequest)vector.get(k));
                            }
                        }

                        for (int l = 0; l < arraylist.size(); l++)
                        {
                            session.getSettings().getActiveAlerts().remove(arraylist.get(l));
                            session.getSettings().removeAlert((AlertRequest)arraylist.get(l));
                        }

                        if (AppNavigation.getQuoteList() != null)
                        {
                            ((QuoteAdapter)AppNavigation.getQuoteList().getListView().getAdapter()).notifyDataSetChanged();
                        }
                        refreshActivities();
                    }

                });
                return true;
            }
            if (aerror == 83)
            {
                onTemplateSelected(null);
            } else
            if (pendingId == -1)
            {
                // register returns the request's id. Its type 0 answer is recognised by
                // handlePendingRefresh.
                pendingId = Alert.register(session.getSettings().getUserId(), AbstractBaseApplication.resolveUserKey());
            }
            return true;
        }
        return false;
    }

    /**
     * Once the pending registration is answered and a user id is known, this clears pendingId and
     * requests all alerts, templates, push devices and active alerts. The first two request ids
     * are stored through the application's setters. Any other type 0 answer returns false and is
     * then treated as an alert update.
     */
    public boolean handlePendingRefresh(MapObjectResponse mapobjectresponse)
    {
        String s = session.getSettings().getUserId();
        if (pendingId == mapobjectresponse.getRequestId() && s != null)
        {
            pendingId = -1;
            AbstractBaseApplication.setCurrentLayoutMode(Alert.requestAllAlerts(s));
            AbstractBaseApplication.setDefaultTabIndex(Alert.requestAlertTemplates(s));
            Calendar.getInstance().add(7, -session.getAppConfig().getContext().getFeed().getUpperBound());
            PushDeviceManager.getInstance().requestDevicesAsync(s, AbstractBaseApplication.resolveUserKey());
            Alert.requestActiveAlerts(s, false);
            return true;
        }
        return false;
    }

    /**
     * Finds the pending rule whose periodSeconds equals this answer's request id and applies the
     * fetched alert. repeatCount 1 adds it to the active list, and repeatCount 3 replaces the
     * active alert whose id is in priority. The rule is then removed. An answer that matches no
     * rule changes nothing.
     */
    public void onAlertAcknowledged(MapObjectResponse mapobjectresponse)
    {
        int i = mapobjectresponse.getRequestId();
        for (AlertRule alertrule : (Vector<AlertRule>)session.getSettings().getPendingRules())
        {
            if (alertrule.periodSeconds != i)
            {
                continue;
            }
            int type = alertrule.repeatCount;
            if (type == 1)
            {
                // Parsed on the calling thread. The add, recordAlert and screen updates all happen
                // in the posted runnable.
                final AlertRequest alert = AlertHelper.toAlertObject(AlertRecordMapper.fromRecord(mapobjectresponse.getData()));
                AbstractBaseApplication.mainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        session.getSettings().getActiveAlerts().add(alert);
                        session.getSettings().recordAlert(alert);
                        if (AppNavigation.getQuoteList() != null)
                        {
                            ((QuoteAdapter)AppNavigation.getQuoteList().getListView().getAdapter()).notifyDataSetChanged();
                        }
                        // Posted again from inside the runnable, so the chart refresh and full
                        // quote toast run after the alert manager update below.
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                refreshActivities();
                                if (AppNavigation.getFullQuoteActivity() != null && AppNavigation.getFullQuoteActivity().getWorkspaceConfig().getSymbol().equals(Alert.getSymbol(alert)))
                                {
                                    AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertAddedFormat, buildAlertText(alert)));
                                    AppNavigation.getToast().show();
                                }
                            }

                        });
                        if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                        {
                            Map map = AppNavigation.alertManagerInstance.getPages();
                            Alert.AlertType alerttype = Alert.AlertType.ACTIVE;
                            AlertListView alertlistview = (AlertListView)map.get(alerttype);
                            alertlistview.getAdapter().collapseAllGroups();
                            if (AppNavigation.alertManagerInstance.alertPager.getCurrentItem() == alerttype.ordinal() && Alert.matchesFilter(AppNavigation.sessionHolder, alert))
                            {
                                AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertAddedFormat, buildAlertText(alert)));
                                AppNavigation.getToast().show();
                            }
                            if (AppNavigation.sessionHolder != null)
                            {
                                alertlistview.getAdapter().addIfMatches(AppNavigation.sessionHolder, alert);
                            }
                            alertlistview.applySort(null);
                        }
                    }

                });
                // The loop breaks right after removing the rule. Going on would step the iterator
                // of the vector just changed, which throws ConcurrentModificationException.
                session.getSettings().getPendingRules().remove(alertrule);
                break;
            }
            if (type == 3)
            {
                // Iterates a clone, so changes posted to the live active vector cannot disturb
                // this loop.
                for (final AlertRequest alertrequest : (Vector<AlertRequest>)session.getSettings().getActiveAlerts().clone())
                {
                    if (alertrule.priority == alertrequest.getAlertId())
                    {
                        String alertText = alertrequest.getExpression();
                        // The old alert's expression is passed on as the tag, so the replacement
                        // keeps the text buildAlertText prefers for complex conditions.
                        final AlertRequest alert = AlertHelper.toAlertObjectWithTag(AlertRecordMapper.fromRecord(mapobjectresponse.getData()), alertText);
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                Vector activeAlerts = session.getSettings().getActiveAlerts();
                                // The index is looked up when the runnable runs. If the old alert
                                // was removed in the meantime, nothing is replaced.
                                int j = activeAlerts.indexOf(alertrequest);
                                if (j >= 0)
                                {
                                    activeAlerts.set(j, alert);
                                }
                            }

                        });
                        if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity))
                        {
                            AbstractBaseApplication.mainHandler.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if (Alert.matchesFilter(AppNavigation.sessionHolder, alert))
                                    {
                                        AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertModifiedFormat, buildAlertText(alert)));
                                        AppNavigation.getToast().show();
                                    }
                                }

                            });
                        }
                        if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity))
                        {
                            AbstractBaseApplication.mainHandler.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                                    {
                                        AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                                        alertlistview.getAdapter().collapseAllGroups();
                                        if (AppNavigation.sessionHolder != null)
                                        {
                                            alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                                        }
                                    }
                                }

                            });
                        }
                        AbstractBaseApplication.mainHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                refreshActivities();
                                if (AppNavigation.getFullQuoteActivity() != null && AppNavigation.getFullQuoteActivity().getWorkspaceConfig().getSymbol().equals(Alert.getSymbol(alert)))
                                {
                                    AppNavigation.getToast().setText(AbstractBaseApplication.resources.getString(StringRes.alertModifiedFormat, buildAlertText(alert)));
                                    AppNavigation.getToast().show();
                                }
                            }

                        });
                        // Returns right after removing the rule, for the same reason as the break
                        // on the add path.
                        session.getSettings().getPendingRules().remove(alertrule);
                        return;
                    }
                }
            }
        }

    }

    /**
     * With a response, the selected template is parsed and applied to the open alert screen and
     * template panel, then saved as the default. With null, which handleError passes for code 83,
     * both screens are cleared and a null default is saved.
     */
    public void onTemplateSelected(final MapObjectResponse response)
    {
        final AlertManagerActivity manager = AppNavigation.getAlertManagerActivity();
        final AlertActivity alertActivity = AppNavigation.currentAlertActivity;
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (response != null)
                {
                    TemplateChangeEvent templatechangeevent = new TemplateChangeEvent(response.getRequestId(), response.getData());
                    if (alertActivity != null)
                    {
                        alertActivity.applyOtherCondition(templatechangeevent.getId(), templatechangeevent.getCondition());
                    }
                    if (manager != null)
                    {
                        ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).updateEntry(templatechangeevent.getId(), templatechangeevent.getCondition());
                    }
                    ClientInfo clientinfo = new ClientInfo(templatechangeevent.getId(), templatechangeevent.getCondition());
                    Log.d(AlertManager.class.getName(), "run: " + clientinfo.getTemplateInfo().getTemplateName());
                    com.veldefen.ui.alert.AlertHelper.saveDefaultTemplate(clientinfo, AppNavigation.getCurrentActivity());
                    return;
                }
                if (alertActivity != null)
                {
                    alertActivity.applyOtherCondition(null, null);
                }
                if (manager != null)
                {
                    ((TemplatePanelView)manager.getPages().get(Alert.AlertType.TEMPLATE)).updateEntry(null, null);
                }
                com.veldefen.ui.alert.AlertHelper.saveDefaultTemplate(null, AppNavigation.getCurrentActivity());
            }

        });
    }

    /**
     * Type 31 answers only refresh the chart screens on the main thread.
     */
    public final void onAlertRefreshPosted(MapObjectResponse mapobjectresponse)
    {
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                refreshActivities();
            }

        });
    }

    /**
     * Parses the alerts on the session executor, away from the thread that delivered the answer,
     * then hands the list to replaceAlerts. A null array returns with no change.
     */
    public final void refreshAlerts(final MapObject alerts[], final int requestId)
    {
        if (alerts == null)
        {
            return;
        }
        session.getExecutor().execute(new Runnable()
        {

            @Override
            public void run()
            {
                // The answer's alerts replace the active list. Entries that fail to parse, have a
                // negative id or have no condition are skipped.
                List list = new ArrayList();
                synchronized (list)
                {
                    for (MapObject mapobject : alerts)
                    {
                        AlertRequest alertrequest = AlertHelper.toAlertObject(AlertRecordMapper.fromRecord(mapobject));
                        if (alertrequest != null && alertrequest.getAlertId() >= 0 && alertrequest.getCondition() != null)
                        {
                            list.add(alertrequest);
                        }
                    }
                }
                replaceAlerts(list, requestId);
            }

        });
    }

    /**
     * requestId is the request that the list answers: an alert whose add went out after it (its priority, the add's
     * request id, is higher) may be missing from the list, whether or not its server id has come; it stays unless the
     * list holds its id.
     */
    public final void replaceAlerts(final List alerts, final int requestId)
    {
        // The list given as alerts is modified: active alerts that are kept get appended to it
        // before it becomes the new active list. Example: with requestId 50, a missing alert with
        // priority 52 is kept, while one with priority 48 is dropped.
        AbstractBaseApplication.mainHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                for (AlertRequest added : (Vector<AlertRequest>)session.getSettings().getActiveAlerts())
                {
                    // A fresh copy of alerts is searched for each active alert, so entries
                    // appended in earlier steps are included.
                    if (added.priority > requestId && AlertHelper.findAlertById(added.getAlertId(), new ArrayList(alerts)) == null)
                    {
                        alerts.add(added);
                    }
                }
                // The contents are replaced inside the same Vector, so holders of it see the new
                // list, and notifyChanged then reports the change.
                session.getSettings().getActiveAlerts().clear();
                session.getSettings().getActiveAlerts().addAll(alerts);
                session.getSettings().notifyChanged();
                if (AppNavigation.getQuoteList() != null)
                {
                    AppNavigation.getQuoteList().notifyListChanged();
                }
                if (AppNavigation.getCurrentActivity() != null && (AppNavigation.getCurrentActivity() instanceof AlertManagerActivity) && AppNavigation.alertManagerInstance != null)
                {
                    AlertListView alertlistview = (AlertListView)AppNavigation.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
                    alertlistview.applySort(null);
                    if (AppNavigation.sessionHolder != null)
                    {
                        alertlistview.getAdapter().applyFilter(AppNavigation.sessionHolder);
                    }
                }
                refreshActivities();
            }

        });
    }

    /**
     * Refreshes chart data on any open full quote screen and on the current activity if it is a
     * quote list or chart instrument screen. Each caller shown invokes it from a runnable on the
     * main thread.
     */
    public final void refreshActivities()
    {
        if (AppNavigation.getFullQuoteActivity() != null)
        {
            AppNavigation.getFullQuoteActivity().refreshChart();
        }
        if (AppNavigation.getCurrentActivity() instanceof AbstractQuoteListActivity)
        {
            ((AbstractQuoteListActivity)AppNavigation.getCurrentActivity()).refreshChartData();
        }
        if (AppNavigation.getCurrentActivity() instanceof AbstractChartInstrumentActivity)
        {
            ((AbstractChartInstrumentActivity)AppNavigation.getCurrentActivity()).refreshChartData();
        }
    }

    /**
     * -1 and -2 are the DialogInterface positive and negative button ids. The positive button
     * opens the purchase screen for the PREMIUM feature, and the negative one dismisses the
     * dialog. The dialog is built on the current activity, so this runs on the main thread.
     */
    public final void showPurchasePrompt()
    {
        ThemedAlertDialog themedalertdialog = new ThemedAlertDialog(AppNavigation.getCurrentActivity());
        themedalertdialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.promptTitle));
        themedalertdialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.promptMessage) + AbstractBaseApplication.resources.getString(StringRes.promptDetail));
        themedalertdialog.setButton(-1, AppNavigation.getCurrentActivity().getString(StringRes.upgradeButton), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int j)
            {
                Context context = (BaseActivity)AppNavigation.getCurrentActivity();
                Intent intent = new Intent().setClass(context, NewVeldefenPurchaseActivity.class);
                intent.putExtra("com.veldefen.purchase.items.feature", FeatureTypeEnum.PREMIUM.toString());
                context.startActivity(intent);
            }

        });
        themedalertdialog.setButton(-2, AppNavigation.getCurrentActivity().getString(StringRes.cancelButton), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialoginterface, int i)
            {
                dialoginterface.dismiss();
            }

        });
        themedalertdialog.show();
    }

    /**
     * Builds the toast text for an alert from its condition type. Complex conditions use the
     * stored expression if it is not empty, else formatted text. Trailing stops give the
     * instrument and a label. Other AlertCondition kinds give the instrument with the field name,
     * plus operator and price for price conditions. Any other condition type yields an empty
     * string.
     */
    public final String buildAlertText(AlertRequest alertrequest)
    {
        if (alertrequest.getCondition().getData() instanceof ComplexAlertCondition)
        {
            ComplexAlertCondition complexalertcondition = (ComplexAlertCondition)alertrequest.getCondition().getData();
            return alertrequest.getExpression() != null && alertrequest.getExpression().length() > 0 ? alertrequest.getExpression() : NumberFormatter.format(complexalertcondition, false, true);
        }
        // Checked before the generic AlertCondition branch because TrailingStopCondition is
        // assigned to an AlertCondition below; in the later branch it would get field-based text.
        if (alertrequest.getCondition().getData() instanceof TrailingStopCondition)
        {
            AlertCondition trailingstopcondition = (TrailingStopCondition)alertrequest.getCondition().getData();
            return AbstractBaseApplication.resources.getString(StringRes.alertInstrumentFormat, trailingstopcondition.getInstrument().getDisplayName(), AbstractBaseApplication.resources.getString(StringRes.trailingStopLabel));
        }
        AlertConditionBase alertcondition3 = alertrequest.getCondition().getData();
        String s = "";
        if (alertcondition3 instanceof AlertCondition)
        {
            AlertCondition alertcondition = (AlertCondition)alertcondition3;
            LabeledValue labeledvalue = alertcondition.getInstrument();
            ShortMapping shortmapping = AppEnvironment2.getInstance().getSession().getSettings();
            String s2 = "";
            // The loop does not break, so if several config entries share the field code, the last
            // one's name is used.
            for (IdLabel idlabel : (Collection<IdLabel>)session.getAppConfig().getFieldNames())
            {
                if (idlabel.getCode() == alertcondition.getField())
                {
                    String s1 = AlertHelper.getResourceString(shortmapping.mapReverse((short)idlabel.getCode()));
                    // An empty resource string falls back to the label from the app config.
                    if (s1.length() == 0)
                    {
                        s1 = idlabel.getLabel();
                    }
                    s2 = s1 + " ";
                }
            }

            if (alertcondition3 instanceof PriceCondition)
            {
                PriceCondition pricecondition = (PriceCondition)alertcondition3;
                // s2 ends with a space, so the field name, operator and price read, for example,
                // "Last >10.5" when the operator prints as > and the price as 10.5.
                s = "" + AbstractBaseApplication.resources.getString(StringRes.alertInstrumentFormat, labeledvalue.getDisplayName(), s2 + pricecondition.getOperator() + pricecondition.getPrice());
            } else
            {
                s = "" + AbstractBaseApplication.resources.getString(StringRes.alertInstrumentFormat, labeledvalue.getDisplayName(), s2);
            }
        }
        return s;
    }
}
