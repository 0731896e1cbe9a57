/*
 * Client supplying its own level, timestamp format and time zone together.
 */
package com.pridaria.logger;

public interface TotalLoggerClient extends LoggerClientWithLevel, LoggerClientWithFormat, LoggerClientWithTimeZone {
}
