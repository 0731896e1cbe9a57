package unnamed;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.core.trading.TradingProvider;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile, credentials and group, with order lists and per-symbol open-order counts that
 * notify listeners.
 */
public abstract class UserAccount implements CalendarSettings, Symbolic
{

	public final String id;
	public final String email;

	public String password;
	public String tempPassword;

	/** Group stored under "realUg"; defaults to the "user_group" value. */
	public String realUserGroup;

	public BrokerAccount group;
	public final boolean demoMode;

	public int pendingCount = 0;

	public String firstName;
	public String lastName;
	public String phone;
	public String company;
	public String country;
	public String isoCountryCode;

	public Vector openOrders = new Vector();
	public Vector pendingOrders = new Vector();
	public Vector closedOrders = new Vector();
	public Vector watchlists = new Vector();
	public Vector positions = new Vector();
	public Map symbolCounts = new Hashtable();

	public Vector history = new Vector();
	public Vector trades = new Vector();
	public Vector messages = new Vector();

	public String tradingAccount;
	public String featureType;

	public int accountType;

	/** Whether the user completed registration; null while the server has not said. */
	public Boolean registered;

	public CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();

	/** The signed-in user's name; null or blank for a guest. */
	public String userName;

	/** Alert lists of the user; the alert manager fills, clears and replaces their contents in place. */
	public Vector activeAlerts = new Vector();
	public Vector triggeredAlerts = new Vector();
	public Vector deletedAlerts = new Vector();
	public Vector pendingAlerts = new Vector();
	public Vector pendingRules = new Vector();
	public Vector alertRules = new Vector();
	/** Ids of the requests sent for triggered and deleted alerts, to match the responses. */
	public Vector triggeredRequestIds = new Vector();
	public Vector deletedRequestIds = new Vector();
	/** Log of alert events; cleared when the active alerts list is refreshed. */
	public Vector logger = new Vector();

    /**
     * The account type is read from the app config when the account is built.
     */
    public UserAccount(String email, String password, BrokerAccount group, boolean demo, String userId) {
        this.email = email;
        this.password = password;
        this.group = group;

        this.id = userId;
        this.demoMode = demo;
        this.accountType = AppEnvironment2.getInstance().getNetworkConfig().getContext().getFeed().getHoursOffset();
    }


	/**
	 * A null JSON object gives an account with no id, email or profile fields. Otherwise every
	 * required key must be present, or JSONException is thrown.
	 */
	public UserAccount(BrokerInfo2 broker, JSONObject jObject, boolean isDemo) throws JSONException
	{
        this.demoMode = isDemo;
        this.accountType = AppEnvironment2.getInstance().getNetworkConfig().getContext().getFeed().getHoursOffset();

		if (jObject == null)
		{
			this.email = null;
			this.id = null;
		}
		else
		{
			this.id = jObject.getString("id");
			this.email = jObject.getString("email");
			this.password = jObject.getString("password");

			String tempPass = jObject.optString("temp_password");
			// An empty temp password is stored as null; toJson writes null back as "", so a round
			// trip keeps it.
			this.tempPassword = ("".equalsIgnoreCase(tempPass)) ? null : tempPass;
			String ug = jObject.getString("user_group");

			// The group is looked up by name on the broker and created there if absent.
			BrokerAccount bGroup = broker.findOrCreateAccount(ug);

			this.group = bGroup;

			// realUg falls back to user_group when missing.
			this.realUserGroup = jObject.optString("realUg", ug);

			this.firstName = jObject.getString("firstName");
			this.lastName = jObject.getString("lastName");
			this.phone = jObject.getString("phone");
			// Company is optional and may stay null.
			this.company = jObject.optString("company", null);
			this.country = jObject.getString("country");
			this.isoCountryCode = jObject.getString("isoCountryCode");
		}
	}

	public Vector getMessages()
	{
		return messages;
	}

	public Vector getTrades()
	{
		return trades;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public int getAccountType() {
		// 0 counts as unset, so the config is read again until it gives a non-zero type.
		if (accountType == 0) {
			accountType = AppEnvironment2.getInstance().getNetworkConfig().getContext().getFeed().getHoursOffset();
		}
		return accountType;
	}

	public int getSymbolCount(String symb)
	{
		Integer count = ((Integer) symbolCounts.get(symb));
		// Symbols never counted report 0.
		return (count == null) ?  0 : count.intValue();
	}

	public String getPassword()
	{
		return this.password;
	}

	public Vector getPositions()
	{
		return positions;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public final boolean isDemoMode()
	{
		return demoMode;
	}

	public final String getRealUserGroup()
	{
		return realUserGroup;
	}

	public String getTempPassword() {
		return this.tempPassword;

	}

	public int getPendingCount()
	{
		return pendingCount;
	}

	public BrokerAccount getGroup()
	{
		return group;
	}

	public final String getGroupName()
	{
		return (group != null) ? group.getAccountType() : null;
	}

	public String getEmail()
	{
		return email;
	}

	public void addSymbol(AlertRequest order)
	{
		incrementSymbolCount(AlertHelper.getInstrumentKey(order));
	}

	public void incrementSymbolCount(String symbName)
	{
		Integer value = (Integer) symbolCounts.get(symbName);
		// Listeners get the count before the change, with 0 when the symbol had none.
		Integer oldValue = (Integer) symbolCounts.put(symbName, (value != null) ? value.intValue() + 1 : 1);
		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			((Listener) i.next()).onSymbolCountChanged(symbName, oldValue != null ? oldValue.intValue() : 0);
		}
	}

	public boolean isUngrouped()
	{
		// Without a group the account is never counted as ungrouped; with one, a null or empty
		// entry list counts.
		return (group != null)
				? (group.getInstruments() == null || group.getInstruments().isEmpty())
				: false;
	}

	public boolean isCredentialsSet()
	{
		return email != null && password != null;
	}

	public boolean isPremium()
	{
		// True when the feature type string occurs inside the PREMIUM name; with no feature type
		// set, FREE is tested.
		return FeatureTypeEnum.PREMIUM.toString().contains(getFeatureType());
	}

	public boolean isTerminal()
	{
		return FeatureTypeEnum.TERMINAL.toString().contains(getFeatureType());
	}

	/**
	 * Premium and terminal users see no ads, so the ads-free feature comes with their feature type.
	 */
	public boolean isAdsFreeIncluded()
	{
		return isPremium() || isTerminal();
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public void setCompany(String company)
	{
		this.company = company;
	}

	public void setFeatureType(String featureType)
	{
		this.featureType = featureType;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setIsoCountryCode(String isoCountryCode)
	{
		this.isoCountryCode = isoCountryCode;
	}

	public Vector getOpenOrders() {
		return this.openOrders;
	}

	public void setTradingAccount(String tradingAccount)
	{
		this.tradingAccount = tradingAccount;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/** Returns the e-mail address, or "nulluser" when it is blank. */
	public String getCode()
	{
		if( StringUtils3.isBlank(this.email) )
		{
			return "nulluser";
		} else
		{
			return this.email;
		}
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	@Override
	public String getId()
	{
		return this.id;
	}

	public Vector getPendingOrders() {
		return this.pendingOrders;
	}

	public void setAccountType(int accountType)
	{
		this.accountType = accountType;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public final String getTertiaryText() {
		return getGroupName();
	}

	/**
	 * A user of a broker group keeps its files in the group's folder.
	 */
	public boolean usesTenantDirectory() {
		return group != null;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setTempPassword(String tempPassword)
	{
		this.tempPassword = tempPassword;
	}

	public void setPendingCount(int pendingCount)
	{
		this.pendingCount = pendingCount;
	}

	public void setGroup(BrokerAccount group) {
		this.group = group;
	}

	public Vector getClosedOrders() {
		return closedOrders;
	}

	public void addListener(Listener l)
	{
		listeners.add(l);
	}

	public boolean isTrialGroup() {
		return group != null && group.isShowNewsHeadline();
	}

	public void refreshSymbolCounts()
	{
		// Counts are cleared before the rebuild, so they reflect only the current open orders.
		symbolCounts.clear();

		// Locks the open-order list so it cannot change during the count.
		synchronized(openOrders)
		{
			Vector openOrders = this.getOpenOrders();

			for (Object openOrder : openOrders)
			{
				AlertRequest o = (AlertRequest) openOrder;
				AlertConditionBase ttc = o.getCondition().getData();

				LabeledValue symbol = null;
				// Only orders whose trigger is an AlertCondition with an instrument are counted.
				if (ttc instanceof AlertCondition) {
					symbol = ((AlertCondition) ttc).getInstrument();
				}
				if (symbol != null)
				{
					// Key format is name|value, for example "EURUSD|1".
					String key = symbol.getName() + "|" + symbol.getValue();
					Integer value = (Integer) symbolCounts.get(key);
					symbolCounts.put(key, (value != null) ? value.intValue() + 1 : 1);
				}
			}
		}
		// One onUpdated call follows the whole rebuild; no per-symbol events are sent.
		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			((Listener) i.next()).onUpdated();
		}
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("email", email);
		o.put("password", password);
		o.put("temp_password", this.tempPassword != null ? this.tempPassword : "");
		// The group must be set here, since its label is read directly.
		o.put("user_group", group.getAccountType());
		o.put("firstName", firstName);
		o.put("lastName", lastName);
		o.put("phone", phone);
		o.put("company", company);
		o.put("country", country);
		o.put("isoCountryCode", isoCountryCode);
		o.put("realUg", realUserGroup);
		return o;
	}

	public void decrementSymbol(AlertRequest order)
	{
		decrementSymbolCount(AlertHelper.getInstrumentKey(order));
	}

	public void decrementSymbolCount(String symbName)
	{
		Integer value = (Integer) symbolCounts.get(symbName);
		// Counts never go below zero; a missing or zero count is stored as 0.
		Integer oldValue = (Integer) symbolCounts.put(symbName, (value != null && value.intValue() != 0) ? value.intValue() - 1 : 0);
		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			((Listener) i.next()).onSymbolCountChanged(symbName, oldValue != null ? oldValue.intValue() : 0);
		}
	}

	public Vector getHistory()
	{
		return history;
	}

	public Vector getWatchlists()
	{
		return watchlists;
	}

	/**
	 * Searches open, then pending, then closed orders and returns the expression of the first
	 * match, or null when the id is not found.
	 */
	public String findSymbolName(int posId)
	{
		Vector<AlertRequest> oo = (Vector<AlertRequest>) this.getOpenOrders();
		for (AlertRequest o : oo)
		{
			if (o.getAlertId() == posId)
			{
				return o.getExpression();
			}
		}

		oo =(Vector<AlertRequest>) this.getPendingOrders();
		for (AlertRequest o : oo)
		{
			if (o.getAlertId() == posId)
			{
				return o.getExpression();
			}
		}

		oo =(Vector<AlertRequest>) this.getClosedOrders();
		for (AlertRequest o : oo)
		{
			if (o.getAlertId() == posId)
			{
				return o.getExpression();
			}
		}

		return null;
	}

	public String getTradingAccountKey()
	{
		String value = email;
		if (AppEnvironment2.getInstance().getSession().isEnabled())
		{
			// With trading on, the key is the lower-cased id of the first trading provider, an
			// underscore and the email. The provider list must not be empty.
			value = ((TradingProvider) AppEnvironment2.getInstance().getConfig().getListeners().get(0)).getProviderId().toLowerCase() + "_" + email;
		}

		return value;
	}

	/**
	 * Demo accounts, or accounts with no group, use the demo provider. Otherwise the first group
	 * entry whose feature occurs in the feature type wins, and the default provider is the
	 * fallback.
	 */
	public StringPair getProvider(){
		if (!demoMode && group != null)
		{
			if (group.getInstruments() != null)
			{
				for (InstrumentEntry2 entry : (List<InstrumentEntry2>) group.getInstruments()) {
					if (featureType != null && featureType.contains(entry.getFeature()))
					{
						return entry.getPricingProvider();
					}
				}
			}
			return AppEnvironment2.getInstance().getConfig().getDefaults();
		}
		return AppEnvironment2.getInstance().getConfig().getParent();
	}

	public String getCompany()
	{
		return this.company;
	}

	public String getFeatureType()
	{
		// An unset feature type is reported as FREE.
		if (featureType == null)
		{
			return FeatureTypeEnum.FREE.toString();
		}
		return featureType;
	}

	/**
	 * Same choice as getProvider: a matching group entry's address, else the group's host, and the
	 * default host for demo accounts or when there is no group.
	 */
	public String getServerAddress()
	{
		if (!demoMode && group != null)
		{
			if (group.getInstruments() != null)
			{
				for (InstrumentEntry2 entry : (List<InstrumentEntry2>) group.getInstruments()) {
					if (featureType != null && featureType.contains(entry.getFeature()))
					{
						return entry.getUrl();
					}
				}
			}
			return group.getServerUrl();
		}
		return AppEnvironment2.getInstance().getAuthInfo().getHost();
	}

	public String getCountry()
	{
		return this.country;
	}

	public String getIsoCountryCode()
	{
		return this.isoCountryCode;
	}

	public String getTradingAccount()
	{
		return this.tradingAccount;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public String getUserId()
	{
		return this.id;
	}

	/** The user id is the account's secondary text; the stores name the user's folders after it. */
	public String getSecondaryText()
	{
		return this.id;
	}

	/** Whether calendar use is switched on for this user; off until set. */
	public boolean calendarEnabled;

	public boolean isCalendarEnabled()
	{
		return calendarEnabled;
	}

	public void setCalendarEnabled(boolean calendarEnabled)
	{
		this.calendarEnabled = calendarEnabled;
	}

	/**
	 * An expired account is treated like no account (the demo chart database, no shared bundle);
	 * not expired until set.
	 */
	public boolean expired;

	public boolean isExpired()
	{
		return expired;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	/** Whether the user's features are restricted (alerts and news screens refuse then); off until set. */
	public boolean restricted;

	public boolean isRestricted()
	{
		return restricted;
	}

	public void setRestricted(boolean restricted)
	{
		this.restricted = restricted;
	}

	/** Whether the user's quotes are delayed (news is then monitored without the realtime feed); off until set. */
	public boolean delayed;

	public boolean isDelayed()
	{
		return delayed;
	}

	public void setDelayed(boolean delayed)
	{
		this.delayed = delayed;
	}

	/** Whether the user's stored workspace and studies load by themselves after login; off until set. */
	public boolean autoLoadEnabled;

	public boolean isAutoLoadEnabled()
	{
		return autoLoadEnabled;
	}

	public void setAutoLoadEnabled(boolean autoLoadEnabled)
	{
		this.autoLoadEnabled = autoLoadEnabled;
	}

	/** Whether trading is switched on for this user (the quote screens then offer the trading account); off until set. */
	public boolean tradingEnabled;

	public boolean isTradingEnabled()
	{
		return tradingEnabled;
	}

	public void setTradingEnabled(boolean tradingEnabled)
	{
		this.tradingEnabled = tradingEnabled;
	}

	/** Whether the user accepted the e-mail policy; until then the screens show dialog 4 on resume. */
	public boolean emailPolicyAccepted;

	public boolean isEmailPolicyAccepted()
	{
		return emailPolicyAccepted;
	}

	public void setEmailPolicyAccepted(boolean emailPolicyAccepted)
	{
		this.emailPolicyAccepted = emailPolicyAccepted;
	}

	/** Whether the user's config must be loaded from the server instead of the cached copy; off until set. */
	public boolean refreshRequired;

	public boolean isRefreshRequired()
	{
		return refreshRequired;
	}

	public void setRefreshRequired(boolean refreshRequired)
	{
		this.refreshRequired = refreshRequired;
	}

	/** The login user name: the e-mail the user signs in with. */
	public String getUserName()
	{
		return email;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/** A user without a user name has not signed in: a guest. */
	public boolean isGuest()
	{
		return StringUtils3.isBlank(email);
	}

	public Boolean getRegistered()
	{
		return registered;
	}

	/** The key the user's alerts are filed under: the user id, as the alert manager signs in and lists by. */
	public String getUserKey()
	{
		return this.id;
	}

	public Vector getActiveAlerts()
	{
		return openOrders;
	}

	/** New alerts go to the active list, so this is the same list as getActiveAlerts. */
	public Vector getAlerts()
	{
		return openOrders;
	}

	public Vector getTriggeredAlerts()
	{
		return pendingOrders;
	}

	public Vector getDeletedAlerts()
	{
		return closedOrders;
	}

	public Vector getPendingAlerts()
	{
		return pendingAlerts;
	}

	public Vector getPendingRules()
	{
		return pendingRules;
	}

	public Vector getAlertRules()
	{
		return alertRules;
	}

	public Vector getTriggeredRequestIds()
	{
		return triggeredRequestIds;
	}

	public Vector getLogger()
	{
		return logger;
	}

	public Vector getDeletedRequestIds()
	{
		return deletedRequestIds;
	}

	/** Counts a newly added active alert for its instrument. */
	public void recordAlert(AlertRequest alert)
	{
		addSymbol(alert);
	}

	/** Uncounts an alert leaving the active list; the caller removes it from the list. */
	public void removeAlert(AlertRequest alert)
	{
		decrementSymbol(alert);
	}

	/** Tells the listeners that the alert lists were replaced. */
	public void notifyChanged()
	{
		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			((Listener) i.next()).onUpdated();
		}
	}

	public static interface Listener
	{
		public void onSymbolCountChanged(String symbolName, int oldCount);
		public void onUpdated();
	}
}
