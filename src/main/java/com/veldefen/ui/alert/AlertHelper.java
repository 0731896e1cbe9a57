/*
 * Builds, sends and locally records price, complex and trendline alerts for a trading session, and
 * gives alert editors option lists and template storage. saveAlerts sends a trendline to
 * createTrendlineAlert and otherwise calls createAlert once per chosen instrument.
 * updateAlertInstruments splits the old and new instrument lists with the added, kept and removed
 * helpers, then deletes, creates or updates alerts in a group. Both creators encode the condition
 * into an AlertRecord with contacts, title and message text, send it as an update or a new
 * request, and report analytics. New alerts are appended to the session settings' alert and rule
 * lists, and the alert manager and quote list views are refreshed.
 */
package com.veldefen.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veldefen.alert.condition.AlertPriceSide;
import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.bridge.Alert;
import com.veldefen.datastorage.statistics.StatisticsAlertType;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.SAXException;

import unnamed.AlertConditionSimplifier;
import unnamed.AlertConditionBase;
import unnamed.AlertUpdateRequest;
import unnamed.FieldLookup;
import unnamed.AlertRequestBuilder;
import unnamed.AlertRule;
import unnamed.AlertRecord;
import unnamed.BaseTradingSession;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.UserAccount;
import unnamed.BandCondition;
import unnamed.IndicatorDefinition;
import unnamed.ConditionSerializer;
import unnamed.ConditionState;
import unnamed.AlertTemplateListParser;
import unnamed.FunctionEntry;
import unnamed.LabeledValue;
import unnamed.AlertCondition;
import unnamed.NumberFormatter;
import unnamed.AlertRequest;
import unnamed.PatternAlertCondition;
import unnamed.UserWorkspaceStore;
import unnamed.PriceCondition;
import unnamed.Item;
import unnamed.Quote2;
import unnamed.ClientInfo;
import unnamed.StudyAlert;
import unnamed.SeriesDefinition;
import unnamed.Operand;
import unnamed.SingleSelectionList;
import unnamed.StringIds2;
import unnamed.AlertMarketInfo;
import unnamed.AlertConditionRecord;
import unnamed.TradeRecord;
import unnamed.TrailingStopCondition;

public abstract class AlertHelper {
    /**
     * Records a newly sent alert locally. The int i is the value the callers got back from
     * Alert.sendRequest. It goes into both the new AlertRule's periodSeconds and the converted
     * AlertRequest's priority, so the rule and the alert entry carry the same number. The rule and
     * the alert are appended to the session settings in that order. The returned object is the one
     * now held in the alerts list, built from alertSettings.
     */
    public static AlertRequest addAlertToSettings(BaseTradingSession appContext2, Quote2 quoteSnapshot, AlertRequest order2, int i, AlertRecord alertSettings, boolean triggered) {
        AlertRule alertRule = new AlertRule();
        if (triggered) {
            alertRule.triggered = true;
        }
        alertRule.periodSeconds = i;
        appContext2.getSettings().getAlertRules().add(alertRule);
        AlertRequest alertObject = unnamed.AlertHelper.toAlertObject(alertSettings);
        alertObject.priority = i;
        appContext2.getSettings().getAlerts().add(alertObject);
        // The alert manager and the quote list are static UI references that may be null, or have
        // no list view or adapter, when those screens are not set up; each refresh is skipped in
        // that case.
        AlertManagerActivity alertManager = AppNavigation.alertManagerInstance;
        if (alertManager != null) {
            ((AlertListView) alertManager.getPages().get(Alert.AlertType.ACTIVE)).refresh();
        }
        appContext2.getSettings().incrementSymbolCount(quoteSnapshot.getBasicQuote().getFullKey());
        if (AppNavigation.getQuoteList() != null && AppNavigation.getQuoteList().getListView() != null && AppNavigation.getQuoteList().getListView().getAdapter() != null) {
            ((android.widget.BaseAdapter) AppNavigation.getQuoteList().getListView().getAdapter()).notifyDataSetChanged();
        }
        return alertObject;
    }

    /**
     * Builds the alert body text. With z set, as createAlert does for complex conditions, the body
     * starts with only the ${ALERT_CONTENT} token. Otherwise it lists instrument str, field str2
     * when non-null, threshold d when not NaN, and a ${CURRENT_VALUE} token, each on its own line
     * after a localized label. The ${...} tokens are left as literal text in the result.
     */
    public static String buildAlertMessage(String str, String str2, double d, String str3, boolean z) {
        StringBuilder stringBuilder = new StringBuilder();
        if (z) {
            stringBuilder.append("${ALERT_CONTENT}").append("\n");
        } else {
            stringBuilder.append(AbstractBaseApplication.resources.getString(StringIds2.instrumentLabel)).append(": ").append(str).append("\n");
            if (str2 != null) {
                stringBuilder.append(AbstractBaseApplication.resources.getString(StringIds2.fieldLabel)).append(": ").append(str2).append("\n");
            }
            // NaN means no single threshold: createAlert passes it for complex or non-price
            // conditions, so this line is left out for them.
            if (!Double.isNaN(d)) {
                stringBuilder.append(AbstractBaseApplication.resources.getString(StringIds2.valueLabel)).append(":").append(d).append("\n");
            }
            stringBuilder.append(AbstractBaseApplication.resources.getString(StringIds2.currentValueLabel)).append(": ").append("${CURRENT_VALUE}").append("\n");
        }
        // The date line is always present and always comes last before the note. It carries the
        // date pattern and the device's default time zone ID inside the token, for example
        // ${DATE;dd/MM/yyyy hh:mm:ss;Europe/Paris}.
        stringBuilder.append(AbstractBaseApplication.resources.getString(StringIds2.dateLabel)).append(": ").append("${DATE;dd/MM/yyyy hh:mm:ss;" + TimeZone.getDefault().getID() + "}");
        // A null or empty note adds nothing. Otherwise the note follows a newline and its label,
        // separated by a space rather than a colon.
        if (!(str3 == null || str3.equals(""))) {
            stringBuilder.append("\n").append(AbstractBaseApplication.resources.getString(StringIds2.noteLabel)).append(" ").append(str3);
        }
        return stringBuilder.toString();
    }

    /**
     * Maps each localized field label to its field id, in the formatter index order that the
     * LinkedHashMap keeps. The label comes from a string resource named "f" plus the id cast to
     * int, so id 5 looks up resource f5. If no such resource exists, getIdentifier returns 0 and
     * getString throws Resources.NotFoundException. Two ids with the same label leave one key that
     * holds the later id.
     */
    public static LinkedHashMap buildFieldNameMap() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        List fields = new ArrayList();
        for (Object field : AppEnvironment2.getInstance().getNetworkConfig().getFormatter().getIndex()) fields.add(field);
        Resources resources = AbstractBaseApplication.resources;
        for (int i = 0; i < fields.size(); i++) {
            linkedHashMap.put(resources.getString(resources.getIdentifier("f" + ((int) ((Item) fields.get(i)).getId()), "string", AbstractBaseApplication.appContext.getPackageName())), ((Item) fields.get(i)).getId());
        }
        return linkedHashMap;
    }

    /**
     * Returns the first alert in list whose condition is an AlertCondition with the same
     * instrument name as instrument3. A null list or no match gives null. Alerts with other
     * condition types are skipped, and only names are compared.
     */
    public static AlertRequest findAlertByInstrument(List list, LabeledValue instrument3) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            AlertRequest order2 = (AlertRequest) list.get(i);
            AlertConditionBase condition = order2.getCondition().getData();
            if (condition instanceof AlertCondition) {
                LabeledValue instrument = ((AlertCondition) condition).getInstrument();
                if (instrument3.getName().equals(instrument.getName())) {
                    return order2;
                }
            }
        }
        return null;
    }

    /**
     * Picks the price-side set by instrument type: types 0 and 8 get AlertPriceSide.bidAsk, type 4
     * gets lastOnly and any other type gets allSides. A null quote is treated as type 1 and so
     * also gets allSides. Each entry is the side's toString, in array order. The counter i is
     * shared by the two while branches, which is fine because only one of them runs.
     */
    public static String[] getPriceSideOptions(Quote2 quoteSnapshot) {
        int i = 0;
        int quoteType = quoteSnapshot == null ? 1 : quoteSnapshot.getBasicQuote().getInstrumentType();
        String[] strArr;
        if (quoteType == 0 || quoteType == 8) {
            AlertPriceSide[] alertPriceSideArr = AlertPriceSide.bidAsk;
            strArr = new String[alertPriceSideArr.length];
            for (int i2 = 0; i2 < alertPriceSideArr.length; i2++) {
                strArr[i2] = alertPriceSideArr[i2].toString();
            }
        } else if (quoteType == 4) {
            AlertPriceSide[] alertPriceSideArr2 = AlertPriceSide.lastOnly;
            strArr = new String[alertPriceSideArr2.length];
            while (i < alertPriceSideArr2.length) {
                strArr[i] = alertPriceSideArr2[i].toString();
                i++;
            }
        } else {
            AlertPriceSide[] alertPriceSideArr3 = AlertPriceSide.allSides;
            strArr = new String[alertPriceSideArr3.length];
            while (i < alertPriceSideArr3.length) {
                strArr[i] = alertPriceSideArr3[i].toString();
                i++;
            }
        }
        return strArr;
    }

    /**
     * Reads the alert template list from the user's workspace store. The context must be an
     * Activity whose application is an AbstractBaseApplication with a current session, or the
     * casts throw. Try-with-resources closes the stream. An IOException or SAXException, including
     * one from opening or closing the stream, leaves null as the result.
     */
    public static SingleSelectionList loadAlertTemplate(Context context) {
        UserAccount chartInfo = ((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession().getSettings();
        UserWorkspaceStore prefsHelper = new UserWorkspaceStore(context, chartInfo);
        SingleSelectionList parse = null;
        try (InputStream openAlertTemplates = prefsHelper.openAlertTemplates()) {
            parse = new AlertTemplateListParser().parse(openAlertTemplates);
        } catch (IOException | SAXException e) {
            // unreadable templates: null is returned
        }
        return parse;
    }

    /**
     * Starts from 10 and returns it for a null quote or for instrument types 0 and 8. For other
     * types the result is 6, unless the quote has a source whose label for 6 is "N/A" while its
     * label for 10 is not; that case keeps 10. Example: type 4 with labels 6 -> "N/A" and 10 ->
     * "1.25" gives 10, while the same quote with no source gives 6.
     */
    public static Short getDefaultPrecision(Quote2 quoteSnapshot) {
        Short s = (short) 10;
        if (quoteSnapshot != null && quoteSnapshot.getBasicQuote().getInstrumentType() != 8 && quoteSnapshot.getBasicQuote().getInstrumentType() != 0) {
            if (quoteSnapshot.getSource() != null && quoteSnapshot.getSource().labelOf((short) 6).equals("N/A") && !quoteSnapshot.getSource().labelOf((short) 10).equals("N/A")) {
                return s;
            }
            return (short) 6;
        }
        return s;
    }

    /**
     * Joins the addresses of EMAIL_ADDRESS contacts with ";" and no trailing separator; other
     * contacts are ignored. Example: contacts email alpha, device d1 and email beta give
     * "alpha;beta". No email contacts give "". The list must be non-null and hold only
     * AlertContact items.
     */
    public static String joinContactEmails(List list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (((AlertContact) list.get(i)).getContactField() == ContactFields.EMAIL_ADDRESS) {
                str = str + ((AlertContact) list.get(i)).getEmail() + ";";
            }
        }
        return !"".equals(str) ? str.substring(0, str.length() - 1) : "";
    }

    /**
     * Splits on each single space, so "a  b" gives "a", "", "b". String.split drops trailing empty
     * pieces, and a null str throws.
     */
    public static List splitToList(String str) {
        List arrayList = new ArrayList();
        String[] split = str.split(" ");
        for (String add : split) {
            arrayList.add(add);
        }
        return arrayList;
    }

    /**
     * Returns the entries of the new list that the old list, arrayList, lacks, in the new list's
     * order, testing membership with equals. Every returned entry is cast to Quote2, so both lists
     * are expected to hold quotes. Example: old [A, B] and new [B, C] give [C].
     */
    public static ArrayList getAddedItems(ArrayList arrayList, List list) {
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (!arrayList.contains(list.get(i))) {
                arrayList2.add((Quote2) list.get(i));
            }
        }
        return arrayList2;
    }

    /**
     * Entries present in both lists, in the new list's order. Example: old [A, B] and new [B, C]
     * give [B].
     */
    public static ArrayList getKeptItems(ArrayList arrayList, List list) {
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (arrayList.contains(list.get(i))) {
                arrayList2.add((Quote2) list.get(i));
            }
        }
        return arrayList2;
    }

    /**
     * Old entries that are missing from the new list, in old order. Example: old [A, B] and new
     * [B, C] give [A]. Together the three helpers split the union into removed, added and kept for
     * updateAlertInstruments.
     */
    public static ArrayList getRemovedItems(ArrayList arrayList, List list) {
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            if (!list.contains(arrayList.get(i))) {
                arrayList2.add((Quote2) arrayList.get(i));
            }
        }
        return arrayList2;
    }

    /**
     * Finds an offset type by its display string and returns its value. A null or unmatched str
     * returns 0.
     */
    public static int getOffsetTypeValue(String str) {
        for (OffsetType offsetType : OffsetType.allTypes) {
            if (offsetType.toString().equals(str)) {
                return offsetType.getValue();
            }
        }
        return 0;
    }

    /**
     * Display strings of the given offset types, in array order; getOffsetTypeValue maps such a
     * string back to a value.
     */
    public static List offsetTypesToStrings(OffsetType[] offsetTypeArr) {
        List arrayList = new ArrayList();
        for (int i = 0; i < offsetTypeArr.length; i++) {
            arrayList.add(offsetTypeArr[i].toString());
        }
        return arrayList;
    }

    /**
     * Uses the same scheme as joinContactEmails, but for DEVICE contacts: it takes each device id
     * and separates them with commas. Example: devices d1 and d2 give "d1,d2".
     */
    public static String joinDeviceIds(List list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (((AlertContact) list.get(i)).getContactField() == ContactFields.DEVICE) {
                str = str + ((AlertContact) list.get(i)).getDevice().getDeviceId() + ",";
            }
        }
        return !"".equals(str) ? str.substring(0, str.length() - 1) : "";
    }

    /**
     * Maps each field id to its name through FieldLookup. Each long is narrowed to int first, so
     * an id outside the int range wraps before the lookup.
     */
    public static String[] idsToStrings(long[] jArr) {
        String[] strArr = new String[jArr.length];
        for (int i = 0; i < jArr.length; i++) {
            strArr[i] = FieldLookup.getFieldName((int) jArr[i]);
        }
        return strArr;
    }

    /**
     * Entry point for saving from the editor. An order that isTrendlineAlert accepts goes to
     * createTrendlineAlert with tradeRecord, and that result is returned. Every other case uses
     * tradeRecord2, creates or updates one alert per instrument in conditionState with z passed
     * on, and returns order2 itself.
     */
    public static AlertRequest saveAlerts(BaseTradingSession appContext2, AlertRequest order2, Quote2 quoteSnapshot, ConditionState conditionState, ConditionView.ConditionData conditionData, TradeRecord tradeRecord, TradeRecord tradeRecord2, boolean z, String str) {
        if (isTrendlineAlert(order2)) {
            return createTrendlineAlert(appContext2, quoteSnapshot, order2, conditionData, tradeRecord, z);
        }
        List instruments = conditionState.getInstruments();
        String groupName = tradeRecord2.getSymbol();
        int groupId;
        // One instrument means no group: name "" and id 0. With more instruments, the mask keeps
        // the low 28 bits of the clock, so the id is a non-negative int no larger than 268435455,
        // and the tradeRecord2 symbol becomes the group name.
        if (instruments.size() > 1) {
            // alerts created for several instruments at once share a clock-based group id
            groupId = (int) (System.currentTimeMillis() & 0xfffffffL);
        } else {
            groupName = "";
            groupId = 0;
        }
        // Each instrument gets a new LabeledValue of currency, symbol name and display name. When
        // there are several instruments, createAlert sets it on the shared condition items.
        for (int i = 0; i < instruments.size(); i++) {
            Quote2 quoteSnapshot2 = (Quote2) instruments.get(i);
            LabeledValue instrument3 = new LabeledValue(quoteSnapshot2.getCurrency(), quoteSnapshot2.getSymbolName(), quoteSnapshot2.getBasicQuote().getDisplayName());
            createAlert(appContext2, quoteSnapshot2, order2, conditionState, tradeRecord2, instrument3, groupId, groupName, z, str);
        }
        return order2;
    }

    /**
     * Saves an edited alert group again. list holds the group's existing alerts and may be null,
     * arrayList holds the instruments before editing, and conditionState holds the instruments now
     * chosen. When both instrument sets match in size and membership, each alert is updated in
     * place. Otherwise the sets are split into removed, added and kept instruments.
     */
    public static void updateAlertInstruments(BaseTradingSession appContext2, List list, ArrayList arrayList, ConditionState conditionState, TradeRecord tradeRecord, boolean z, String str) {
        // With equal sets, each instrument's alert is matched by name through
        // findAlertByInstrument. The group id, however, is read from list at the same index i, so
        // list needs at least as many entries as there are instruments.
        if (arrayList.size() == conditionState.getInstruments().size() && arrayList.containsAll(conditionState.getInstruments())) {
            List instruments = conditionState.getInstruments();
            String symbol = tradeRecord.getSymbol();
            for (int i = 0; i < instruments.size(); i++) {
                Quote2 quoteSnapshot = (Quote2) instruments.get(i);
                LabeledValue instrument3 = new LabeledValue(quoteSnapshot.getCurrency(), quoteSnapshot.getSymbolName(), quoteSnapshot.getBasicQuote().getDisplayName());
                createAlert(appContext2, quoteSnapshot, findAlertByInstrument(list, instrument3), conditionState, tradeRecord, instrument3, ((AlertRequest) list.get(i)).getGroupId(), symbol, true, str);
            }
        } else {
            List instruments2 = conditionState.getInstruments();
            ArrayList removedItems = getRemovedItems(arrayList, instruments2);
            ArrayList addedItems = getAddedItems(arrayList, instruments2);
            ArrayList keptItems = getKeptItems(arrayList, instruments2);
            // With no existing alerts, everything is created new. A group forms only when the edit
            // goes from one instrument to several, using the same clock-derived id as saveAlerts;
            // otherwise the group name is "" and the id is 0.
            if (list == null) {
                String groupName;
                int groupId;
                if (arrayList.size() == 1 && conditionState.getInstruments().size() > 1) {
                    groupName = tradeRecord.getSymbol();
                    groupId = (int) (System.currentTimeMillis() & 0xfffffffL);
                } else {
                    groupName = "";
                    groupId = 0;
                }
                for (int i = 0; i < instruments2.size(); i++) {
                    Quote2 quoteSnapshot2 = (Quote2) instruments2.get(i);
                    LabeledValue instrument32 = new LabeledValue(quoteSnapshot2.getCurrency(), quoteSnapshot2.getSymbolName(), quoteSnapshot2.getBasicQuote().getDisplayName());
                    createAlert(appContext2, quoteSnapshot2, null, conditionState, tradeRecord, instrument32, groupId, groupName, false, str);
                }
                return;
            }
            // Deletion pass: walks the live settings alert list and deletes, one id at a time,
            // each alert in the first existing alert's group whose instrument name equals the
            // currency of a removed quote.
            Vector alerts = appContext2.getSettings().getAlerts();
            int groupId = ((AlertRequest) list.get(0)).getGroupId();
            for (int i = 0; i < alerts.size(); i++) {
                AlertRequest order2 = (AlertRequest) alerts.get(i);
                if (order2.getGroupId() == groupId) {
                    AlertConditionBase condition = order2.getCondition().getData();
                    if (condition instanceof AlertCondition) {
                        LabeledValue instrument = ((AlertCondition) condition).getInstrument();
                        for (int i3 = 0; i3 < removedItems.size(); i3++) {
                            if (((Quote2) removedItems.get(i3)).getCurrency().equals(instrument.getName())) {
                                Alert.deleteAlerts(new int[]{order2.getAlertId()}, (byte) 1, true);
                            }
                        }
                    }
                }
            }
            // Added and kept alerts keep the existing group name and id. If the edit turned one
            // instrument into several, they move instead to a new clock-derived id, with the trade
            // record's symbol as the group name.
            String groupName = ((AlertRequest) list.get(0)).getGroupName();
            int newGroupId = ((AlertRequest) list.get(0)).getGroupId();
            if (arrayList.size() == 1 && conditionState.getInstruments().size() > 1) {
                groupName = tradeRecord.getSymbol();
                newGroupId = (int) (System.currentTimeMillis() & 0xfffffffL);
            }
            // Added instruments are created as new alerts with z false. findAlertByInstrument
            // passes a matching alert from list when one exists, otherwise null.
            for (int i4 = 0; i4 < addedItems.size(); i4++) {
                Quote2 quoteSnapshot3 = (Quote2) addedItems.get(i4);
                LabeledValue instrument33 = new LabeledValue(quoteSnapshot3.getCurrency(), quoteSnapshot3.getSymbolName(), quoteSnapshot3.getBasicQuote().getDisplayName());
                createAlert(appContext2, quoteSnapshot3, findAlertByInstrument(list, instrument33), conditionState, tradeRecord, instrument33, newGroupId, groupName, false, str);
            }
            // Kept pass: the alert vector is read again by index, so alerts appended by the
            // creation pass above are visited too. Each alert still in the original group whose
            // instrument matches a kept quote is updated in place with z true. It gets the group
            // id and name chosen above and keeps its own instrument value.
            for (int i4 = 0; i4 < alerts.size(); i4++) {
                AlertRequest order22 = (AlertRequest) alerts.get(i4);
                if (order22.getGroupId() == ((AlertRequest) list.get(0)).getGroupId()) {
                    AlertConditionBase condition2 = order22.getCondition().getData();
                    if (condition2 instanceof AlertCondition) {
                        LabeledValue instrument2 = ((AlertCondition) condition2).getInstrument();
                        for (int i5 = 0; i5 < keptItems.size(); i5++) {
                            if (((Quote2) keptItems.get(i5)).getCurrency().equals(instrument2.getName())) {
                                createAlert(appContext2, (Quote2) keptItems.get(i5), order22, conditionState, tradeRecord, instrument2, newGroupId, groupName, true, str);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null order is not a trendline. A StudyAlert counts when its parent is a
     * TrailingStopCondition.
     */
    public static boolean isTrendlineAlert(AlertRequest order2) {
        if (order2 == null) {
            return false;
        }
        AlertConditionBase condition = order2.getCondition().getData();
        if (condition instanceof TrailingStopCondition) {
            return true;
        }
        return (condition instanceof StudyAlert) && (((StudyAlert) condition).getParent() instanceof TrailingStopCondition);
    }

    /**
     * True only for the entering, exiting, inside and outside channel operators. Null returns
     * false without parsing.
     */
    public static boolean isChannelOperator(String str) {
        if (str == null) {
            return false;
        }
        RelationalOperator fromValue = RelationalOperator.fromValue(str);
        return fromValue == RelationalOperator.ENTERING_CHANNEL || fromValue == RelationalOperator.EXITING_CHANNEL || fromValue == RelationalOperator.INSIDE_CHANNEL || fromValue == RelationalOperator.OUTSIDE_CHANNEL;
    }

    /**
     * A null parameter saves an empty ClientInfo. The saved list holds only this one
     * entry, and failures are only logged.
     */
    public static void saveDefaultTemplate(ClientInfo saveTemplateParams, Activity activity) {
        SingleSelectionList singleSelectionList = new SingleSelectionList();
        if (saveTemplateParams == null) {
            saveTemplateParams = new ClientInfo();
        } else {
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: " + saveTemplateParams.getTemplateInfo().getTemplateName());
        }
        singleSelectionList.selectExclusive(saveTemplateParams);
        try {
            // The session and settings are read inside the try, so a failed cast or a missing
            // session is caught and logged like a save failure.
            BaseTradingSession session = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession();
            UserWorkspaceStore prefsHelper = new UserWorkspaceStore(activity, session.getSettings());
            prefsHelper.saveAlertTemplates(singleSelectionList);
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: SAVE");
        } catch (IllegalArgumentException e2) {
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: " + e2.getMessage());
        } catch (IllegalStateException e3) {
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: " + e3.getMessage());
        } catch (IOException e4) {
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: " + e4.getMessage());
        } catch (Exception e5) {
            Log.d(AlertHelper.class.getName(), "saveAlertDefaultTemplate: " + e5.getMessage());
        }
    }

    /**
     * Sends one "alert" analytics event that describes an alert. The quote must be non-null.
     * complexAlertCondition may be null only for TRENDLINE, which writes fixed values for group,
     * script and counts instead of reading it.
     */
    public static void reportAlertStatistics(Quote2 quoteSnapshot, StatisticsAlertType statisticsAlertType, AlertRecord alertSettings, ComplexAlertCondition complexAlertCondition) {
        HashMap hashMap = new HashMap();
        hashMap.put("instrument", quoteSnapshot.getCurrency() + "|" + quoteSnapshot.getSymbolName());
        hashMap.put("instrument_name", quoteSnapshot.getBasicQuote().getDisplayName());
        hashMap.put("alert_type", statisticsAlertType.getValue());
        if (statisticsAlertType == StatisticsAlertType.TRENDLINE) {
            hashMap.put("group_id", "0");
            hashMap.put("script_id", "0");
            hashMap.put("studies", "0");
            hashMap.put("functions", "0");
            hashMap.put("patterns", "0");
            hashMap.put("condition_count", "1");
            hashMap.put("default_timescale", "0");
        } else {
            // createAlert stores the group id in the record's flags, so this reports the group id,
            // or 0 for an ungrouped alert.
            hashMap.put("group_id", Integer.toString(alertSettings.getFlags()));
            hashMap.put("script_id", complexAlertCondition.getTemplateName() != null ? complexAlertCondition.getTemplateName() : "0");
            List<IndicatorDefinition> conditions = complexAlertCondition.getConditions();
            int studies = 0;
            int functions = 0;
            int patterns = 0;
            for (int i = 0; i < conditions.size(); i++) {
                // A part that is not a PatternAlertCondition is cast to ComplexConditionPart.
                // Studies and functions are counted per side, including a composite right side's
                // upper and lower bounds. Example: left StudyAlert, right composite with
                // upper FunctionEntry and lower StudyAlert gives studies 2, functions 1.
                IndicatorDefinition conditionPart = conditions.get(i);
                if (conditionPart instanceof PatternAlertCondition) {
                    patterns++;
                } else {
                    ComplexConditionPart complexConditionPart = (ComplexConditionPart) conditionPart;
                    Operand leftSide = complexConditionPart.getLeftSide();
                    Operand rightSide = complexConditionPart.getRightSide();
                    if (leftSide instanceof StudyAlert) {
                        studies++;
                    }
                    if (leftSide instanceof FunctionEntry) {
                        functions++;
                    }
                    if (rightSide instanceof StudyAlert) {
                        studies++;
                    }
                    if (rightSide instanceof FunctionEntry) {
                        functions++;
                    }
                    if (rightSide instanceof BandCondition) {
                        BandCondition compositeSide = (BandCondition) rightSide;
                        Operand upper = compositeSide.getUpper();
                        Operand lower = compositeSide.getLower();
                        if (upper instanceof StudyAlert) {
                            studies++;
                        }
                        if (upper instanceof FunctionEntry) {
                            functions++;
                        }
                        if (lower instanceof StudyAlert) {
                            studies++;
                        }
                        if (lower instanceof FunctionEntry) {
                            functions++;
                        }
                    }
                }
            }
            hashMap.put("studies", Integer.toString(studies));
            hashMap.put("functions", Integer.toString(functions));
            hashMap.put("patterns", Integer.toString(patterns));
            hashMap.put("condition_count", Integer.toString(conditions.size()));
            hashMap.put("default_timescale", Long.toString(complexAlertCondition.getTimeScale()));
        }
        // The retry count that execution_type reads holds the trade record's precision, set by
        // both creators; createAlert also turns that same number into an ExecutionType.
        hashMap.put("recurrency", Integer.toString(alertSettings.getAlertType()));
        hashMap.put("execution_type", Integer.toString(alertSettings.getRetryCount()));
        hashMap.put("instr_type", AlertMarketInfo.getInstrumentType(quoteSnapshot));
        hashMap.put("market", AlertMarketInfo.getMarket(quoteSnapshot));
        AbstractBaseApplication.sendAnalyticsEvent("alert", hashMap);
    }

    /**
     * Builds and sends one alert for instrument3 from the editor's condition state. The condition
     * text is split on spaces into operators, which go with the condition items, instrument3 and
     * the timescale into a ComplexAlertCondition. That condition is then simplified for the
     * execution type. i and str are the group id and group name, z picks update (true) or create
     * (false), and str2 is the template name.
     */
    public static void createAlert(BaseTradingSession appContext2, Quote2 quoteSnapshot, AlertRequest order2, ConditionState conditionState, TradeRecord tradeRecord, LabeledValue instrument3, int i, String str, boolean z, String str2) {
        List<String> operators = new ArrayList<>();
        String[] split = conditionState.getConditionText().split(" ");
        for (int i2 = 0; i2 < split.length; i2++) {
            operators.add(split[i2]);
        }
        List conditionParts = conditionState.getConditionItems();
        String symbol = tradeRecord.getSymbol();
        List instruments = conditionState.getInstruments();
        boolean isComplex = true;
        // With several instruments, the same condition item objects are reused for every call.
        // Each call therefore sets them to its own instrument before building. With one
        // instrument, the items keep the instrument they already had.
        if (instruments.size() > 1) {
            for (int i2 = 0; i2 < conditionParts.size(); i2++) {
                ((IndicatorDefinition) conditionParts.get(i2)).setInstrument(instrument3);
            }
        }
        String fieldName = null;
        // drop chart fields that do not apply to the instrument's quote type
        for (int i2 = 0; i2 < conditionParts.size(); i2++) {
            IndicatorDefinition conditionPart = (IndicatorDefinition) conditionParts.get(i2);
            String chartField = conditionPart.getChartField();
            // Type 0 instruments lose a "B" chart field and all other types lose an "L" one,
            // ignoring case. A literal "null" string is cleared for every type. Example: a type 4
            // item with "l" is cleared, while the same item on type 0 keeps it. The checks use the
            // value read before any clearing.
            if (quoteSnapshot.getBasicQuote().getInstrumentType() == 0) {
                if ("B".equalsIgnoreCase(chartField)) {
                    conditionPart.setChartField(null);
                }
            } else if ("L".equalsIgnoreCase(chartField)) {
                conditionPart.setChartField(null);
            }
            if ("null".equalsIgnoreCase(chartField)) {
                conditionPart.setChartField(null);
            }
        }
        long timestamp = tradeRecord.getTimestamp();
        long timeScale = conditionState.getTimescale();
        ComplexAlertCondition complexAlertCondition = new ComplexAlertCondition(conditionParts, operators, instrument3, timeScale);
        complexAlertCondition.setTemplateName(str2);
        complexAlertCondition.setExecutionTimescale(timestamp);
        if (tradeRecord.isEnabled()) {
            complexAlertCondition.setTitle(symbol);
        }
        // For a multi-instrument save, and for an edit whose title is not custom (the editor's title
        // is the stored one), symbol becomes the formatted condition text. That text is then used
        // for the title, setLastError and the local expression.
        if (instruments.size() > 1 || (z && !tradeRecord.isEnabled())) {
            symbol = NumberFormatter.format(complexAlertCondition, false, true);
        }
        // The trade record's precision is read here as an ExecutionType value, and it is stored
        // again below as the record's retry count.
        int precision = tradeRecord.getPrecision();
        AlertCondition simplifyCondition = AlertConditionSimplifier.simplifyCondition(complexAlertCondition, ExecutionType.fromValue(precision));
        AlertConditionRecord timedRecord2 = new AlertConditionRecord();
        timedRecord2.setData(simplifyCondition);
        int conditionVersion = simplifyCondition.getConditionVersion();
        // A condition version of 0 marks the simplified condition as simple. Any other version
        // keeps isComplex true, and the version is also stored as the record's state.
        if (conditionVersion == 0) {
            isComplex = false;
        }
        String encodeAlertRecord = ConditionSerializer.encodeAlertRecord(timedRecord2, false);
        double price;
        // Only a simple PriceCondition gets a field label (resource "f" plus its field, such as
        // f5) and a price for the message. A simple non-price condition passes a null field and
        // NaN, so its message keeps the instrument, current-value and date lines. A complex one
        // gets the content token instead.
        if (!isComplex && simplifyCondition instanceof PriceCondition) {
            String resourceName = "f" + simplifyCondition.getField();
            Resources resources = AbstractBaseApplication.resources;
            fieldName = resources.getString(resources.getIdentifier(resourceName, "string", AbstractBaseApplication.appContext.getPackageName()));
            price = ((PriceCondition) simplifyCondition).getPrice();
            AppEnvironment2.getInstance().getNetworkConfig().getFormatter().getPattern();
        } else {
            price = Double.NaN;
        }
        String joinContactEmails = joinContactEmails(tradeRecord.getItems());
        // Complex alerts use the ${ALERT_TITLE} token, padded with spaces, as the title. Simple
        // ones use symbol, which may already be the formatted condition text.
        String title = isComplex ? " ${ALERT_TITLE} " : symbol;
        String buildAlertMessage = buildAlertMessage(instrument3.getDisplayName(), fieldName, price, tradeRecord.getName(), isComplex);
        String joinDeviceIds = joinDeviceIds(tradeRecord.getItems());
        int userId = appContext2.getAppConfig().getContext().getFeed().getLowerBound();
        int lotDigits = tradeRecord.getLotDigits();
        // The record is built from the encoded condition, lotDigits, userId, the joined emails,
        // the title and the message; the other string arguments are empty.
        AlertRecord alertSettings = new AlertRecord(encodeAlertRecord, lotDigits, userId, "", "", "", joinContactEmails, "no-reply@mailer.example", title, buildAlertMessage, "");
        alertSettings.setRetryCount(precision);
        // The group id goes into flags, where reportAlertStatistics reads it back as group_id.
        alertSettings.setFlags(i);
        alertSettings.setLastError(symbol);
        if (str != null && str.length() > 255) {
            str.substring(0, 251);
        }
        alertSettings.setNote("");
        alertSettings.setReference(joinDeviceIds);
        alertSettings.setState(conditionVersion);
        // For an enabled record, the local alert with order2's id gets symbol as its expression.
        // With a null order2 the id is -1, which matches only a local alert whose id is -1.
        if (tradeRecord.isEnabled()) {
            int alertId = order2 != null ? order2.getAlertId() : -1;
            Vector alerts = appContext2.getSettings().getAlerts();
            for (int i4 = 0; i4 < alerts.size(); i4++) {
                AlertRequest order22 = (AlertRequest) alerts.get(i4);
                if (alertId == order22.getAlertId()) {
                    ((AlertRequest) appContext2.getSettings().getAlerts().get(appContext2.getSettings().getAlerts().indexOf(order22))).setExpression(symbol);
                }
            }
        }
        // An update sends AlertUpdateRequest and leaves the local alert list alone. A new alert is sent
        // with the user key, and the returned int is stored by addAlertToSettings.
        if (z) {
            alertSettings.setAlertId(order2 != null ? order2.getAlertId() : -1);
            Alert.sendRequest(new AlertUpdateRequest(alertSettings), appContext2.getClientFactory());
        } else {
            addAlertToSettings(appContext2, quoteSnapshot, order2, Alert.sendRequest(new AlertRequestBuilder(appContext2.getSettings().getUserKey(), alertSettings), appContext2.getClientFactory()), alertSettings, false);
        }
        // Statistics follow the send in both branches. Every simple condition is reported as
        // PRICE, even when it is not a PriceCondition.
        StatisticsAlertType statisticsAlertType = isComplex ? StatisticsAlertType.COMPLEX : StatisticsAlertType.PRICE;
        reportAlertStatistics(quoteSnapshot, statisticsAlertType, alertSettings, complexAlertCondition);
    }

    /**
     * Builds and sends a trendline alert from the chart's condition data. The quote's full key
     * must split on "|" into at least two parts, which become the first two LabeledValue
     * arguments, with the display name as the third. order2 must be non-null when z is true,
     * because its id is read directly. The result is order2 for an update, or the newly recorded
     * alert otherwise.
     */
    public static AlertRequest createTrendlineAlert(BaseTradingSession appContext2, Quote2 quoteSnapshot, AlertRequest order2, ConditionView.ConditionData conditionData, TradeRecord tradeRecord, boolean z) {
        String[] split = quoteSnapshot.getBasicQuote().getFullKey().split("\\|");
        String str = new String(split[0]);
        String str2 = new String(split[1]);
        String n = quoteSnapshot.getBasicQuote().getDisplayName();
        LabeledValue instrument3 = new LabeledValue(str, str2, n);
        TrailingStopCondition alert = conditionData.getAlert();
        alert.setInstrument(instrument3);
        alert.setConditionText(conditionData.getTimescaleLabel());
        // The trendline is first set to direction -1, amount 0 and "+", so when the data's offset
        // is disabled those values are sent rather than whatever the object held before. When it
        // is enabled, the data's direction, amount (narrowed to float) and operator replace them.
        alert.set(-1, 0.0f, "+");
        if (conditionData.isEnabled()) {
            alert.set(conditionData.getDirection(), (float) conditionData.getAmount(), conditionData.getOperator());
        }
        AlertConditionRecord timedRecord2 = new AlertConditionRecord();
        boolean z2 = false;
        Integer outputId = conditionData.getOutputId();
        // With an output id, the trendline is wrapped in a StudyAlert. The alert state then
        // becomes 5 and the message field shows the signal instead of the note.
        if (outputId != null) {
            SeriesDefinition series = conditionData.getSeries();
            AlertCondition seriesCondition = new StudyAlert(alert, alert.getConditionCode(), outputId.intValue(), 0, 0, null, 0.0d, series);
            seriesCondition.setInstrument(instrument3);
            timedRecord2.setData(seriesCondition);
            z2 = true;
        } else {
            timedRecord2.setData(alert);
        }
        String encodeAlertRecord = ConditionSerializer.encodeAlertRecord(timedRecord2, false);
        String joinContactEmails = joinContactEmails(tradeRecord.getItems());
        // The message is never built in complex form here. The field slot gets the signal or the
        // note, depending on the output-id branch, the value slot gets the data's value, and the
        // series name fills the note slot.
        String buildAlertMessage = buildAlertMessage(n, z2 ? conditionData.getSignal() : conditionData.getNote(), conditionData.getValue(), conditionData.getSeriesName(), false);
        // The title is the ${INSTRUMENT} token followed by the localized trendline title.
        String str3 = "${INSTRUMENT} " + AbstractBaseApplication.resources.getString(StringIds2.trendlineAlertTitle);
        String joinDeviceIds = joinDeviceIds(tradeRecord.getItems());
        int userId = appContext2.getAppConfig().getContext().getFeed().getLowerBound();
        int lotDigits = tradeRecord.getLotDigits();
        int precision = tradeRecord.getPrecision();
        // Unlike createAlert, this does not set flags, last error or an expression on the record
        // or the local alert.
        AlertRecord alertSettings = new AlertRecord(encodeAlertRecord, lotDigits, userId, "", "", "", joinContactEmails, "no-reply@mailer.example", str3, buildAlertMessage, "");
        alertSettings.setRetryCount(precision);
        alertSettings.setNote("");
        alertSettings.setReference(joinDeviceIds);
        alertSettings.setState(z2 ? 5 : 0);
        // Statistics are reported before the request is sent, with a null complex condition, which
        // the TRENDLINE branch of reportAlertStatistics never reads.
        reportAlertStatistics(quoteSnapshot, StatisticsAlertType.TRENDLINE, alertSettings, null);
        if (z) {
            alertSettings.setAlertId(order2.getAlertId());
            Alert.sendRequest(new AlertUpdateRequest(alertSettings), appContext2.getClientFactory());
            return order2;
        }
        return addAlertToSettings(appContext2, quoteSnapshot, order2, Alert.sendRequest(new AlertRequestBuilder(appContext2.getSettings().getUserKey(), alertSettings), appContext2.getClientFactory()), alertSettings, false);
    }
}
