/*
 * Builds and drives the editor for one alert inside a host view. For ACTIVE alerts the constructor
 * inflates the edit layout and wires condition rows, contact rows and buttons; for TRIGGERED ones
 * it shows the alert's details as HTML in a web view. State is shared through public fields:
 * conditionViews and contactViews hold the rows, currentAlert and activeAlert hold the alert being
 * edited, and the callback's open-orders list holds all alerts. saveAlerts sends one request per
 * non-duplicate condition row and then updates the open orders and any alert list that is shown.
 * initViews must run before setupListeners, loadExistingAlert and populateSummary, because those
 * read the views it looks up.
 */
package com.veldefen.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.bridge.Alert;
import com.veldefen.core.alerts.component.Sign;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.datastorage.notifications.AdditionalInfos;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.quotelist.AbstractQuoteListActivity;
import com.veldefen.ui.tutorials.VideoEnabledWebView;
import com.veldefen.ui.tutorials.VideoWebChromeClient;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import veldefen.alerts.map.Fields;

import unnamed.AlertConditionBase;
import unnamed.AlertExpandableAdapter;
import unnamed.AlertRecordMapper;
import unnamed.AlertReader;
import unnamed.AlertRequest;
import unnamed.AlertRule;
import unnamed.AlertSettings;
import unnamed.BaseTradingSession;
import unnamed.AppEnvironment2;
import unnamed.ChartKey;
import unnamed.ConditionSerializer;
import unnamed.ShortMapping;
import unnamed.StudyAlert;
import unnamed.FilteredSignal;
import unnamed.IdLabel;
import unnamed.LabeledValue;
import unnamed.AlertCondition;
import unnamed.LayoutIds2;
import unnamed.LoadingDialog;
import unnamed.LocaleFieldTable;
import unnamed.AlertRequest;
import unnamed.Placeholders;
import unnamed.UserWorkspaceStore;
import unnamed.PriceCondition;
import unnamed.DateFormatter;
import unnamed.QuoteFieldFormatting;
import unnamed.PushDeviceManager;
import unnamed.PreferenceStore;
import unnamed.PushSettings;
import unnamed.Quote2;
import unnamed.StringIds2;
import unnamed.StringUtils;
import unnamed.AlertHelper;
import unnamed.ThemeManager;
import unnamed.ThemedAlertDialog;
import unnamed.AlertConditionRecord;
import unnamed.TrailingStopCondition;
import unnamed.UserAccount;
import unnamed.ValueGroup;
import unnamed.ViewIds;

public class AlertEditor {
	public Context		    	context;
	public TextView				valueView;
	public ViewGroup			parentView; 
	public LinearLayout			infoContainer;
	public ScrollView			scrollContainer;
	public LoadingDialog		progressDialog;
	public HoloButton 			saveContactsButton, loadContactsButton, confirmButton, deleteButton;
	public TextView				statusView, bidLabel, priceLabel, askLabel, changeLabel;
	
	/**
	 * Condition rows in on-screen order. Index 0 is the first row: it gets getContentView(false)
	 * and the even row colour.
	 */
	public Vector<ConditionView> conditionViews = new Vector();
	/**
	 * Contact rows. saveAlerts needs at least one of them and turns them into the e-mail and
	 * device recipient lists.
	 */
	public Vector<ContactView>     contactViews = new Vector();
	
	public final String fieldSeparator = "&";
	public final String itemSeparator  = "~";
	public final String keySeparator   = "^";
	public LayoutInflater		inflater;
	
	/**
	 * True when currentAlert already exists, which selects update rather than create in
	 * saveAlerts. saveAlerts clears it when the alert id is no longer among the open orders.
	 */
	public boolean				persisted;
	public BaseTradingSession		 	appService;
	public TextView addConditionButton;
	public LinearLayout.LayoutParams conditionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	public ScrollView conditionsScroll;
	/**
	 * showView adds the inflated root to parentView. editingExisting is true when the current
	 * alert carries a trailing-stop condition, either directly or as the parent of a StudyAlert.
	 */
	public boolean showView, editingExisting;
	
	/**
	 * Rows that failed validateCondition in the last save, keyed by their row index.
	 */
	public Hashtable<Object, ConditionView> failedConditions = new Hashtable();

	public Vector<ConditionView> removedConditions = new Vector();
	/**
	 * Rows that repeat an earlier row (isSameAs), and the indices of those rows. Both are rebuilt
	 * at the start of each save, and such rows are skipped rather than sent.
	 */
	public Vector<ConditionView> duplicateConditions = new Vector();
	public Vector<Integer> duplicateIndices = new Vector();
	public Hashtable contactTable = new Hashtable();
	/**
	 * Number of requests sent by the last saveAlerts; it picks the singular or plural "created"
	 * message.
	 */
	public int alertCount;
	
	public FrameLayout conditionsContainer;
	public LinearLayout contactsContainer;
	/**
	 * Built for each condition row: e-mails are joined by ';' and device ids by ',', and the
	 * trailing separator is trimmed before use.
	 */
	public String emailRecipients = "";
	public String deviceRecipients = "";
	
	/**
	 * Quote of the alert's instrument. getBasicQuote gives the name, the "market|symbol" key and
	 * the decimals; getSource gives the live field labels read with labelOf, where "N/A" means no
	 * value.
	 */
	public Quote2 alertSpec;
	/**
	 * Summary value views, each tagged with its Integer field id so refreshValues can fill it from
	 * the source.
	 */
	public Vector<TextView> valueViews = new Vector<TextView>();
	public LinearLayout.LayoutParams valueParams  = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
	public LinearLayout.LayoutParams labelParams  = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
	/**
	 * rowParams is one object shared by every summary row, and populateSummary sets its gravity to
	 * RIGHT.
	 */
	public LinearLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Written by the UI-thread validation in saveDefaultContacts and read by the worker thread
	 * once wait returns.
	 */
	public boolean validating;
	public Handler handler = new Handler();
	public AlertRequest currentAlert;
	public Vector<AlertContact> contactChoices = new Vector();
	public Alert.AlertType alertType;
	public Vector<AlertContact> usedContacts = new Vector();
	/**
	 * Set just before an AlertActivity is finished after a successful save.
	 */
	public boolean finishRequested;
	/**
	 * Chart key of the trailing alert's instrument: name|value plus the condition code. An equal
	 * key already in the callback history is reused, so its series data is shared.
	 * validateCondition reads the series from it, and a read-only row cannot be saved while it is
	 * null.
	 */
	public ChartKey instrumentKey;
	/**
	 * Passed together with tolerance to Alert.matchesTrend in validateCondition.
	 */
	public double referencePrice = -1;
	/**
	 * Trailing-stop condition of currentAlert, or null; setCurrentAlert keeps it in step.
	 */
	public TrailingStopCondition activeAlert;

	public View rootView;
	public int selectedIndex = 0;
	public double tolerance;
	public String savedFilter = "";
	public int defaultDecimals = 5;
	/**
	 * Read from an existing trailing alert when it is opened: minValue is its reference price, and
	 * maxValue is computed when the start value is non-zero, else taken as its stored boundary
	 * level.
	 */
	public double minValue = -1, maxValue = -1, pivotValue = -1;
	
	/**
	 * context must be an Activity. Its application supplies the session, and its intent may carry
	 * chart values (t2, y2, slope, location) and the not_modified flag.
	 */
	public AlertEditor(Context context, ViewGroup parentView, Quote2 account, AlertRequest signal, Alert.AlertType alertType, boolean persisted, boolean showView) {
		this.context = context;
		this.parentView = parentView;
		this.alertSpec = account;
		// Goes through setCurrentAlert so that activeAlert is derived from the same alert.
		setCurrentAlert(signal);
		this.persisted = persisted;
		this.alertType = alertType;
		this.showView = showView;
		
		// The cast requires the activity's application to be an AbstractBaseApplication; its
		// current session backs resolveAlertSpec.
		appService = ((AbstractBaseApplication)((Activity)context).getApplication()).getCurrentSession();
		activeAlert = getActiveAlertOrNull();
		if (activeAlert != null) {
			editingExisting = true;
		} else {
			editingExisting = false;
		}
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (alertType) {
			case ACTIVE:
				if (alertSpec == null) {
					// An alert opened without a quote gets one resolved from the instrument of its
					// condition.
					alertSpec = resolveAlertSpec(currentAlert.getCondition().getData());
				}
				rootView = inflater.inflate(LayoutIds2.alert_edit, parentView, false);
				
				if (editingExisting) {
					rootView.findViewById(ViewIds.confirm_button).setEnabled(false);
					
					Activity act = (Activity)context;
					
					// Intent values are applied only to a persisted alert whose intent does not
					// set not_modified to true.
					if (act.getIntent().getBooleanExtra("com.veldefen.not_modified", false) == false && persisted) {
						minValue = activeAlert.getReferencePrice();
						
						pivotValue = activeAlert.getStartValue();
						if (pivotValue != 0) {
							maxValue = activeAlert.calculateBoundary();
						} else {
							maxValue = activeAlert.getBoundaryLevel();
						}
						
						// NaN is the default for a missing extra, so all three values must be
						// present before the levels are moved.
						double t2 = act.getIntent().getDoubleExtra("com.veldefen.t2", Double.NaN);
						double y2 = act.getIntent().getDoubleExtra("com.veldefen.y2", Double.NaN);
						double dx = act.getIntent().getDoubleExtra("com.veldefen.slope", Double.NaN);
						
						if (!Double.isNaN(t2) && !Double.isNaN(y2) && !Double.isNaN(dx)) {
							int direction = activeAlert.getMode();
							float value = activeAlert.getValue();
							String operator = activeAlert.getSign();

							// The mode, value and sign are saved and reset to (-1, 0, "+") while
							// setLevels runs, then put back unchanged.
							activeAlert.set(-1, 0, "+");
							// t2 is divided by 1000 before use; for example, 5000 becomes 5.0.
							activeAlert.setLevels(t2 / 1000, y2, dx);

							activeAlert.set(direction, value, operator);
						}
					}
					int conditionCode = activeAlert.getConditionCode();
					// Key text joins the instrument name and value with '|'; for example, name "A"
					// and value "B" give "A|B".
					ChartKey key = new ChartKey(activeAlert.getInstrument().getName() + "|" + activeAlert.getInstrument().getValue(), conditionCode);

					
					// An equal key already in the shared history is reused as the same object, and
					// only a missing key is appended.
					Vector<ChartKey> history = AppEnvironment2.getInstance().getCallback().getHistory();
					for (ChartKey other : history) {
						if (other.equals(key)) {
							instrumentKey = other;
							break;
						}
					}
					
					if (instrumentKey == null) {
						instrumentKey = key;
						
						AppEnvironment2.getInstance().getCallback().getHistory().add(instrumentKey);
					}
				}

				
				// Inflating with parentView as root but not attaching gives RelativeLayout params,
				// so the BELOW rule can be set before the view is added.
				if (showView) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
					params.addRule(RelativeLayout.BELOW, ViewIds.alert_header);
					parentView.addView(rootView);
				}

				// Order matters. Contact choices come first. initViews looks up the views that
				// setupListeners, loadExistingAlert and populateSummary use, and refreshValues
				// then fills in the live values.
				loadContactChoices();
				initViews(this.persisted);
				setupListeners();
				if (this.persisted) {
					loadExistingAlert();
				} else {
					populateSummary();
				}
				refreshValues(true);
				// A new alert starts with the user's saved default contacts.
				if (!this.persisted) {
					loadDefaultContacts(null);
				}
				
				break;
			case TRIGGERED:
				setupTutorialView();
				break;
			default:
				break;
		}
		
		// A chart price in the y2 extra (-1 when absent) prefills the first condition row;
		// firstElement needs at least one row.
		Activity act = (Activity)context;
		double price = act.getIntent().getDoubleExtra("com.veldefen.y2", -1);
		if (price != -1) {
			ConditionView condition = conditionViews.firstElement();
			// valueFocused marks the value as user-set, so refreshValues validates it against the
			// live price instead of overwriting it.
			condition.valueFocused = true;
			condition.valueText = String.valueOf(price);
			
			DateFormatter priceFormat = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();
			// Existing trailing alerts format the price with field code 104 and set the sign state
			// from the location extra. New alerts format with field 10 and set the sign from that
			// extra.
			if (editingExisting) {
				condition.setValueText(QuoteFieldFormatting.formatNumber((short)104, price, alertSpec.getBasicQuote().getAllDecimals(), priceFormat));
				String location = act.getIntent().getStringExtra("com.veldefen.location");
				condition.setSignState(location);
			} else {
				condition.setValueText(QuoteFieldFormatting.formatNumber((short)10, price, alertSpec.getBasicQuote().getAllDecimals(), priceFormat));
				condition.setSign(act.getIntent().getStringExtra("com.veldefen.location"));
			}
		}
		
	}
	
	/**
	 * Returns true only when no row failed and none was a duplicate. Otherwise it leaves only the
	 * failed and duplicate rows on screen, shows a message and returns false. An early false after
	 * some rows were sent leaves those requests and list entries in place.
	 */
	public final boolean saveAlerts() {
		// With no contact rows, the per-save state is reset and the save is refused.
		if (contactViews.size() < 1) {
			Toast.makeText(context, AbstractBaseApplication.resources.getString(StringIds2.alert_no_contacts), Toast.LENGTH_LONG).show();
			failedConditions.clear();
			duplicateConditions.clear();
			removedConditions.clear();
			duplicateIndices.clear();
			alertCount = 0;
			return false;
		}

		// Counts the device contacts and notes whether any of them is enabled with an active
		// device.
		boolean enabledDevice = false;
		int numContactType = 0;
		for (ContactView cv : contactViews) {
			if (cv.getSelectedContact().getContactField() == ContactFields.DEVICE) {
				if (cv.contactSpinner.isEnabled() && cv.getSelectedContact().getDevice() != null && cv.getSelectedContact().getDevice().isActive()) {
					enabledDevice = true;
				}
				numContactType += 1;
			}
		}
		
		// Refuses when every contact is a device but none is usable. For example, two device rows
		// that are both inactive give numContactType 2, which equals the size 2.
		if (!enabledDevice && numContactType > 0 && numContactType == contactViews.size()) {
			// user has all device type contacts selected, but no active devices are found that they can select
			Toast.makeText(context, AbstractBaseApplication.resources.getString(StringIds2.alert_no_contacts), Toast.LENGTH_LONG).show();
			failedConditions.clear();
			duplicateConditions.clear();
			removedConditions.clear();
			duplicateIndices.clear();
			alertCount = 0;
			return false;
		}
		
		// A new alert also needs the live source, because the validation below reads it.
		if (alertSpec.getBasicQuote() == null || (!editingExisting && alertSpec.getSource() == null)) {
			return false;
		}
		
		// Lifespan in days spans 12 calendar months from now, for example 365, or 366 across a
		// leap day. Integer division drops any partial day.
		Calendar calendar = Calendar.getInstance();
		Date startDate = calendar.getTime();
		calendar.add(Calendar.MONTH, 12);
		Date endDate = calendar.getTime();
		// The full key must be "market|symbol"; a key without '|' makes index 1 throw.
		String market = new String(alertSpec.getBasicQuote().getFullKey().split("\\|")[0]);
		String symbol = new String(alertSpec.getBasicQuote().getFullKey().split("\\|")[1]);
		String name = alertSpec.getBasicQuote().getName();
		long span = endDate.getTime() - startDate.getTime();
		int  lifespan = (int)(span / (24L * 60L * 60L * 1000L));
		String userID = AppEnvironment2.getInstance().getCallback().getTradingAccountKey();
		
		failedConditions.clear();
		duplicateConditions.clear();
		removedConditions.clear();
		duplicateIndices.clear();
		alertCount = 0;
		// Every later row that isSameAs an earlier one is marked as a duplicate, while the first
		// of each equal group is kept. For example, in rows A, B, A2 with A2 equal to A, only
		// index 2 is skipped.
		for (int i = 0; i < conditionViews.size() - 1; i++) {
			for (int j = i + 1; j < conditionViews.size(); j++) {
				if (i != j && conditionViews.get(i).isSameAs(conditionViews.get(j))) {
					duplicateConditions.add(conditionViews.get(j));
				}
			}
		}
		
		for (ConditionView cv : duplicateConditions) {
			if (conditionViews.contains(cv)) {
				duplicateIndices.add(conditionViews.indexOf(cv));
			}
		}
		
		// One record, one instrument and one price condition are reused and overwritten for every
		// row.
		AlertConditionRecord timedRecord = new AlertConditionRecord();
		LabeledValue instrument = new LabeledValue(market, symbol, name);
		PriceCondition priceCondition = new PriceCondition(instrument);
		TrailingStopCondition trailingCondition = getActiveAlertOrNull();
		priceCondition.setInstrument(instrument);
		
		for (int i = 0; i < conditionViews.size(); i++) {
			if (duplicateIndices.contains(i)) {
				continue;
			}
			
			ConditionView cv = conditionViews.get(i);
			
			// A read-only trailing row cannot be saved without the chart key; the save returns
			// false before this row is sent.
			if (cv.readOnly && instrumentKey == null) {
				return false;
			}
			
			// Every row after the first gets getContentView(true).
			if (i == 0) {
				cv.getContentView(false);
			} else {
				cv.getContentView(true);
			}
			
			// For a new alert the row's field must have a live value. "N/A" aborts the save; any
			// other value is parsed as the number that validate compares against.
			if (!editingExisting && "N/A".equals(alertSpec.getSource().labelOf((short)cv.getTimescale()))) {
				return false;
			}
			
			if (!editingExisting && !cv.validate(Double.parseDouble(alertSpec.getSource().labelOf((short)cv.getTimescale())), true, true)) {
				return false;
			}
			
			// Editable rows fill the shared price condition with field, operator name and price.
			// Read-only rows reset the trailing condition to (-1, 0, "+") and reapply the offset
			// only when it is enabled.
			if (!cv.readOnly) {
				priceCondition.setField(cv.getTimescale());
				priceCondition.setOperatorByName(cv.getSign().toString());
				priceCondition.setPrice(cv.getValue());
				
				// An open alert with the same condition puts the row in failedConditions under its
				// index, and the row is not sent.
				if (!validateCondition(priceCondition)) {
					failedConditions.put(i, cv);
					continue;
				}
			} else {
				if (trailingCondition == null) {
					return false;
				}
				
				trailingCondition.setConditionText(cv.getSignCode());
				trailingCondition.set(-1, 0, "+");
				
				if (cv.isOffsetEnabled()) {
					trailingCondition.set(cv.getDirection(), (float)cv.getAmount(), cv.getOperatorSymbol());
				}
				
				if (!validateCondition(trailingCondition)) {
					failedConditions.put(i, cv);
					continue;
				}
			}
			
			if (!cv.readOnly) {
				timedRecord.setData(priceCondition);
			} else {
				timedRecord.setData(trailingCondition);
			}
			
			// If the alert being updated is no longer among the open orders, it is created anew
			// instead.
			if (currentAlert != null) {
				AlertRequest existing = AlertHelper.findAlertById(currentAlert.getAlertId(), new ArrayList(AppEnvironment2.getInstance().getCallback().getOpenOrders()));
				if (existing == null) {
					persisted = false;
				}
			}
			
			AlertReader filteredSignal = null;
			// Updates carry the alert id and keep the original timestamp and the remaining days.
			// New alerts are stamped with the current time and keep the 12-month lifespan.
			if (persisted) {
				filteredSignal = new AlertReader(14);
				filteredSignal.putInt(Fields.ALERT_ID.ordinal(), currentAlert.getAlertId());
				filteredSignal.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
				timedRecord.setTimestamp(currentAlert.getCondition().getTimestamp());
				lifespan = currentAlert.getDaysUntilAlert();
			} else {
				filteredSignal = new AlertReader(6);
				filteredSignal.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
				timedRecord.setTimestamp(System.currentTimeMillis());
			}
			
			String priceCond = ConditionSerializer.encodeAlertRecord(timedRecord, true);
			
			// Recipients are rebuilt for each row, so every request carries the full contact list.
			emailRecipients = "";
			deviceRecipients = "";
			contactTable.clear();
			usedContacts.clear();
			
			for (ContactView cv1 : contactViews) {
				// A contact that fails validation, appears twice, or is a device row without a
				// device aborts the whole save.
				if (!cv1.validateContact(true, true)) {
					return false;
				}
				
				if (usedContacts.contains(cv1.getSelectedContact())) {
					Toast.makeText(context, AbstractBaseApplication.resources.getString(StringIds2.alert_duplicate_contact, cv1.getSelectedContact().getEmail()), Toast.LENGTH_LONG).show();
					usedContacts.clear();
					return false;
				} else {
					usedContacts.add(cv1.getSelectedContact());
				}
				
				switch (cv1.getSelectedContact().getContactField()) {
					case EMAIL_ADDRESS:
						emailRecipients += cv1.getSelectedContact().getEmail() + ";";
						break;
					case DEVICE:
						if (cv1.getSelectedContact().getDevice() == null) {
							return false;
						}
						deviceRecipients += cv1.getSelectedContact().getDevice().getDeviceId() + ",";
						break;
					default:
						break;
				}
			}
			// The condition text sent is "SHOW|" followed by the encoded record.
			String condition = "SHOW|" + priceCond;
			
			// Drops the trailing separator; for example, "12,34," becomes "12,34".
			if (deviceRecipients.length() > 0) {
				deviceRecipients = deviceRecipients.substring(0, deviceRecipients.length() - 1);
			}
			
			filteredSignal.putStringIfNotEmpty(Fields.PUSH_DEVICES_ID.ordinal(), deviceRecipients);
			filteredSignal.putInt(Fields.PUSH_MESSAGE_TYPE.ordinal(), AdditionalInfos.MessageTypes.PRICE_ALERT.ordinal());
			
			if (deviceRecipients.length() > 0) {
				filteredSignal.putString(Fields.PUSH_DEVICES.ordinal(), deviceRecipients);
			}
			if (emailRecipients.length() > 0) {
				emailRecipients = emailRecipients.substring(0, emailRecipients.length() - 1);
			}
			filteredSignal.putStringIfNotEmpty(Fields.EMAIL_ADDRESS.ordinal(), emailRecipients);
			filteredSignal.putStringIfNotEmpty(Fields.EMAIL_FROM.ordinal(), "no-reply@mail.example");
			filteredSignal.putStringIfNotEmpty(Fields.EMAIL_SUBJECT.ordinal(), alertSpec.getCurrency() + " " + AbstractBaseApplication.resources.getString(StringIds2.alert_email_subject));
			filteredSignal.putString(Fields.USER_ID.ordinal(), userID);
			filteredSignal.putString(Fields.ALERT_CONDITION.ordinal(), condition.toString());
			filteredSignal.putInt(Fields.DAYS_TO_LIVE.ordinal(), lifespan);
			
			// The e-mail body has lines for instrument, field, value (only when not NaN), current
			// value and date, followed by the row's note when it is not empty. ${CURRENT_VALUE}
			// and ${DATE} are written as literal text.
			StringBuilder emailContent= new StringBuilder();
			emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.instrument));
			emailContent.append(": ");
			emailContent.append(name);
			emailContent.append("\n");
			emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.alert_field));
			emailContent.append(": ");
			emailContent.append(cv.getTimescaleText());
			emailContent.append("\n");
			if (!Double.isNaN(cv.getValue())) {
				emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.value));
				emailContent.append(":");
				emailContent.append(cv.getValue());
				emailContent.append("\n");
			}
			emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.current_value));
			emailContent.append(": ");
			emailContent.append("${CURRENT_VALUE}");
			emailContent.append("\n");
			emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.date));
			emailContent.append(": ");
			emailContent.append("${DATE}");
			
			if (cv.getNote() != null && !cv.getNote().equals("")) {
				emailContent.append("\n");
				emailContent.append(AbstractBaseApplication.resources.getString(StringIds2.note));
				emailContent.append(" ");
				emailContent.append(cv.getNote());
			}
			
			String contents = emailContent.toString();
			filteredSignal.putStringIfNotEmpty(Fields.EMAIL_CONTENT.ordinal(), contents);
			filteredSignal.putStringIfNotEmpty(Fields.COOKIE.ordinal(), AlertSettings.RANDOM_TOKEN);
			filteredSignal.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocaleFieldTable.defaultProtocol);
			
			// The returned id goes into the rule's periodSeconds and the request's priority. The
			// confirm button later returns it to the caller as alert_req_id.
			int id = Alert.sendAlertRequest(new FilteredSignal(filteredSignal));
			
			// For editable rows the rule added to the callback's positions holds bounds, field
			// text, name and sign; for read-only rows it holds only the triggered flag.
			AlertRule meta = new AlertRule();
			if (!cv.readOnly) {
				meta.upperBound = cv.getValue();
				meta.message = cv.getTimescaleText();
				meta.symbol = name;
				meta.lowerBound = Double.parseDouble(alertSpec.getSource().labelOf((short)cv.getTimescale()));
				meta.sign = cv.getSign();
			} else {
				meta.triggered = true;
			}
			meta.periodSeconds = id;
			
			AppEnvironment2.getInstance().getCallback().getPositions().add(meta);

			
			// The sent fields are mapped back to an alert object. It replaces the open order with
			// the same alert id, or is appended when the alert is new.
			AlertRequest signal = AlertHelper.toAlertObject(AlertRecordMapper.fromRecord(filteredSignal));
			signal.priority = id;
			
			if (persisted) {
				for (int index = 0; index < AppEnvironment2.getInstance().getCallback().getOpenOrders().size(); index++) {
					if (((AlertRequest) AppEnvironment2.getInstance().getCallback().getOpenOrders().get(index)).getAlertId() == signal.getAlertId()) {
						AppEnvironment2.getInstance().getCallback().getOpenOrders().set(index, signal);
						break;
					}
				}
				currentAlert = signal;
				// When an alert manager is shown, its active list is reloaded, and filtered if a
				// session filter is held.
				if (ThemeManager.alertManagerInstance != null) {
					AlertListView alv = (AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
					AlertExpandableAdapter adapter = alv.getAdapter();
					
					adapter.alerts = AppEnvironment2.getInstance().getCallback().getOpenOrders();
					if (ThemeManager.sessionHolder != null) {
						adapter.applyFilter(ThemeManager.sessionHolder);
					} else {
						adapter.refresh();
					}
				}
			} else {
				currentAlert = signal;
				AppEnvironment2.getInstance().getCallback().getOpenOrders().add(signal);
				// A new alert also raises the alert count kept for its symbol.
				AppEnvironment2.getInstance().getCallback().incrementSymbolCount(alertSpec.getBasicQuote().getFullKey());
			}
			
			alertCount++;
		}
		// Redraws the quote list adapter when one is shown.
		if (ThemeManager.getQuoteList() != null && ThemeManager.getQuoteList().getListView() != null && ThemeManager.getQuoteList().getListView().getQuotesAdapter() != null) {
			ThemeManager.getQuoteList().getListView().getQuotesAdapter().notifyDataSetChanged();
		}
		
		contactTable.clear();
		usedContacts.clear();
		
		if (failedConditions.isEmpty() && duplicateConditions.isEmpty()) {
			return true;
		}
		
		String failMsg = "";
		
		// Walks the rows backwards so that removing a row does not shift the indices still to
		// visit. Sent rows are removed; each failed or duplicate row adds a line to the message.
		for (int i = conditionViews.size() - 1; i >= 0; i--) {
			ConditionView cv = conditionViews.get(i);
			
			if (!failedConditions.containsValue(cv) && !duplicateConditions.contains(cv)) {
				conditionsContainer.removeView(cv.rootView);
				conditionViews.remove(cv);
				
				continue;
			}
			
			failMsg += AbstractBaseApplication.resources.getString(StringIds2.alert_condition_exists, name, cv.getTimescaleText(), Sign.values()[cv.getSign().ordinal()], cv.getValue());
		}
		
		// The remaining rows are recoloured to alternate again, and the new first row gets its
		// first-row content view.
		refreshRowColors();
		if (!conditionViews.isEmpty() && conditionViews.get(0) != null) {
			conditionViews.get(0).getContentView(false);
		}
		
		if (alertCount > 1) {
			failMsg += AbstractBaseApplication.resources.getString(StringIds2.alerts_created);
		} else if (alertCount == 1) {
			failMsg += AbstractBaseApplication.resources.getString(StringIds2.alert_created);
		}
		
		if (!"".equals(failMsg)) {
			showMessage(failMsg);
		}
		
		return false;
	}
	
	/**
	 * initViews must run first, because all five views wired here are looked up there.
	 */
	public final void setupListeners() {
		saveContactsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				saveDefaultContacts(view);
			}
		});
		loadContactsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				loadDefaultContacts(view);
			}
		});
		addConditionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new row needs both a live quote and a source.
				if (alertSpec.getBasicQuote() == null || alertSpec.getSource() == null) {
					return;
				}
				
				ConditionView conditionView;
				// The row type is the mask from the live fields, or the instrument type when the
				// mask is -1. When value columns exist, the row is built for the last group whose
				// key equals that type.
				int type = computeFieldMask();
				
				if (type == -1) {
					type = alertSpec.getBasicQuote().getInstrumentType();
				}
				if (AppEnvironment2.getInstance().getNetworkConfig().getValueColumns().size() > 0) {
					conditionView = null;
					for (ValueGroup vg : (Collection<ValueGroup>) AppEnvironment2.getInstance().getNetworkConfig().getValueColumns()) {
						if (vg.getKey() == type) {
							conditionView = new ConditionView(context,
							                                  !persisted,
							                                  alertSpec,
							                                  type,
							                                  conditionsContainer,
							                                  null,
							                                  editingExisting,
							                                  0,
							                                  null,
							                                  -1,
							                                  null);
						}
					}
				} else {
					conditionView = new ConditionView(context,
			                                          !persisted,
			                                          alertSpec,
			                                          type,
			                                          conditionsContainer,
			                                          null,
			                                          editingExisting,
			                                          0,
			                                          null,
			                                          -1,
			                                          null);
				}
				// Colour alternates by the index the new row will take; for example, the third row
				// (index 2) is even.
				if (conditionViews.size() % 2 == 0) {
					conditionView.rootView.setBackgroundColor(ThemeManager.getTheme().getEvenRowColor());
				} else {
					conditionView.rootView.setBackgroundColor(ThemeManager.getTheme().getOddRowColor());
				}
				
				conditionViews.add(conditionView);
				conditionsContainer.addView(conditionView.rootView, conditionParams);
				refreshValues(true);
				
				// New alerts scroll the conditions by the first row's height. Persisted ones
				// scroll the active alert list instead, which needs the alert manager to be shown.
				if (!persisted) {
					conditionsScroll.smoothScrollBy(0, conditionsContainer.getChildAt(0).getHeight());
				} else {
					AlertListView alv = (AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
					alv.listView.smoothScrollBy(conditionsContainer.getChildAt(0).getHeight(), 300);
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!AbstractBaseApplication.isLiveTradingBlocked()) {
					if (context instanceof BaseActivity) {
						((BaseActivity) context).showMessageDialog(1, StringIds2.action_blocked_title, StringIds2.save_blocked);
					}
					
					return;
				}
				
				// On success, the request id and the intent's fragId go back as the activity
				// result. An AlertActivity then finishes; otherwise the current alert's group is
				// collapsed in the active list.
				if (saveAlerts()) {
					Activity activity = (Activity)context;
					
					activity.setResult(Activity.RESULT_OK,
							new Intent().putExtra("com.veldefen.alert_req_id", getCurrentAlert().priority).putExtra("fragId", ((Activity)context).getIntent().getIntExtra("fragId", 0)));

					if ((Activity)context instanceof AlertActivity) {
						finishRequested = true;
						((Activity)context).finish();
					}
					else {
						AlertListView alv = (AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
						AlertExpandableAdapter adapter = alv.getAdapter();
						int groupPosition = 0;
						
						// The group is found by identity in the filtered list when that list has
						// entries, else in the full list. With no match, group 0 is collapsed.
						if (!adapter.filteredAlerts.isEmpty()) {
							for (int i = 0, len = adapter.filteredAlerts.size(); i < len; i++) {
								if (getCurrentAlert() == adapter.filteredAlerts.get(i)) {
									groupPosition = i;
								}
							}
							alv.listView.collapseGroup(groupPosition);
						} else {
							for (int i = 0, len = adapter.alerts.size(); i < len; i++) {
								if (getCurrentAlert() == adapter.alerts.get(i)) {
									groupPosition = i;
								}
							}
							
							alv.listView.collapseGroup(groupPosition);
						}
					}
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Inside AlertActivity, deleting an alert that was never saved just closes the
				// screen.
				if((Activity)context instanceof AlertActivity && persisted == false) {
					((Activity)context).finish();
	                
					return;
				}
			
				if (!AbstractBaseApplication.isLiveTradingBlocked()) {
					if (context instanceof BaseActivity) {
						((BaseActivity) context).showMessageDialog(1, StringIds2.action_blocked_title, StringIds2.delete_blocked);
					}
					
					return;
				}
				
				showConfirmDialog(AbstractBaseApplication.resources.getString(StringIds2.delete_alert_title), AbstractBaseApplication.resources.getString(StringIds2.delete_alert_message));
			}
		});

	}
	
	/**
	 * Fills infoContainer with label/value pairs. A new alert gets one pair per field of the value
	 * group whose key is the row type; an existing one gets a single pair for field 10. Values
	 * start as the no-value placeholder, and refreshValues fills them through the field tag.
	 */
	public final void populateSummary() {
		Quote2 spec = this.alertSpec;
		if (spec == null) {
			return;
		}
		
		statusView.setText(spec.getBasicQuote().getName());
		// Left margin of 5 dp in pixels; for example, 10 px at density 2.
		labelParams.leftMargin = (int) (AbstractBaseApplication.density * 5.0F);
		infoContainer.setOrientation(LinearLayout.VERTICAL);
		valueViews.clear();
		
		int type = computeFieldMask();
		if (type == -1) {
			type = alertSpec.getBasicQuote().getInstrumentType();
		}
		
		if (AppEnvironment2.getInstance().getNetworkConfig().getValueColumns().size() > 0 && !editingExisting) {
			for (ValueGroup vg : (Collection<ValueGroup>) AppEnvironment2.getInstance().getNetworkConfig().getValueColumns()) {
				if (vg.getKey() == type) {
					int size = vg.getValues().size();
					LinearLayout row = null;
					
					for (int i = 0; i < size; i++) {
						Integer fieldId = (Integer) vg.getValues().get(i);
						int field = fieldId;
						
						// two label/value pairs per row
						if (i % 2 == 0) {
							// Fields at indices 0 and 1 share a row, and 2 and 3 the next; with 5
							// fields the third row holds one pair.
							row = new LinearLayout(context);
							row.setGravity(Gravity.RIGHT);
						}
						
						TextView label = new TextView(context);
						TextView value = new TextView(context);
						if (AbstractBaseApplication.getRegularTypeface() != null) {
							label.setTypeface(AbstractBaseApplication.getRegularTypeface());
							value.setTypeface(AbstractBaseApplication.getRegularTypeface());
						}
						label.setLayoutParams(labelParams);
						value.setLayoutParams(valueParams);
						
						ShortMapping fieldNames = AppEnvironment2.getInstance().getSession().getSettings();
						// The label is the resource string for the reverse-mapped field code, or
						// the configured label when that string is empty; if several names match,
						// the last one wins.
						for (IdLabel idLabel : (Collection<IdLabel>) AppEnvironment2.getInstance().getNetworkConfig().getFieldNames()) {
							if (field == idLabel.getCode()) {
								String text = AlertHelper.getResourceString(fieldNames.mapReverse((short) idLabel.getCode()));
								if (text.length() == 0) {
									text = idLabel.getLabel();
								}
								label.setText(text + ": ");
							}
						}
						
						value.setText(Placeholders.NO_VALUE);
						value.setTag(fieldId);
						label.setTextColor(ThemeManager.getTheme().getTextColor());
						value.setTextColor(ThemeManager.getTheme().getTextColor());
						valueViews.add(value);
						row.addView(label);
						row.addView(value);
						
						// A row is attached once, when its first pair is added; the second pair
						// lands in the row already attached.
						if (row.getParent() == null) {
							// The shared rowParams object is reused, so setting its gravity
							// affects every row that uses it.
							LinearLayout.LayoutParams params = rowParams;
							params.gravity = Gravity.RIGHT;
							row.setLayoutParams(params);
							infoContainer.addView(row);
						}
					}
				}
			}
		} else if (editingExisting) {
			// An existing alert shows only field 10, labelled in the same way as above.
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.RIGHT);
			
			TextView label = new TextView(context);
			TextView value = new TextView(context);
			if (AbstractBaseApplication.getRegularTypeface() != null) {
				label.setTypeface(AbstractBaseApplication.getRegularTypeface());
				value.setTypeface(AbstractBaseApplication.getRegularTypeface());
			}
			label.setLayoutParams(labelParams);
			value.setLayoutParams(valueParams);
			
			ShortMapping fieldNames = AppEnvironment2.getInstance().getSession().getSettings();
			for (IdLabel idLabel : (Collection<IdLabel>) AppEnvironment2.getInstance().getNetworkConfig().getFieldNames()) {
				if (10 == idLabel.getCode()) {
					String text = AlertHelper.getResourceString(fieldNames.mapReverse((short) idLabel.getCode()));
					if (text.length() == 0) {
						text = idLabel.getLabel();
					}
					label.setText(text + ": ");
				}
			}
			
			value.setText(Placeholders.NO_VALUE);
			value.setTag(Integer.valueOf(10));
			label.setTextColor(ThemeManager.getTheme().getTextColor());
			value.setTextColor(ThemeManager.getTheme().getTextColor());
			valueViews.add(value);
			row.addView(label);
			row.addView(value);
			
			if (row.getParent() == null) {
				LinearLayout.LayoutParams params = rowParams;
				params.gravity = Gravity.RIGHT;
				row.setLayoutParams(params);
				infoContainer.addView(row);
			}
		}
	}
	
	/**
	 * For triggered alerts: inflates the details layout, hides the header bar and both buttons,
	 * and loads the alert's details HTML into the web view.
	 */
	public final void setupTutorialView() {
		rootView = inflater.inflate(LayoutIds2.alert_triggered, parentView, false);
		View firstButton = (Button) rootView.findViewById(ViewIds.triggered_button_1);
		View secondButton = (Button) rootView.findViewById(ViewIds.triggered_button_2);
		((RelativeLayout) rootView.findViewById(ViewIds.triggered_header)).setBackgroundColor(ThemeManager.getTheme().getBackgroundColor());
		((LinearLayout) rootView.findViewById(ViewIds.triggered_bar)).setVisibility(View.GONE);
		
		VideoEnabledWebView webView = (VideoEnabledWebView) rootView.findViewById(ViewIds.details_web_view);
		View loadingView = rootView.findViewById(ViewIds.loading_view);
		webView.setWebChromeClient(new VideoWebChromeClient(loadingView, null, webView) {});
		// Returning false lets the web view load a clicked link itself rather than hand it to
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return false;
			}
		});
		webView.loadData(buildAlertDetailsHtml(), "text/html", "utf-8");
		
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
	}
	
	/**
	 * Runs only for new alerts with a live quote and source. Each summary view is set from its
	 * tagged field. For unsaved alerts, rows that are neither focused nor user-set take the live
	 * value, and unfocused user-set rows are re-validated against the live value (NaN when "N/A").
	 * Focused rows are left alone.
	 */
	public void refreshValues(boolean initial) {
		if (alertSpec.getBasicQuote() != null && !editingExisting && alertSpec.getSource() != null) {
			DateFormatter priceFormat = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();
			
			for (TextView view : valueViews) {
				// populateSummary tagged each view with an Integer field id.
				short field = ((Integer) view.getTag()).shortValue();
				String value = alertSpec.getSource().labelOf(field);
				if (value != null) {
					view.setText(QuoteFieldFormatting.formatText(field, value, alertSpec.getBasicQuote().getAllDecimals(), priceFormat));
				}
			}
			
			if (!persisted && !editingExisting) {
				for (ConditionView condition : conditionViews) {
					if (!condition.hasFocus() && !condition.valueFocused) {
						condition.setValueText(alertSpec.getSource().labelOf((short) condition.getTimescale()));
						continue;
					}
					
					if (!condition.hasFocus() && condition.valueFocused) {
						String value = alertSpec.getSource().labelOf((short) condition.getTimescale());
						if ("N/A".equals(value)) {
							condition.validate(Double.NaN, false, true);
							continue;
						}
						condition.validate(Double.parseDouble(value), false, true);
					}
				}
			}
		}
	}
	
	/**
	 * Inside a BaseActivity, shows that activity's dialog 13. Otherwise it builds its own dialog;
	 * the confirm button starts a background thread that sets push state "1|1" for this device's
	 * push id and then unregisters push for the user.
	 */
	public final void promptEnableNotifications() {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showDialog(13, null);
		} else {
			ThemedAlertDialog dialog = new ThemedAlertDialog(context);
			dialog.setMessage(context.getResources().getString(StringIds2.enable_notifications_prompt));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(StringIds2.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					di.dismiss();
				}
			});
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(StringIds2.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserAccount user = AppEnvironment2.getInstance().getCallback();
							SharedPreferences settings = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, user);
							int deviceId = PreferenceStore.getPushDeviceId(context, user);
							PushSettings.setStates(new String[]{"1|1"}, deviceId);
							settings.edit();
							if (settings.contains("PUSH_NOTIFS")) {
								try {
									List stateList = (List) unnamed.StringUtils3.deserializeFromBase64(settings.getString("PUSH_NOTIFS", null));
								} catch (Exception e) {
								}
							}
							PreferenceStore.unregisterPush(AbstractBaseApplication.appContext, user);
						}
					}).start();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Delete confirmation: the confirm action sits on the negative button and cancel on the
	 * positive one.
	 */
	public final void showConfirmDialog(String title, String message) {
		ThemedAlertDialog dialog = new ThemedAlertDialog(context);
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		}
		
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringIds2.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				// The collapse position is the alert's index in the open orders. When a filter is
				// held, it is the alert's index in the filtered list instead, and the alert is
				// removed from that list there.
				int alertIndex = AppEnvironment2.getInstance().getCallback().getOpenOrders().indexOf(getCurrentAlert());
				
				if (ThemeManager.alertManagerInstance != null) {
					AlertListView alv = (AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE);
					AlertExpandableAdapter adapter = alv.getAdapter();
					if (ThemeManager.sessionHolder != null) {
						for (int i = 0; i < adapter.filteredAlerts.size(); i++) {
							if (((AlertRequest) adapter.filteredAlerts.get(i)).getAlertId() == getCurrentAlert().getAlertId()) {
								adapter.filteredAlerts.remove(i);
								alertIndex = i;
								break;
							}
						}
					}
					alv.listView.collapseGroup(alertIndex);
				}
				
				// The delete request from createAction is added to the deleted list, and the first
				// open order with the same id is removed from the open orders.
				AlertRequest request = Alert.createAction(getCurrentAlert(), (byte) 1, true);
				for (int i = 0; i < AppEnvironment2.getInstance().getCallback().getOpenOrders().size(); i++) {
					AlertRequest alert = (AlertRequest) AppEnvironment2.getInstance().getCallback().getOpenOrders().get(i);
					if (alert.getAlertId() == getCurrentAlert().getAlertId()) {
						AppEnvironment2.getInstance().getCallback().removeAlert(alert);
						AppEnvironment2.getInstance().getCallback().getOpenOrders().remove(i);
						break;
					}
				}
				AppEnvironment2.getInstance().getCallback().getDeletedAlerts().add(request);
				
				// Refreshes every alert view that is shown: the active and deleted pages, the
				// quote list, the chart of a quote list screen, and the alert manager activity.
				if (ThemeManager.alertManagerInstance != null) {
					((AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.ACTIVE)).getAdapter().refresh();
					AlertListView deletedView = (AlertListView) ThemeManager.alertManagerInstance.getPages().get(Alert.AlertType.DELETED);
					deletedView.getAdapter().refresh();
					deletedView.setFilter(null);
					if (ThemeManager.sessionHolder != null) {
						deletedView.getAdapter().applyFilter(ThemeManager.sessionHolder);
					}
				}
				if (ThemeManager.getQuoteList() != null) {
					ThemeManager.getQuoteList().notifyListChanged();
				}
				if (ThemeManager.getCurrentActivity() instanceof AbstractQuoteListActivity) {
					((AbstractQuoteListActivity) ThemeManager.getCurrentActivity()).refreshChartData();
				}
				if (ThemeManager.getAlertManagerActivity() != null) {
					ThemeManager.getAlertManagerActivity().refreshAlerts();
				}
				
				((Activity)context).setResult(Activity.RESULT_CANCELED,
						new Intent().putExtra("alertId", getCurrentAlert().getAlertId())
						.putExtra("fragId", ((Activity)context).getIntent().getIntExtra("fragId", 0)));
				di.dismiss();
				// A persisted alert closes its screen only when no alert manager is shown.
				if (persisted && ThemeManager.alertManagerInstance == null) {
					((Activity)context).finish();
				}
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringIds2.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		dialog.setMessage(message);
		dialog.show();
	}
	
	public void showMessage(String message) {
		Placeholders.showDialog(context, null, message);
	}
	
	/**
	 * Rebuilds the choices: one e-mail contact per configured label, then each active device that
	 * has no inactive push source 1 and is not already held by a contact row.
	 */
	public void loadContactChoices() {
		contactChoices.clear();
		for (String email : AlertSettings.EMAIL_LABELS) {
			contactChoices.add(new AlertContact(ContactFields.EMAIL_ADDRESS));
		}
		
		devices:
		for (Device device : (List<Device>) PushDeviceManager.getInstance().getActiveDevices()) {
			device.getPushSourceStatus();
			// skip devices whose source 1 is disabled
			for (DevicePushSourceStatus status : (List<DevicePushSourceStatus>) device.getPushSourceStatus()) {
				int source = status.getPushSourceId();
				boolean enabled = status.isActive();
				if (source == 1 && !enabled) {
					continue devices;
				}
			}
			// skip devices that are already chosen as contacts
			for (ContactView cv : contactViews) {
				if (cv.getSelectedContact().getDevice() != null && cv.getSelectedContact().getDevice().getDeviceId() == device.getDeviceId()) {
					continue devices;
				}
			}
			contactChoices.add(new AlertContact(ContactFields.DEVICE, device));
		}
	}
	
	/**
	 * Fills the editor from currentAlert. A price condition sets the first row's field and
	 * formatted price; any other condition makes the row read-only. Then one contact row is added
	 * per e-mail address and per device-id tag that is not marked unrequested. With no quote it
	 * returns right after hiding the add button.
	 */
	public final void loadExistingAlert() {
		PriceCondition pc = null;
		
		AlertConditionBase rawRecord = getCurrentAlert().getCondition().getData();
		
		if (rawRecord instanceof PriceCondition) {
			pc = (PriceCondition)rawRecord;
		}
		
		addConditionButton.setVisibility(View.GONE);
		if (alertSpec.getBasicQuote() == null) {
			return;
		}
		
		refreshValues(false);
		populateSummary();
		statusView.setVisibility(View.INVISIBLE);
		ConditionView conditionView = conditionViews.firstElement();
		if (pc != null) {
			conditionView.setTimescale(pc.getField());

			DateFormatter priceFormat = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();
			String value = QuoteFieldFormatting.formatNumber((short) pc.getField(), pc.getPrice(), alertSpec.getBasicQuote().getAllDecimals(), priceFormat);

			conditionView.setValueText(value);
		} else {
			conditionView.readOnly = true;
		}
		// A description equal to "${MESSAGE}" is not set as the row's note.
		if (!getCurrentAlert().getDescription().equals("${MESSAGE}")) {
			conditionView.setNote(getCurrentAlert().getDescription());
		}
		
		conditionView.hideHelp();
		contactViews.clear();
		for (String email : getCurrentAlert().getEmailAddresses()) {
			ContactView cv = new ContactView(context, true, contactsContainer, true);
			cv.selectContact(new AlertContact(ContactFields.EMAIL_ADDRESS, email));
			if (contactViews.size() % 2 == 0) {
				cv.rootView.setBackgroundColor(ThemeManager.getTheme().getEvenRowColor());
			} else {
				cv.rootView.setBackgroundColor(ThemeManager.getTheme().getOddRowColor());
			}
			
			contactViews.add(cv);
			contactsContainer.addView(cv.rootView);
		}

		String[] deviceIds = getCurrentAlert().getTags();
		PushDeviceManager pm = PushDeviceManager.getInstance();
		
		// Tags are parsed as decimal device ids; a non-numeric tag makes parseInt throw.
		for (String id : deviceIds) {
			if (!pm.isDeviceUnrequested(Integer.parseInt(id))) {
				ContactView cv = new ContactView(context, true, contactsContainer, true);
				cv.selectDeviceById(Integer.parseInt(id), "", "", "");
				
				if (contactViews.size() % 2 == 0) {
					cv.rootView.setBackgroundColor(ThemeManager.getTheme().getEvenRowColor());
				} else {
					cv.rootView.setBackgroundColor(ThemeManager.getTheme().getOddRowColor());
				}
				
				contactViews.add(cv);
				contactsContainer.addView(cv.rootView);
			}
		}
	}
	
	/**
	 * Builds the key name|value from the condition's instrument, which must be an AlertCondition.
	 * It takes the watchlist instrument with that full key, or makes a new one, and gets or
	 * creates its quote through the stream handler.
	 */
	public final Quote2 resolveAlertSpec(AlertConditionBase Record) {
		LabeledValue instr = null;
		
		if (Record instanceof AlertCondition) {
			instr = ((AlertCondition)Record).getInstrument();
		}
		
		String fullkey = instr.getName() + "|" + instr.getValue();
		WorkspaceInstrument ws = null;
		for (WorkspaceInstrument inst : (Vector<WorkspaceInstrument>) AppEnvironment2.getInstance().getCallback().getWatchlists()) {
			if (inst.getFullKey().equals(fullkey)) {
				ws = inst;
				break;
			}
		}
		
		if (ws == null) {
			ws = new WorkspaceInstrument(fullkey, instr.getDisplayName(), appService.getGlobalState());
		}
		
		return appService.getStreamHandler().getOrCreateWorkspace(ws);
	}

	public AlertRequest getCurrentAlert() {
		return currentAlert;
	}
	
	/**
	 * HTML for the triggered view: a details heading, the description, then the e-mail and device
	 * recipients.
	 */
	public final String buildAlertDetailsHtml() {
		AlertRequest alertObject = getCurrentAlert();
		StringBuilder builder = new StringBuilder();

		builder.append("<body>");
		builder.append("<h4>");
		builder.append(AbstractBaseApplication.resources.getString(StringIds2.alert_details));
		builder.append("</h4>");
		
		String description = alertObject.getDescription();
		// A description containing <br> is treated as markup and passed through unchanged; any
		// other description is HTML-escaped and its newlines become <br>.
		boolean markup = description.contains("<br>");
		// The text from "Instrument name:" up to the next CRLF is replaced by "Instrument name: "
		// plus the quote's currency, which is escaped only for markup. For example, "Instrument
		// name: X\r\n" keeps its CRLF but X is replaced. Without a CRLF nothing changes.
		int instrumentNameIndex = description.indexOf("Instrument name:");
		if (instrumentNameIndex > -1) {
			int start = instrumentNameIndex;
			int end = description.indexOf("\r\n", instrumentNameIndex + "Instrument name:".length());
			if (end != -1) {
				String find = description.substring(start, end);
				String currency = alertSpec.getCurrency();
				String replace = "Instrument name: " + (markup && currency != null ? TextUtils.htmlEncode(currency) : currency);
				description = description.replace(find, replace);
			}
		}
		
		builder.append(!markup ? TextUtils.htmlEncode(description).replaceAll("\n", "<br>") : description);
		builder.append("<h4>");
		builder.append(AbstractBaseApplication.resources.getString(StringIds2.recipients));
		builder.append("</h4>");
		
		if (alertObject.getEmailAddresses().length > 0) {
			String emailRecipients = "";
			for (String recipient : alertObject.getEmailAddresses()) {
				emailRecipients += TextUtils.htmlEncode(String.valueOf(recipient)) + ";";
			}
			
			builder.append("<b>");
			builder.append(AbstractBaseApplication.resources.getString(StringIds2.email));
			builder.append("</b>");
			builder.append(emailRecipients);
		}
		
		List<Device> activeDevices = PushDeviceManager.getInstance().getActiveDevices();
		List<Device> inactiveDevices = PushDeviceManager.getInstance().getInactiveDevices();
		String recipients = "";
		
		// Each tag is matched by id against the active devices, then the inactive ones; matching
		// names are escaped and joined by ';'.
		if (alertObject.getTags().length > 0) {
			for (String tag : alertObject.getTags()) {
				for (Device dvc : activeDevices) {
					if (dvc.getDeviceId() == Integer.parseInt(tag)) {
						recipients = recipients + TextUtils.htmlEncode(String.valueOf(dvc.getDeviceName())) + ";";
					}
				}
				for (Device dvc : inactiveDevices) {
					if (dvc.getDeviceId() == Integer.parseInt(tag)) {
						recipients = recipients + TextUtils.htmlEncode(String.valueOf(dvc.getDeviceName())) + ";";
					}
				}
			}
			
			builder.append("<b>");
			builder.append(AbstractBaseApplication.resources.getString(StringIds2.devices));
			builder.append("</b>");
			builder.append(recipients);
		}
		builder.append("</body>");
		
		return builder.toString();
	}
	
	/**
	 * Maps which of fields 6, 10 and 11 have a live value other than "N/A" to a row type. All
	 * three give 2; 10 and 11 give 0; otherwise 6 gives 1; anything else, or no source, gives -1.
	 * For example, 6 and 10 without 11 give 1. Callers fall back to the instrument type on -1.
	 */
	public final int computeFieldMask() {
		if (alertSpec == null || alertSpec.getSource() == null) {
			return -1;
		}
		
		boolean hasBid = !alertSpec.getSource().labelOf((short)6).equals("N/A");
		boolean hasAsk = !alertSpec.getSource().labelOf((short)10).equals("N/A");
		boolean hasTrade = !alertSpec.getSource().labelOf((short)11).equals("N/A");
		if (hasBid && hasAsk && hasTrade) {
			return 2;
		} else if (hasAsk && hasTrade) {
			return 0;
		} else if (hasBid) {
			return 1;
		}
		
		return -1;
		
	}

	/**
	 * Returns the trailing condition of currentAlert, either directly or as the parent of a
	 * StudyAlert. Returns null when there is no alert or the condition is of another type.
	 */
	public final TrailingStopCondition getActiveAlertOrNull() {
		if (getCurrentAlert() != null) {
			AlertConditionBase rawRecord = getCurrentAlert().getCondition().getData();
			
			if (rawRecord instanceof TrailingStopCondition) {
				return (TrailingStopCondition)rawRecord;
			} else if (rawRecord instanceof StudyAlert) {
				StudyAlert wrapper = (StudyAlert)rawRecord;
				if (wrapper.getParent() instanceof TrailingStopCondition) {
					return (TrailingStopCondition)wrapper.getParent();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * ACTIVE rebuilds the editor as a persisted alert: it replaces the root view, finds the chart
	 * key again, clears the row lists and reruns the constructor's setup chain. TRIGGERED rebuilds
	 * the details view only.
	 */
	public void reload() {
		switch (alertType) {
			case ACTIVE:
				if (alertSpec == null) {
					alertSpec = resolveAlertSpec(getCurrentAlert().getCondition().getData());
				}
				if (showView) {
					parentView.removeView(rootView);
				}
				rootView = inflater.inflate(LayoutIds2.alert_edit, parentView, false);
				if (showView) {
					parentView.addView(rootView);
				}
				// Forcing persisted makes the setup below take the update path and
				// loadExistingAlert.
				persisted = true;
				if (editingExisting) {
					int conditionCode = activeAlert.getConditionCode();
					ChartKey key = new ChartKey(activeAlert.getInstrument().getName() + "|" + activeAlert.getInstrument().getValue(), conditionCode);
					
					Vector<ChartKey> history = AppEnvironment2.getInstance().getCallback().getHistory();
					for (ChartKey other : history) {
						if (other.equals(key)) {
							instrumentKey = other;
							break;
						}
						if (instrumentKey == null) {
							instrumentKey = key;
							
							AppEnvironment2.getInstance().getCallback().getHistory().add(instrumentKey);
						}
					}
					
					if (instrumentKey == null) {
						instrumentKey = key;
						
						AppEnvironment2.getInstance().getCallback().getHistory().add(instrumentKey);
					}
				}
				
				// The lists are cleared so that initViews starts again from a single first row.
				conditionViews.clear();
				contactViews.clear();
				
				initViews(persisted);
				setupListeners();
				if (persisted) {
					loadExistingAlert();
				} else {
					populateSummary();
				}
				refreshValues(true);
				if (!persisted) {
						loadDefaultContacts(null);
				}
				
				break;
			case TRIGGERED:
				setupTutorialView();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Looks up every view of the root, applies theme colours and the typeface, and creates the
	 * first condition row when the quote is known, along with the saving dialog. editing relabels
	 * the buttons as update and delete and hides the default-contact buttons; otherwise the status
	 * text is hidden.
	 */
	public final void initViews(boolean editing) {
		// Initialize members.
		confirmButton = (HoloButton)rootView.findViewById(ViewIds.confirm_button);
		deleteButton = (HoloButton)rootView.findViewById(ViewIds.delete_button);
		addConditionButton = (TextView)rootView.findViewById(ViewIds.add_condition_button);
		bidLabel = (TextView)rootView.findViewById(ViewIds.label_bid);
		askLabel = (TextView)rootView.findViewById(ViewIds.label_ask);
		changeLabel = (TextView)rootView.findViewById(ViewIds.label_change);
		priceLabel = (TextView)rootView.findViewById(ViewIds.label_price);
		valueView = (TextView)rootView.findViewById(ViewIds.value_view);
		statusView = (TextView)rootView.findViewById(ViewIds.status_view);
		saveContactsButton = (HoloButton)rootView.findViewById(ViewIds.save_contacts_button);
		loadContactsButton = (HoloButton)rootView.findViewById(ViewIds.load_contacts_button);
		conditionsScroll = (ScrollView)rootView.findViewById(ViewIds.conditions_scroll);
		// Touching the scroll area clears focus from any row's amount field. Returning false lets
		// the scroll view still handle the touch.
		conditionsScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (ConditionView condition : conditionViews) {
					if (condition.amountEdit.hasFocus()) {
						condition.amountEdit.clearFocus();
					}
				}
				
				return false;
			}
		});
		infoContainer = (LinearLayout)rootView.findViewById(ViewIds.info_container);
		valueView.setTag(-1);
		
		if (AbstractBaseApplication.getRegularTypeface() != null) {
			askLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
			bidLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
			changeLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
			priceLabel.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		
		statusView.setTextColor(ThemeManager.getTheme().getTextColor());
		bidLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		askLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		changeLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		priceLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		if (editingExisting) {
			addConditionButton.setVisibility(View.GONE);
		}
		
		// The same view as conditionsScroll, found by the same id.
		scrollContainer = (ScrollView)rootView.findViewById(ViewIds.conditions_scroll);
		conditionsContainer = (FrameLayout)rootView.findViewById(ViewIds.conditions_container);
		contactsContainer = (LinearLayout)rootView.findViewById(ViewIds.contacts_container);
		
		scrollContainer.setBackgroundColor(ThemeManager.getTheme().getBackgroundColor());
		
		int type = computeFieldMask();
		if (type == -1 && alertSpec.getBasicQuote() != null) {
			type = alertSpec.getBasicQuote().getInstrumentType();
		}
		
		
		ConditionView conditionView = null;
		if (alertSpec.getBasicQuote() != null) {
			if (AppEnvironment2.getInstance().getNetworkConfig().getValueColumns().size() > 0) {
				for (ValueGroup vg : (Collection<ValueGroup>) AppEnvironment2.getInstance().getNetworkConfig().getValueColumns()) {
					if (vg.getKey() == type) {
						conditionView = new ConditionView(context,
						                                  false,
						                                  alertSpec,
						                                  type,
						                                  conditionsContainer,
						                                  null,
						                                  editingExisting,
						                                  0,
						                                  null,
						                                  -1,
						                                  null);
					}
				}
			} else {
				conditionView = new ConditionView(context,
						                          false,
						                          alertSpec,
						                          type,
						                          conditionsContainer,
						                          null,
						                          editingExisting,
						                          0,
						                          null,
						                          -1,
						                          null);
			}
		}

		if (editing) {
			confirmButton.setText(AbstractBaseApplication.resources.getString(StringIds2.update));
			deleteButton.setText(AbstractBaseApplication.resources.getString(StringIds2.delete));
			saveContactsButton.setVisibility(View.GONE);
			loadContactsButton.setVisibility(View.GONE);
			((LinearLayout)rootView.findViewById(ViewIds.contacts_buttons_bar)).setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.GONE);
		}

		// For an existing trailing alert, the first row is bound to activeAlert before it is
		// added.
		if (conditionView != null) {
			if (editingExisting) {
				conditionView.bindAlert(activeAlert);
			}
		
			conditionViews.add(conditionView);
			conditionsContainer.addView(conditionView.rootView, conditionParams);
		}

		
		progressDialog = new LoadingDialog(context);
		// requestWindowFeature has to be called before the dialog's content is set.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringIds2.saving));
		progressDialog.setCancelable(false);
	}

	// Returns false if an existing price alert has the same instrument, operator and price.
	public final boolean validateCondition(AlertConditionBase object) {
		PriceCondition condition = null;
		boolean sameMarket = false;
		boolean sameSymbol = false;
		boolean sameOperator = false;
		boolean sameLocation = false;
		double basePrice = 0;
		TrailingStopCondition activeAlert = null;

		// New alerts compare the given price condition with open price alerts. Existing ones treat
		// it as a trailing condition and compare it only with open trailing alerts.
		if (!editingExisting) {
			condition = (PriceCondition)object;
		} else {
			activeAlert = (TrailingStopCondition)object;
			basePrice = activeAlert.getStartValue();
		}
		
		double[] data = null;
		
		// The series (argument 100) comes from instrumentKey. Without it, the trailing path
		// returns true at the first open trailing alert.
		if (instrumentKey != null) {
			data = instrumentKey.data.getSeries(100);
		}
		
		Vector<AlertRequest> ts = AppEnvironment2.getInstance().getCallback().getOpenOrders();
		for (AlertRequest alert : ts) {
			AlertConditionRecord Record = alert.getCondition();

			if (!editingExisting && !(Record.getData() instanceof PriceCondition)) {
				continue;
			} else if (editingExisting && !(Record.getData() instanceof TrailingStopCondition)) {
				continue;
			}
			
			if (editingExisting) {
				TrailingStopCondition trail = (TrailingStopCondition)Record.getData();
				LabeledValue instr = trail.getInstrument();
				
				sameMarket = instr.getValue().equals(activeAlert.getInstrument().getValue());
				sameSymbol = instr.getName().equals(activeAlert.getInstrument().getName());
				
				if (data == null) {
					return true;
				}
				
				double trailBasePrice = trail.getReferencePrice();
				double trailInputPrice = trail.getBoundaryLevel();
				
				// The check passes when the other alert's reference price lies below the first
				// series value. Otherwise the loop finds that price's index, or data.length when
				// it is absent, for matchesTrend. For example, data [5, 6, 7] with reference 6
				// gives index 1.
				if (trailBasePrice < data[0]) {
					return true;
				}
				
				int i = 0;
				while (i < data.length && (data[i] != trailBasePrice)) {
					i++;
				}
				
				if (sameMarket && sameSymbol && Alert.matchesTrend(i, trailInputPrice, tolerance, referencePrice, basePrice)) {
					return true;
				}
			} else {
				PriceCondition existing = (PriceCondition)Record.getData();
				
				LabeledValue instr = existing.getInstrument();
				
				sameMarket = instr.getValue().equals(condition.getInstrument().getValue());
				sameSymbol = instr.getName().equals(condition.getInstrument().getName());
				sameOperator = existing.getOperator().equals(condition.getOperator());
				// Equal prices count as a clash only for unsaved alerts, so an update never fails
				// on price.
				sameLocation = existing.getPrice() == condition.getPrice() ? !persisted ? true : false : false;
				
				if (sameMarket && sameSymbol && sameOperator && sameLocation) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Even indices take the even-row colour and odd ones the odd-row colour; null entries are
	 * skipped but still count for parity.
	 */
	public void refreshRowColors() {
		for (int i = 0; i < conditionViews.size(); i++) {
			if (conditionViews.get(i) == null) {
				continue;
			}
			
			if (i % 2 == 0) {
				conditionViews.get(i).rootView.setBackgroundColor(ThemeManager.getTheme().getEvenRowColor());
			} else {
				conditionViews.get(i).rootView.setBackgroundColor(ThemeManager.getTheme().getOddRowColor());
			}
		}
	}

	/**
	 * Replaces all contact rows with the user's saved default contacts, stored base64-serialised
	 * under DEFAULT_ALERT_CONTACTS. When push states are stored, a matching state triggers the
	 * enable prompt and no device is added.
	 */
	public void loadDefaultContacts(View button) {
		String emailStr = null;
		Vector<AlertContact> tempVector = null;
		List<String> stateList = null;
		SharedPreferences settings = UserWorkspaceStore.getUserPreferences(context, AppEnvironment2.getInstance().getCallback());
		boolean missingKey = settings.contains("DEFAULT_ALERT_CONTACTS") == false;
		
		emailStr = settings.getString("DEFAULT_ALERT_CONTACTS", null);
		tempVector = new Vector<AlertContact>();
		if (emailStr != null) {
			tempVector = (Vector)unnamed.StringUtils3.deserializeFromBase64(emailStr);
		}
		
		if (settings.contains("PUSH_NOTIFS")) {
			try {
				stateList = (List<String>)unnamed.StringUtils3.deserializeFromBase64(settings.getString("PUSH_NOTIFS", null));
			} catch (Exception e) {
			}
		}
		
		if (stateList != null) {
			for (String state : stateList) {
				String[] currentStateArr = state.split("\\|");
				// For example, state "1|0" prompts, while "1|1" or "2|0" does not; the loop stops
				// at the first prompt.
				if (currentStateArr[0].equals("1") && currentStateArr[1].equals("0")) {
					promptEnableNotifications();
					break;
				}
			}
		} else if (missingKey) {
			// With neither a saved contacts key nor push states, the active device, if any, is
			// added as a default contact.
			Device activeDevice = PushDeviceManager.getInstance().getActiveDevice();
			
			if (activeDevice != null) {
				tempVector.add(new AlertContact(ContactFields.DEVICE, activeDevice));
			}
		}
		
		if (tempVector == null) {
			return;
		}
		
		contactViews.clear();
		contactsContainer.removeAllViews();
		
		for (AlertContact contact : tempVector) {
			ContactView cv = new ContactView(context, true, contactsContainer, persisted);
			cv.selectContact(contact);
			if (!contactViews.contains(cv)) {
				if (contactViews.size() % 2 == 0) {
					cv.rootView.setBackgroundColor(ThemeManager.getTheme().getEvenRowColor());
				} else {
					cv.rootView.setBackgroundColor(ThemeManager.getTheme().getOddRowColor());
				}
				
				contactViews.add(cv);
				contactsContainer.addView(cv.rootView);
			}
		}
	}

	/**
	 * From a worker thread, validates each contact row on the UI thread, one at a time. It stops
	 * at the first invalid or repeated contact; otherwise it stores the contacts as the defaults
	 * and posts a confirmation.
	 */
	public void saveDefaultContacts(View button) {
		progressDialog.setMessage(AbstractBaseApplication.resources.getString(StringIds2.saving));
		progressDialog.show();
		
		Runnable r = new Runnable() {
			public void run() {
				UserAccount user = AppEnvironment2.getInstance().getCallback();
				SharedPreferences settings = UserWorkspaceStore.getUserPreferences(context, user);
				Vector<AlertContact> tempVector = new Vector<AlertContact>();
				for (final ContactView contactView : contactViews) {
					final Object lock = new Object();
					validating = true;
					Handler mainHandler;
			
					// validate on the UI thread and wait for the result
					synchronized (lock) {
						mainHandler = AbstractBaseApplication.mainHandler;
						mainHandler.post(new Runnable() {
							public void run() {
								synchronized (lock) {
									if (contactView.validateContact(true, true)) {
										lock.notify();
									} else {
										validating = false;
										lock.notify();
									}
								}
							}
						});
						try {
							lock.wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
							return;
						}
					}
					
					// validating stays true when the row passed, while false ends the save without
					// storing anything.
					if (!validating) {
						progressDialog.dismiss();
						return;
					}
					
					// A contact equal to one already collected ends the save, and the duplicate is
					// reported on the UI thread.
					if (tempVector.contains(contactView.getSelectedContact())) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(context, AbstractBaseApplication.resources.getString(StringIds2.alert_duplicate_contact, contactView.getSelectedContact().getEmail()), Toast.LENGTH_LONG).show();
							}
						});
						
						
						return;
					}

					tempVector.add(contactView.getSelectedContact());
				}
				
				SharedPreferences.Editor editor = settings.edit();
				// commit writes synchronously on this worker thread before the confirmation is
				// posted.
				editor.putString("DEFAULT_ALERT_CONTACTS", unnamed.StringUtils3.serializeToBase64(tempVector));
				editor.commit();
				
				AbstractBaseApplication.mainHandler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						Placeholders.showMessageDialog(context, 0, StringIds2.contacts_saved);
					}
				});
			}	
		};			
		new Thread(r).start();
	}
	
	/**
	 * Any change of alert should go through here so that activeAlert matches it.
	 */
	public void setCurrentAlert(AlertRequest currentAlert) {
		this.currentAlert = currentAlert;
		
		activeAlert = getActiveAlertOrNull();
	}
}
