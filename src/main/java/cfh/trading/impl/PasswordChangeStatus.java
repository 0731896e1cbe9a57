/*
 * Lists outcomes of a password change. getIndex returns the ordinal, so reordering the constants
 * changes every index.
 */
package cfh.trading.impl;

public enum PasswordChangeStatus {
    CHANGE_PASSWORD_OK,
    CHANGE_PASSWORD_NOT_AUTHENTICATED,
    CHANGE_PASSWORD_PRESENT_IN_HISTORY,
    CHANGE_PASSWORD_FAILED,
    CHANGE_PASSWORD_INVALID_FORMAT;
    
    public int getIndex() {
        return ordinal();
    }
}
