/*
 * Client supplying the time zone used for its timestamps.
 */
package com.pridaria.logger;

public interface LoggerClientWithTimeZone extends LoggerClient {
    void setTimeZone(java.util.TimeZone timeZone);

    java.util.TimeZone getTimeZone();
}
