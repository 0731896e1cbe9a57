/*
 * Client supplying a SimpleDateFormat pattern used for its log timestamps.
 */
package com.pridaria.logger;

public interface LoggerClientWithFormat extends LoggerClient {
    void setFormat(String format);

    String getFormat();
}
