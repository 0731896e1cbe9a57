/*
 * Extends TradingAccount with local settings for one login at a trading provider: alias, label,
 * flags, dates, priority, rank and a map of string attributes. The provider supplies the
 * environment, the name and the id. equals goes through isSameAccount, and hashCode uses only the
 * environment and case-folded username that isSameAccount also checks, so equal accounts hash
 * alike. clone builds a new account from the same provider and type, then copies the settings and
 * attributes one by one into its own map.
 */
package com.veldefen.core.trading;

import com.veldefen.trade.commons.util.TradingAccount;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VeldeFenTradingAccount extends TradingAccount {

    public static enum TYPE {
        LOCAL, REMOTE;

        /**
         * Returns a fresh array in declaration order on each call.
         */
        public static TYPE[] getAll() {
            return new TYPE[]{LOCAL, REMOTE};

        }
    }

    public boolean active;

    public String accountAlias;

    public boolean autoLogin;

    public Date createdDate;

    public boolean rememberPassword;

    public boolean readOnly;

    public TYPE type;

    public String label;

    public Date expiryDate;

    /**
     * Starts as an empty HashMap in both constructors; putAttribute and clone expect String keys
     * and values.
     */
    public Map attributes;

    public byte priority;

    public int rank = 0;

    public String notes;

    /**
     * Never null, because both constructors reject a null provider; the environment and provider
     * lookups below depend on it.
     */
    public final TradingProviderInfo provider;

    public VeldeFenTradingAccount(
            final TradingProviderInfo tradingProvider, final TYPE type) {
        if (tradingProvider == null) {
            throw new NullPointerException(
                    "The trading provider cannot be null.");
        }
        this.type = type;
        this.provider = tradingProvider;
        this.attributes = new HashMap();
    }

    /**
     * Unlike the other constructor, this one leaves type null; the username and password go
     * through the superclass setters.
     */
    public VeldeFenTradingAccount(final TradingProviderInfo tradingProvider,
                                  final String tradingUsername, final String tradingPassword) {
        if (tradingProvider == null) {
            throw new NullPointerException(
                    "The trading provider cannot be null.");
        }

        this.provider = tradingProvider;
        this.attributes = new HashMap();

        setTradingUsername(tradingUsername);
        setTradingPassword(tradingPassword);
    }

    public void setAccountAlias(final String accountAlias) {
        this.accountAlias = accountAlias;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setAttributes(final Map attributes) {
        this.attributes = attributes;
    }

    public void putAttribute(final String key, final String value) {
        // A null value removes the key instead of storing null, so entries put through here always
        // have a value.
        if (value == null) {
            this.attributes.remove(key);
        } else {
            this.attributes.put(key, value);
        }
    }

    public void setPriority(final byte priority) {
        this.priority = priority;
    }

    public void setType(final TYPE type) {
        this.type = type;
    }

    public void setExpiryDate(final Date expireDate) {
        this.expiryDate = expireDate;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setCreatedDate(final Date date) {
        this.createdDate = date;
    }

    public VeldeFenTradingAccount clone() {
        // Copies settings into an account built with the same provider and type; readOnly is
        // assigned directly because it has no setter.
        final VeldeFenTradingAccount tradingAccount = new VeldeFenTradingAccount(
                this.provider, this.type);

        tradingAccount.setTradingUsername(tradingUsername);
        tradingAccount.setTradingPassword(tradingPassword);
        tradingAccount.setRememberPassword(rememberPassword);
        tradingAccount.setDefaultAccount(defaultAccount);
        tradingAccount.setAutoLogin(autoLogin);
        tradingAccount.setExpiryDate(expiryDate);
        tradingAccount.setNotes(notes);
        tradingAccount.setCreatedDate(createdDate);
        tradingAccount.setAccountAlias(accountAlias);
        tradingAccount.setPriority(priority);
        tradingAccount.setRank(rank);
        tradingAccount.setActive(active);
        tradingAccount.setLabel(label);
        tradingAccount.readOnly = readOnly;
        tradingAccount.setOTP(this.getOTP());
        tradingAccount.setOTPDirect(this.getUseOTPDirect());

        // Copying entries through putAttribute fills the clone's own new map, so the two accounts
        // do not share attributes; a value that is not a String fails the cast.
        for (final Map.Entry entry : (Set<Map.Entry>) this.attributes.entrySet()) {
            tradingAccount.putAttribute((String) entry.getKey(), (String) entry.getValue());
        }
        return tradingAccount;
    }

    /**
     * Checks if both accounts have the same user name, environment and provider
     *
     * @param account
     * @return true if equal
     */
    public boolean matchesAccount(final VeldeFenTradingAccount account) {
        return this.isSameAccount(account);
    }

    /**
     * A null own trading username gives false. The username is compared ignoring case and the
     * environment must be equal. The provider ids are compared ignoring case when this provider
     * has an id; otherwise the provider names are compared.
     */
    public boolean isSameAccount(final VeldeFenTradingAccount account) {
        // The other account's provider is never null by construction, so only the account itself
        // needs a null check; for example "Bob" and "bob", both in environment 1, with provider
        // ids "X" and "x", match.
        if (account != null && getTradingUsername() != null
                && getTradingUsername().equalsIgnoreCase(
                account.getTradingUsername())
                && getEnvironment() == account.getEnvironment()) {
            if (this.getProvider().getProviderId() != null) {
                if (this.getProvider().getProviderId()
                        .equalsIgnoreCase(account.getProvider().getProviderId())) {
                    return true;
                }
            } else {
                if (getProviderName().equalsIgnoreCase(
                        account.getProviderName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getRank() {
        return rank;
    }

    public String getAccountAlias() {
        return this.accountAlias;
    }

    /**
     * Any two VeldeFenTradingAccount objects compare through matchesAccount; other types fall back
     * to the superclass.
     */
    @Override
    public boolean equals(final Object anObject) {

        if (anObject instanceof VeldeFenTradingAccount) {
            return matchesAccount((VeldeFenTradingAccount) anObject);
        } else {
            return super.equals(anObject);
        }
    }

    public String getLabel() {
        return label;
    }

    public Map getAttributes() {
        return attributes;
    }

    public byte getPriority() {
        return priority;
    }

    /**
     * Combines environment and username, ignoring case, with the usual 31 multiplier; a null
     * username adds 0.
     */
    public int hashCode() {
        // The provider is left out so that the hash matches both provider branches of
        // isSameAccount.
        int result = 1;
        result = 31 * result + getEnvironment();
        result = 31
                * result
                + ((tradingUsername == null) ? 0 : ignoreCaseHash(tradingUsername));
        return result;
    }

    private static int ignoreCaseHash(final String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper- then lower-casing each char matches equalsIgnoreCase: "Ab" and "aB" both give
            // 31*97+98 = 3105, and with environment 1 hashCode returns 31*(31+1)+3105 = 4097.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public TYPE getType() {
        return type;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getNotes() {
        return notes;
    }

    public TradingProviderInfo getProvider() {
        return provider;
    }

    public int getEnvironment() {
        return provider.getEnvironment();
    }

    public String getProviderId() {
        // Returns the composite id from the provider's getId, such as "abc_1", not the raw
        // provider id that isSameAccount compares.
        return provider.getId();
    }

    public String getProviderName() {
        return provider.getProviderName();
    }

    public TradingProvider.Status getProviderStatus() {
        return provider.getStatus();
    }

    public Date getCreatedDate() {

        return createdDate;

    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isActive() {
        return active;
    }

    public String toString() {
        // The username alone, which may be null.
        return super.getTradingUsername();
    }

    /**
     * Checks to see if user is real, or have demo account
     *
     * @return A boolean if user is Real(true), or have Demo(false) account
     * attached
     */
    public boolean isLiveAccount() {
        // Only environment 1 counts as live; since the provider treats only 0 as demo, any other
        // value is neither demo nor live here.
        if (getEnvironment() == 1) {
            return true;
        } else {
            return false;
        }

    }

    public void setRememberPassword(final boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public void setAutoLogin(final boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setActive(final boolean active1) {
        this.active = active1;
    }

    public void setRank(final int rank1) {

        this.rank = rank1;
    }

}
