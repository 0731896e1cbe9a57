/*
 * Maps each login-related request to the server page it targets and builds its address by
 * prefixing that page; REGISTER and CHANGE_ACCOUNT_INFO share a page, as do CHANGE_PASSWORD and
 * FORGOT_PASSWORD.
 */
package com.veldefen.core.login;

public enum LoginTypes {
    REGISTER("RegisterNew.aspx"), CHANGE_PASSWORD("ResetPassword.aspx"), CHANGE_ACCOUNT_INFO(
            "RegisterNew.aspx"), FORGOT_PASSWORD("ResetPassword.aspx"), LOGIN(
            "login.aspx"), REGISTER_LOGIN("RegisterLogin.aspx"), ISO_COUNTRIES(
            "isocountries.aspx"), RESEND_CONF_EMAIL("ResendConfEmail.aspx"), REQUEST_DISCLAIMER(
            "RequestDisclaimer.aspx"), ACCEPT_DISCLAIMER("AcceptDisclaimer.aspx"), GET_TRADING_ACCOUNTS(
            "GetTradingAccounts.aspx"), GET_TRADING_ACCOUNT_TYPES(
            "GetTradingAccountTypes.aspx"), LOGIN_AND_UPDATE_PASSWORD(
            "LoginAndUpdatePassword.aspx");

    private String pagePath;

    private LoginTypes(final String pagePath) {
        this.pagePath = pagePath;
    }

    /**
     * Returns a fresh array in declaration order on each call.
     */
    public static LoginTypes[] getAll() {
        return new LoginTypes[]{REGISTER, CHANGE_PASSWORD,
                CHANGE_ACCOUNT_INFO, FORGOT_PASSWORD, LOGIN, REGISTER_LOGIN,
                ISO_COUNTRIES, RESEND_CONF_EMAIL, REQUEST_DISCLAIMER,
                ACCEPT_DISCLAIMER, GET_TRADING_ACCOUNTS,
                GET_TRADING_ACCOUNT_TYPES, LOGIN_AND_UPDATE_PASSWORD};
    }

    /**
     * Plain concatenation with no separator, so the prefix must end where the page name begins:
     * "base/" with LOGIN gives "base/login.aspx".
     */
    public String buildUrl(final String protocolPrefix) {
        return protocolPrefix + this.pagePath;
    }

}
