/*
 * Four account states; getAll returns them in declaration order in a fresh array.
 */
package com.veldefen.core.trading;

public enum AccountStatusInfo {
    OPEN, CLOSED, NOT_FOUND, LOCKED;

    public static AccountStatusInfo[] getAll() {
        return new AccountStatusInfo[]{OPEN, CLOSED, NOT_FOUND, LOCKED};
    }
}
