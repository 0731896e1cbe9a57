/*
 * Holds the settings of a broker account and its user group as public fields with getters and
 * setters, plus an instrument list that is created lazily. getSymbols and getGroups split
 * pipe-separated strings into lists. clone builds a new object field by field through the
 * constructor and setters, and gives the copy its own instrument list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrokerAccount implements Cloneable  {

	public boolean branded;
	/**
	 * activated is a Boolean, so it can be unset. isEnabled treats null as false.
	 */
	public Boolean activated;
	/**
	 * The list is null until the first addInstrument call, so getInstruments can return null.
	 */
	public List instruments;
	public boolean moneyManagement;
	public String accountType;
	public String submitHref;
	public String nickname;
	
	public int valuationCurrency;
	public String accountGroup;
	public String passwordType;
	
	public int minValue;
	public int maxValue;
	public String symbolList;
	public int paymentType;
	public String signals;
	public String groupList;
	public String expertAdvisors;
	
	public boolean restricted;

	/** Attributes of the user group read from the config's group element (see ConfigParser3). */
	public String configUrl;
	public int devicePushNotificationProtocol;
	public String externalLoginUrl;
	public String serverUrl;
	public boolean useGroup;
	public int showAds;
	public String disableStats;
	public String bannerScreens;
	public int interTimeDisplay;
	public int interTimeReload;
	public boolean allowIap;
	public String alertSessionGroup;
	public Boolean splashScreenAnnouncement;
	public boolean showNewsHeadline;
	/** The web domain of the group's platform; null when the config names none. */
	public String platform;
	
	public BrokerAccount(String type) {
		// A null type becomes "corporate". Any other value is stored as given.
		accountType = type == null ? "corporate" : type;
		branded = false;
	}
	
	public boolean isBranded() {
		return branded;
	}

	public void setBranded(boolean branded) {
		this.branded = branded;
	}

	public void addInstrument(InstrumentEntry2 symbol) {
		if (instruments == null) {
			instruments = new ArrayList();
		}
		instruments.add(symbol);
	}

	public Boolean getActivated() {
		return activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	/** An unset activation counts as not enabled. */
	public boolean isEnabled() {
		return activated != null && activated.booleanValue();
	}

	/**
	 * Returns the account's own list, not a copy, and null if no instrument was ever added.
	 */
	public List getInstruments() {
		return instruments;
	}

	public boolean hasMoneyManagement() {
		return moneyManagement;
	}

	public void setMoneyManagement(boolean moneyManagement) {
		this.moneyManagement = moneyManagement;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getSubmitHref() {
		return submitHref;
	}

	public void setSubmitHref(String submitHref) {
		this.submitHref = submitHref;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getValuationCurrency() {
		return valuationCurrency;
	}

	public void setValuationCurrency(int valuationCurrency) {
		this.valuationCurrency = valuationCurrency;
	}

	public String getAccountGroup() {
		return accountGroup;
	}

	public void setAccountGroup(String accountGroup) {
		this.accountGroup = accountGroup;
	}

	public void setPasswordType(String passwordType) {
		this.passwordType = passwordType;
	}

	public void setExpertAdvisors(String expertAdvisors) {
		this.expertAdvisors = expertAdvisors;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isRestricted() {
		return restricted;
	}
	
	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * Each call returns a new modifiable ArrayList, and an empty one when symbolList is null. For
	 * example, "A|B" gives [A, B], and "A|B|" also gives [A, B] because split drops trailing empty
	 * strings.
	 */
	public List getSymbols() {
		List list = new ArrayList();
		if (symbolList == null)
			return list;
		// The pipe is escaped because split takes a regular expression, in which a bare | means
		// alternation.
		String splitValues[] = symbolList.split("\\|");
		for (int i = 0; i < splitValues.length; i++)
			list.add(splitValues[i]);

		return list;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
	
	public String getSignals() {
		return signals;
	}

	public void setSignals(String signals) {
		this.signals = signals;
	}

	public String getGroupList() {
		return groupList;
	}

	public void setGroupList(String groupList) {
		this.groupList = groupList;
	}

	/**
	 * Unlike getSymbols, a non-null groupList gives a fixed-size list from Arrays.asList, on which
	 * add and remove throw UnsupportedOperationException. A null groupList gives a new empty
	 * ArrayList.
	 */
	public List getGroups() {
		if (groupList == null)
			return new ArrayList();
		else
			return Arrays.asList(groupList.split("\\|"));
	}
	
	public String getSymbolList() {
		return symbolList;
	}

	public void setSymbolList(String symbolList) {
		this.symbolList = symbolList;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public int getDevicePushNotificationProtocol() {
		return devicePushNotificationProtocol;
	}

	public void setDevicePushNotificationProtocol(int devicePushNotificationProtocol) {
		this.devicePushNotificationProtocol = devicePushNotificationProtocol;
	}

	public String getExternalLoginUrl() {
		return externalLoginUrl;
	}

	public void setExternalLoginUrl(String externalLoginUrl) {
		this.externalLoginUrl = externalLoginUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public boolean isUseGroup() {
		return useGroup;
	}

	public void setUseGroup(boolean useGroup) {
		this.useGroup = useGroup;
	}

	/** The showAds attribute is numeric, and is written back as the same number. */
	public int isShowAds() {
		return showAds;
	}

	public void setShowAds(int showAds) {
		this.showAds = showAds;
	}

	public String getDisableStats() {
		return disableStats;
	}

	public void setDisableStats(String disableStats) {
		this.disableStats = disableStats;
	}

	public String getBannerScreens() {
		return bannerScreens;
	}

	public void setBannerScreens(String bannerScreens) {
		this.bannerScreens = bannerScreens;
	}

	public int getInterTimeDisplay() {
		return interTimeDisplay;
	}

	public void setInterTimeDisplay(int interTimeDisplay) {
		this.interTimeDisplay = interTimeDisplay;
	}

	public int getInterTimeReload() {
		return interTimeReload;
	}

	public void setInterTimeReload(int interTimeReload) {
		this.interTimeReload = interTimeReload;
	}

	public boolean isAllowIap() {
		return allowIap;
	}

	public void setAllowIap(boolean allowIap) {
		this.allowIap = allowIap;
	}

	public String getAlertSessionGroup() {
		return alertSessionGroup;
	}

	public void setAlertSessionGroup(String alertSessionGroup) {
		this.alertSessionGroup = alertSessionGroup;
	}

	public Boolean getSplashScreenAnnouncement() {
		return splashScreenAnnouncement;
	}

	public void setSplashScreenAnnouncement(Boolean splashScreenAnnouncement) {
		this.splashScreenAnnouncement = splashScreenAnnouncement;
	}

	public boolean isShowNewsHeadline() {
		return showNewsHeadline;
	}

	public void setShowNewsHeadline(boolean showNewsHeadline) {
		this.showNewsHeadline = showNewsHeadline;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The class implements Cloneable, so this call does not throw. Its result is not kept, and
		// the copy is built from the constructor below.
		super.clone();
		// The copy is built with the current accountType. If setAccountType(null) was called
		// earlier, the copy gets "corporate" instead.
		BrokerAccount copy = new BrokerAccount(accountType);
		copy.setMoneyManagement(moneyManagement);
		copy.setNickname(nickname);
		copy.setSubmitHref(submitHref);
		copy.setBranded(branded);
		copy.setAccountGroup(accountGroup);
		copy.setPasswordType(passwordType);
		copy.setValuationCurrency(valuationCurrency);
		copy.setExpertAdvisors(expertAdvisors);
		copy.setMinValue(minValue);
		copy.setMaxValue(maxValue);
		copy.setSymbolList(symbolList);
		copy.setSubmitHref(submitHref);
		copy.setPaymentType(paymentType);
		copy.setGroupList(groupList);
		copy.setSignals(signals);
		copy.setConfigUrl(configUrl);
		copy.setDevicePushNotificationProtocol(devicePushNotificationProtocol);
		copy.setExternalLoginUrl(externalLoginUrl);
		copy.setServerUrl(serverUrl);
		copy.setUseGroup(useGroup);
		copy.setShowAds(showAds);
		copy.setDisableStats(disableStats);
		copy.setBannerScreens(bannerScreens);
		copy.setInterTimeDisplay(interTimeDisplay);
		copy.setInterTimeReload(interTimeReload);
		copy.setAllowIap(allowIap);
		copy.setAlertSessionGroup(alertSessionGroup);
		copy.setSplashScreenAnnouncement(splashScreenAnnouncement);
		copy.setShowNewsHeadline(showNewsHeadline);
		copy.setRestricted(restricted);
		// platform has no setter, so it is assigned directly.
		copy.platform = platform;
		// A null activated stays null in the copy. Otherwise the copy gets a Boolean with the same
		// value.
		if (activated != null) {
			copy.setActivated(new Boolean(activated.booleanValue()));
		}
		// The copy gets a new list holding the same InstrumentEntry2 objects. Adding or removing
		// entries in one account does not touch the other, but the entries themselves are shared.
		if (instruments != null) {
			copy.instruments = new ArrayList();
			copy.instruments.addAll(instruments);
		}
		return copy;
	}

	public String getPlatform() {
		return platform;
	}

}
