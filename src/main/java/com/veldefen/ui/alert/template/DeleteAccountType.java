package com.veldefen.ui.alert.template;

/**
 * How the screen that opens after a logout should manage the account. LogoutTask hands the chosen
 * constant's name to that screen as the "account_manage" extra. AccountDeletionDialog passes
 * DELETE or DISABLE; the other logouts pass none.
 */
public enum DeleteAccountType {
    DELETE,
    DISABLE
}
