/*
 * Lists the connection and login states of a session. getIndex exposes each state's declaration
 * position.
 */
package cfh.trading.impl;

public enum LoginState {
    CONNECTION_FAILED,
    LOGIN_FAILED,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    AUTHENTICATED;

    public int getIndex() {
        return ordinal();
    }
}
