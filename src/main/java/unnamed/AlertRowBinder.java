/*
 * Builds and fills one row of an alert list from an alert request. The constructor inflates the
 * row layout and calls initViews, which finds the child views, tints the icons and shows or hides
 * them by alert type. bind then writes the time and status lines according to the alert type and
 * the description according to the condition's kind. It resolves the quote item for the
 * condition's instrument and returns it. setFullDescription only affects text written by a later
 * bind; the click-listener setters can be called any time after construction.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.bridge.Alert;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlertRowBinder {
	public final BaseTradingSession tradingSession;
	public LayoutInflater inflater;
	public View rootView;
	public TextView statusView;
	public TextView timeView;
	public ImageView leftIcon;
	public ImageView rightIcon;
	public ImageView triggeredIcon;

	public View.OnClickListener leftIconClickListener;
	public View.OnClickListener rightIconClickListener;
	public View.OnClickListener triggeredIconClickListener;
	/**
	 * Source of the condition, timestamps and user description read by bind; for DELETED rows it
	 * must be a TimedAlert.
	 */
	public AlertRequest alertData;
	public Alert.AlertType alertType;
	public TextView descriptionView;
	/**
	 * Created anew on each bind from the network config's date pattern; only the DELETED case
	 * formats with it.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Chooses the long or short description form on the next bind; false by default.
	 */
	public boolean fullDescription;
	/**
	 * Set by bind from resolveItem; null until the first bind whose condition is of a handled
	 * kind.
	 */
	public Quote2 alertItem;
	public boolean collapsed = false;
	/**
	 * When true, bind replaces the description with the quote's display name and hides the time
	 * and status lines.
	 */
	public boolean compact;
	
	/**
	 * Fields are assigned before initViews runs, because initViews reads alertType to decide icon
	 * visibility.
	 */
	public AlertRowBinder(Context context, AlertRequest alertData, Alert.AlertType alertType, boolean compact, ViewGroup root, BaseTradingSession tradingSession) {
		this.alertData = alertData;
		this.alertType = alertType;
		this.tradingSession = tradingSession;
		this.compact = compact;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing root with attachToRoot false gives rootView layout parameters from that parent
		// without adding it, so the caller must add rootView itself.
		rootView = inflater.inflate(ResourceIds4.alertListItem, root, false);
		
		initViews();
	}
	
	/**
	 * Caches child views once so bind can reuse them; all three icons are tinted with the color
	 * scheme's dark text colour.
	 */
	public final void initViews() {
		descriptionView = (TextView) rootView.findViewById(ViewIds.alertDescription);
		timeView = (TextView) rootView.findViewById(ViewIds.alertTime);
		statusView = (TextView) rootView.findViewById(ViewIds.alertStatus);
		leftIcon = (ImageView) rootView.findViewById(ViewIds.alertLeftIcon);
		leftIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.icAlertLeft, AppNavigation.getAppState().getColorScheme().getDarkTextOrDefault()));

		rightIcon = (ImageView) rootView.findViewById(ViewIds.alertRightIcon);
		rightIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.icAlertRight, AppNavigation.getAppState().getColorScheme().getDarkTextOrDefault()));

		triggeredIcon = (ImageView) rootView.findViewById(ViewIds.alertTriggeredIcon);
		triggeredIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.icAlertTriggered, AppNavigation.getAppState().getColorScheme().getDarkTextOrDefault()));
		
		// Left and right icons appear only for ACTIVE alerts; TRIGGERED and DELETED rows hide them
		// with GONE so they take no space.
		if(alertType == Alert.AlertType.ACTIVE) {
			leftIcon.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			leftIcon.setVisibility(View.GONE);
			rightIcon.setVisibility(View.GONE);
		}
		
		if(alertType == Alert.AlertType.TRIGGERED) {
			triggeredIcon.setVisibility(View.VISIBLE);
			
			// Lays the description out to the left of the triggered icon so the two do not
			// overlap; the cast requires the description's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, triggeredIcon.getId());
		} else {
			triggeredIcon.setVisibility(View.GONE);
		}

		descriptionView.setTextColor(AppNavigation.getAppState().getSizeConfigA());
		// Typefaces are changed only when the application has loaded one; otherwise the layout's
		// own fonts stay.
		if(AbstractBaseApplication.getRegularTypeface() != null) {
			descriptionView.setTypeface(AbstractBaseApplication.getRegularTypeface());
			timeView.setTypeface(AbstractBaseApplication.getRegularTypeface());
			statusView.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
	}

	/**
	 * Maps deletion status codes 1, 2, 3 and 10 to string resources; any other code yields an
	 * empty string.
	 */
	public final String getStatusText(int statusCode) {
		switch(statusCode) {
			case 3:
				return AbstractBaseApplication.resources.getString(StringRes.deleteStatus3);
			case 2:
				return AbstractBaseApplication.resources.getString(StringRes.deleteStatus2);
			case 1:
				return AbstractBaseApplication.resources.getString(StringRes.deleteStatus1);
			case 10:
				return AbstractBaseApplication.resources.getString(StringRes.deleteStatus10);
			default:
				return "";
		}
	}

	/**
	 * The returned item stays as it was before the call when the condition is neither complex, a
	 * study alert nor an AlertCondition, because only those branches assign alertItem.
	 */
	public Quote2 bind(Iterable<Quote2> quoteItems) {
		AlertConditionRecord timeRecord = alertData.getCondition();
		AlertConditionBase condition = timeRecord.getData();
		// One pattern is used for every date in the row, whether it is formatted by Android's
		// DateFormat or by SimpleDateFormat.
		String dateFormat = AppEnvironment2.getInstance().getNetworkConfig().getDatePattern();
		this.dateFormat = new SimpleDateFormat(dateFormat);
		// The creation text comes from the condition record's timestamp, cast to long
		// milliseconds.
		String creationTimeString = (String) android.text.format.DateFormat.format(dateFormat, (long) timeRecord.getTimestamp());
		
		// Shown by default so a row reused after a compact bind is visible again; the compact
		// branch hides it at the end.
		statusView.setVisibility(View.VISIBLE);
		switch(alertType) {
			case ACTIVE:
				// Expiry is the creation time plus getDaysUntilAlert calendar days; Calendar rolls
				// months over, so 10 days added to the 25th of a 30-day month gives the 5th of the
				// next month.
				Calendar expirationCalendar = Calendar.getInstance();
				expirationCalendar.setTime(new Date((long) timeRecord.getTimestamp()));
				expirationCalendar.add(Calendar.DATE, alertData.getDaysUntilAlert());
				timeView.setText(AbstractBaseApplication.resources.getString(StringRes.alertExpiresOn, (String) android.text.format.DateFormat.format(dateFormat, expirationCalendar.getTime())));
				timeView.setTextColor(AppNavigation.getAppState().getPrimaryColor());
				
				statusView.setText(AbstractBaseApplication.resources.getString(StringRes.alertCreatedOn, creationTimeString));
				statusView.setTextColor(AppNavigation.getAppState().getPrimaryColor());
				break;
			case TRIGGERED:
				String triggeredDateString;
				// If reading the start time throws NumberFormatException, the row still renders,
				// with an empty triggered date.
				try {
					triggeredDateString = (String) android.text.format.DateFormat.format(dateFormat, alertData.getStartTime().getTimeInMillis());
				} catch(NumberFormatException nfe) {
					triggeredDateString = "";
					nfe.printStackTrace();
				}

				timeView.setText(AbstractBaseApplication.resources.getString(StringRes.alertTriggeredOn, triggeredDateString));
				timeView.setTextColor(AppNavigation.getAppState().getPrimaryColor());
				
				statusView.setText(AbstractBaseApplication.resources.getString(StringRes.alertCreatedOn, creationTimeString));
				statusView.setTextColor(AppNavigation.getAppState().getPrimaryColor());
				break;
			case DELETED:
				// This cast needs every DELETED alert to be a TimedAlert, or a ClassCastException
				// is thrown.
				TimedAlert timedAlert = (TimedAlert) alertData;
				String dateText = this.dateFormat.format(timedAlert.getDeletionTime().getTimeInMillis());
				int status = timedAlert.getDeletionStatus();
				String statusText = getStatusText(status);

				// Status 10 puts the status text on the status line and the labelled date on a
				// separate time line. Other codes hide the time line and join status, connector
				// and date on the status line. For example, code 2 gives the deleteStatus2 text,
				// the connector and the date; an unknown code starts that line with a space.
				if (status == 10) {
					timeView.setVisibility(View.VISIBLE);
					statusView.setText(statusText);
					timeView.setText(AbstractBaseApplication.resources.getString(StringRes.deletionDateLabel) + " " + dateText);
				} else {
					timeView.setVisibility(View.GONE);
					statusText = statusText + " " + AbstractBaseApplication.resources.getString(StringRes.deletionDateConnector) + " " + dateText;
					statusView.setText(statusText);
				}

				statusView.setTextColor(AppNavigation.getAppState().getPrimaryColor());
				break;
		}
		

		// Complex conditions take their text from NumberFormatter; the instrument key is built the
		// same way as the full keys that resolveItem compares against.
		if(condition instanceof ComplexAlertCondition) {
			ComplexAlertCondition complexCondition = ((ComplexAlertCondition) condition);
			LabeledValue instrument = complexCondition.getInstrument();
			String instrumentKey = WorkspaceInstrument.buildKey(instrument.getName(), instrument.getValue());
			alertItem = resolveItem(quoteItems, instrumentKey, instrument.getDisplayName());
			// A saved condition leaves out its instrument's own price side (bid for type 0), which
			// the parts, sharing this instrument, name from its flag, set as the alert screen sets it.
			instrument.setFlag(alertItem.getBasicQuote().getInstrumentType() == 0);
			// The short form is computed on every bind and used only when fullDescription is
			// false; the two calls differ only in their second argument.
			String affixedDescription = NumberFormatter.format(complexCondition, false, true);
			String description;
			
			if(fullDescription) {
				description = NumberFormatter.format(complexCondition, true, true);
			} else {
				description = affixedDescription;
			}
			
			descriptionView.setText(description);
		} else {
			
			// Codes and labels are parallel arrays: the label for a code sits at the same index,
			// so the labels array must be at least as long as the codes array.
			String[] timeScaleCodes = AbstractBaseApplication.resources.getStringArray(ArrayIds.timeScaleCodes);
			String[] timeScale = AbstractBaseApplication.resources.getStringArray(ArrayIds.timeScaleLabels);
			
			if(condition instanceof StudyAlert) {
				StudyAlert studyAlert = (StudyAlert) condition;
				int id = StringRes.studyAlertDescription;
				int j = 0;
				// The time scale is truncated to int before matching, so 60.0 becomes "60"; if no
				// code matches, the raw code string is shown.
				String timeScaleCode = String.valueOf((int)studyAlert.getTimeScale());
				String timeScaleValue = timeScaleCode;
				
				// A study alert nested inside a trailing stop uses a different template with the
				// same four arguments.
				if(studyAlert.getParent() instanceof TrailingStopCondition)
					id = StringRes.studyAlertTrailingDescription;
				
				// Linear, case-insensitive search; j ends at the index of the first matching code.
				for(String timeScaleCodeTmp : timeScaleCodes) {
					if(timeScaleCodeTmp.equalsIgnoreCase(timeScaleCode)) {
						timeScaleValue = timeScale[j];
						break;
					}
					j++;
				}
				
				LabeledValue instrument = studyAlert.getInstrument();
				String instrumentKey = WorkspaceInstrument.buildKey(instrument.getName(), instrument.getValue());
				alertItem = resolveItem(quoteItems, instrumentKey, instrument.getDisplayName());
				// Template arguments in order: study name, value text, instrument display name,
				// time-scale label.
				descriptionView.setText(AbstractBaseApplication.resources.getString(id, studyAlert.getStudyName(), studyAlert.getValueText(), studyAlert.getInstrument().getDisplayName(), timeScaleValue));
			} else if(condition instanceof AlertCondition) {
				AlertCondition singleCondition = (AlertCondition) condition;
				LabeledValue instrument = ((AlertCondition) condition).getInstrument();
				String instrumentKey = WorkspaceInstrument.buildKey(instrument.getName(), instrument.getValue());
				alertItem = resolveItem(quoteItems, instrumentKey, instrument.getDisplayName());
				
				// Only price and trailing-stop conditions set text here; any other AlertCondition
				// leaves the description view as it was.
				if (singleCondition instanceof  PriceCondition) {
					PriceCondition priceCondition = (PriceCondition) singleCondition;
					// The display name is written first as a fallback and is replaced below when
					// alertItem is present.
					descriptionView.setText(priceCondition.getInstrument().getDisplayName());
					// mapReverse turns the condition's field code back into the key used to look
					// up the field's resource string.
					ShortMapping fieldMapping = AppEnvironment2.getInstance().getSession().getSettings();
	
					if(alertItem != null) {
						DateFormatter priceFormatter = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();
						// In both forms a non-blank user description wins. Otherwise the full form
						// reads "label: field operator price" and the short form uses the
						// priceAlertDescription template, which adds the instrument name. The
						// price is formatted with the quote's decimal count.
						if(fullDescription) {
							if(!StringUtils3.isBlank(alertData.getDescription())) {
								descriptionView.setText(alertData.getDescription());
							} else {
								descriptionView.setText(AbstractBaseApplication.resources.getString(StringRes.priceAlertLabel) + ": " + AlertHelper.getResourceString(fieldMapping.mapReverse((short) priceCondition.getField())) + " " + priceCondition.getOperatorSymbol() + " " + QuoteFieldFormatting.formatNumber((short) priceCondition.getField(), priceCondition.getPrice(), alertItem.getBasicQuote().getAllDecimals(), priceFormatter));
							}
						} else if(!StringUtils3.isBlank(alertData.getDescription())) {
							descriptionView.setText(alertData.getDescription());
						} else {
							descriptionView.setText(AbstractBaseApplication.resources.getString(StringRes.priceAlertDescription, instrument.getName(), AlertHelper.getResourceString(fieldMapping.mapReverse((short) priceCondition.getField())), priceCondition.getOperatorSymbol(), QuoteFieldFormatting.formatNumber((short) priceCondition.getField(), priceCondition.getPrice(), alertItem.getBasicQuote().getAllDecimals(), priceFormatter)));
						}
					} else {
						// Overwrites the fallback display name, leaving the description empty when
						// no quote item was resolved.
						descriptionView.setText("");
					}
				} else if(singleCondition instanceof TrailingStopCondition) {
					int j = 0;
					TrailingStopCondition trailingStop = (TrailingStopCondition) singleCondition;
					// The trailing stop's condition code is matched against the same time-scale
					// codes, with the same fallback to the raw code.
					String timeScaleCode = String.valueOf(trailingStop.getConditionCode());
					String timeScaleValue = timeScaleCode;
					 
					for(String timeScaleCodeTmp : timeScaleCodes) {
						if(timeScaleCodeTmp.equalsIgnoreCase(timeScaleCode)) {
							timeScaleValue = timeScale[j];
							break;
						}
						j++;
					}
					
					// Arguments: field resource string, instrument display name, time-scale label.
					descriptionView.setText(AbstractBaseApplication.resources.getString(StringRes.trailingStopAlertDescription, AlertHelper.getResourceString(AppEnvironment2.getInstance().getSession().getSettings().mapReverse((short)trailingStop.getField())), instrument.getDisplayName(), timeScaleValue));
				}
			}
		}
		
		// Runs after all other text is set, so compact mode always overrides it; it reads
		// alertItem and the row's layout params set at inflation.
		if(compact) {
			descriptionView.setText(alertItem.getBasicQuote().getDisplayName());
			timeView.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
			rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		return alertItem;
	}
	
	/**
	 * Looks first for a given item whose full key equals instrumentKey and returns the first
	 * match. Otherwise it looks up the network config's primary item for that key and builds a new
	 * instrument only when none exists. Both fallbacks go through the stream handler's
	 * getOrCreateWorkspace, and instrumentName is used only in the new-instrument case.
	 */
	public final Quote2 resolveItem(Iterable<Quote2> quoteItems, String instrumentKey, String instrumentName) {
		for (Quote2 item : quoteItems) {
			if (item.getBasicQuote().getFullKey().equals(instrumentKey)) {
				return item;
			}
		}

		// Reached only when no passed-in item matched, including when quoteItems is empty.
		WorkspaceInstrument workspaceInstrument = AppEnvironment2.getInstance().getNetworkConfig().getPrimaryItem(instrumentKey);

		if (workspaceInstrument == null) {
			workspaceInstrument = new WorkspaceInstrument(instrumentKey, instrumentName, tradingSession.getGlobalState());
			// A new instrument has no configured precision, so it gets 5 decimals, which the price
			// formatting in bind then uses.
			workspaceInstrument.setAllDecimals(5);
			return tradingSession.getStreamHandler().getOrCreateWorkspace(workspaceInstrument);
		}

		return tradingSession.getStreamHandler().getOrCreateWorkspace(workspaceInstrument);
	}

	public void setFullDescription(boolean fullDescription) {
		this.fullDescription = fullDescription;
	}

	/**
	 * Each setter stores the listener and attaches it to the icon right away; icons hidden by
	 * initViews can still hold listeners.
	 */
	public void setLeftIconClickListener(View.OnClickListener leftIconClickListener) {
		this.leftIconClickListener = leftIconClickListener;
		this.leftIcon.setOnClickListener(leftIconClickListener);
	}

	public void setRightIconClickListener(View.OnClickListener rightIconClickListener) {
		this.rightIconClickListener = rightIconClickListener;
		this.rightIcon.setOnClickListener(rightIconClickListener);
	}

	public void setTriggeredIconClickListener(View.OnClickListener triggeredIconClickListener) {
		this.triggeredIconClickListener = triggeredIconClickListener;
		this.triggeredIcon.setOnClickListener(triggeredIconClickListener);
	}
}
