/*
 * Mutable login details for a trading account, holding a username, password, token, OTP and
 * account identifiers. Identity rests on the username alone, compared ignoring case, and hashCode
 * folds case the same way so the two stay consistent in hash-based collections. clone rebuilds a
 * new instance through the setters.
 */
package com.veldefen.trade.commons.util;

public class TradingAccount {
    public static final int DEMO_ACCOUNT = 0;
    public static final int LIVE_ACCOUNT = 1;

    protected String accountToConnect;
    protected String authenticationToken;
    protected String defaultAccount;
    protected String otp;
    protected String tradingPassword;
    protected String tradingUsername;
    protected boolean useOTPDirect = false;

    @Override
    public TradingAccount clone() {
        // Builds a new instance instead of calling Object.clone, copying each field through its
        // setter.
        TradingAccount account = new TradingAccount();

        account.setTradingUsername(tradingUsername);
        account.setTradingPassword(tradingPassword);
        account.setDefaultAccount(defaultAccount);
        account.setAccountToConnect(accountToConnect);
        // setOTP trims again, but a value that has already been trimmed is left unchanged.
        account.setOTP(otp);
        account.setOTPDirect(useOTPDirect);
        account.setAuthenticationToken(authenticationToken);

        return account;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TradingAccount) {
            TradingAccount ta = (TradingAccount) obj;
            // Only the username is compared. A null username makes the instance equal to nothing
            // but itself.
            if (tradingUsername != null && tradingUsername.equalsIgnoreCase(ta.getTradingUsername())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (tradingUsername != null) {
            for (int i = 0; i < tradingUsername.length(); i++) {
                // Upper-casing and then lower-casing each character matches the folding
                // String.equalsIgnoreCase uses, so names equal ignoring case hash alike. For
                // example, "Ab" gives 31*97+98 = 3105, and a null username gives 0.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(tradingUsername.charAt(i)));
            }
        }
        return h;
    }

    public String getAccountToConnect() {
        return accountToConnect;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getDefaultAccount() {
        return defaultAccount;
    }

    public String getOTP() {
        return otp;
    }

    public String getTradingPassword() {
        return tradingPassword;
    }

    public String getTradingUsername() {
        return tradingUsername;
    }

    public boolean getUseOTPDirect() {
        return useOTPDirect;
    }

    public void setAccountToConnect(String accountToConnect) {
        this.accountToConnect = accountToConnect;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setOTP(String otp) {
        // Trims the value; a value that is blank or only whitespace is stored as null, so " 123 "
        // becomes "123" and "  " becomes null.
        if (otp != null && (otp = otp.trim()).isEmpty()) {
            otp = null;
        }
        this.otp = otp;
    }

    public void setOTPDirect(boolean useOTPDirect) {
        this.useOTPDirect = useOTPDirect;
    }

    public void setTradingPassword(String tradingPassword) {
        this.tradingPassword = tradingPassword;
    }

    public void setTradingUsername(String tradingUsername) {
        this.tradingUsername = tradingUsername;
    }

    @Override
    public String toString() {
        // Returns null when no username has been set.
        return tradingUsername;
    }
}
