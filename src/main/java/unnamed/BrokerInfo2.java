package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BrokerInfo2 {
	/**
	 * Raw list of BrokerAccount objects; getAccounts hands out this same list, so changes made
	 * through it reach the lookups.
	 */
	public List accounts;
	public String code;
	public String displayName;
	public String email;
	public String host;
	public String regions;
	public String shortName;
	public String siteUrl;
	/**
	 * Pipe-separated, as getSupportedAssetList splits it; null gives an empty list.
	 */
	public String supportedAssets;
	/**
	 * Pipe-separated, as getSupportedCountryList splits it.
	 */
	public String supportedCountries;
	public String iconUrl;
	public int maxLeverage;
	public int priority;
	public int rank;
	public int sortOrder = 0;
	public String tradingUrl;
	public String category;
	public int statusCode;
	public boolean demoAccount;
	public boolean favorite = false;
	public boolean enabled;
	/** Where the application's licence is checked (absolute, or relative to the balancers) and the key checked there, as the configuration gives them. */
	public String licenseUrl;
	public String licenseKey;
	/** The configuration's "appID" attribute. */
	public String appId;
	
	public static String normalizeName(String name) {
		// Each replace removes every occurrence, not only a prefix or suffix, so "a.company"
		// becomes "apany".
		return name.toLowerCase(Locale.ROOT).replace("www.", "").replace(".com", "").replace(".net", "");
	}

	public BrokerInfo2() {
		// Starts empty so addAccount and the lookups can run on a new instance.
		accounts = new ArrayList();
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDemoAccount(boolean demoAccount) {
		this.demoAccount = demoAccount;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSupportedCountries(String supportedCountries) {
		this.supportedCountries = supportedCountries;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setSupportedAssets(String supportedAssets) {
		this.supportedAssets = supportedAssets;
	}

	public void setRegions(String regions) {
		this.regions = regions;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setMaxLeverage(int maxLeverage) {
		this.maxLeverage = maxLeverage;
	}

	public void setTradingUrl(String tradingUrl) {
		this.tradingUrl = tradingUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
  
  public void setCode(String code) {
    this.code = code;
  }

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addAccount(BrokerAccount brokerAccount) {
		accounts.add(brokerAccount);
	}

	/**
	 * Keeps, in their order, the names for which findOrCreateAccount returns an account. When a
	 * "corporate" account is present, every non-null name is kept, and each unmatched name adds a
	 * cloned account as a side effect. Elements must be Strings or the cast throws
	 * ClassCastException.
	 */
	public CharSequence[] filterWithAccount(CharSequence[] brokerNames) {
		List result = new ArrayList();
		for (int i = 0; i < brokerNames.length; i++) {
			BrokerAccount brokerAccount = findOrCreateAccount((String) brokerNames[i]);
			if (brokerAccount != null) {
				result.add(brokerNames[i]);
			}
		}
		return (CharSequence[]) result.toArray(new CharSequence[0]);
	}

	public String getDisplayName() {
		return displayName;
	}

	public List getSupportedCountryList() {
		if (supportedCountries == null) {
			return new ArrayList();
		}
		// Arrays.asList gives a fixed-size list backed by the split array, so callers cannot add
		// to it; an empty string yields one empty entry.
		return Arrays.asList(supportedCountries.split("\\|"));
	}

	public String getSupportedCountries() {
		return supportedCountries;
	}

	public String getHost() {
		return host;
	}

	public String getEmail() {
		return email;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getSupportedAssets() {
		return supportedAssets;
	}

	public List getSupportedAssetList() {
		List result = new ArrayList();
		if (supportedAssets == null) {
			return result;
		}
		// split drops trailing empty parts, so "A|B|" yields two entries; unlike the country list,
		// the result is a mutable ArrayList.
		String[] parts = supportedAssets.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			result.add(parts[i]);
		}
		return result;
	}

	public String getRegions() {
		return regions;
	}

	public String getShortName() {
		return shortName;
	}

	/** The account whose name matches, compared as normalizeName does; null when there is none. */
	public BrokerAccount findAccount(String accountName) {
		if (accountName == null) {
			return null;
		}
		String normalizedName = normalizeName(accountName);
		for (Iterator accounts = this.accounts.iterator(); accounts.hasNext();) {
			BrokerAccount account = (BrokerAccount) accounts.next();
			// Entries that are null or have no account type are skipped rather than compared.
			if (account != null && account.getAccountType() != null
					&& normalizeName(account.getAccountType()).equals(normalizedName)) {
				return account;
			}
		}
		return null;
	}

	public BrokerAccount findOrCreateAccount(String accountName) {
		if (accountName == null) {
			return null;
		}
		BrokerAccount defaultA = null;
		// Starts raw and is normalized inside the loop before any comparison, so an empty account
		// list never needs it normalized.
		String normalizedName = accountName;
		for (Iterator accounts = this.accounts.iterator(); accounts.hasNext();) {
			BrokerAccount account = (BrokerAccount) accounts.next();
			if (account == null || account.getAccountType() == null) {
				continue;
			}
			String n = normalizeName(account.getAccountType());
			normalizedName = normalizeName(normalizedName);
			// Records the last "corporate" account seen; it is used only when no entry matches,
			// because a match returns at once.
			if (n.equals("corporate")) {
				defaultA = account;
			}
			if (n.equals(normalizedName)) {
				return account;
			}
		}
		// Unknown accounts get a copy of the "corporate" account
		if (defaultA != null) {
			try {
				BrokerAccount newOne = (BrokerAccount) defaultA.clone();
				newOne.setAccountType(accountName);
				this.accounts.add(newOne);
				return newOne;
			} catch (CloneNotSupportedException e) {
				// If cloning is refused, the corporate account itself is returned and nothing is
				// added.
				return defaultA;
			}
		}
		// Reached only with no corporate account, so it returns null.
		return defaultA;
	}

	public List getAccounts() {
		return accounts;
	}

	public int getRank() {
		return rank;
	}

	public int getMaxLeverage() {
		return maxLeverage;
	}

	public String getTradingUrl() {
		return tradingUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getSortOrder() {
		return sortOrder;
	}
  
  public String getCode() {
    return code;
  }

	public String getSiteUrl() {
		return siteUrl;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isDemoAccount() {
		return demoAccount;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}
}
