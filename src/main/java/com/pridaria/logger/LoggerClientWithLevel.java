/*
 * Client whose own level replaces the global one for its messages.
 */
package com.pridaria.logger;

public interface LoggerClientWithLevel extends LoggerClient {
    void setLogLevel(int level);

    int getLogLevel();
}
