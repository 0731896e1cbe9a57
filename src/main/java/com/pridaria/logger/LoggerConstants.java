/*
 * Numeric levels and their names. Higher numbers are more verbose: a level logs every message
 * whose number is at or below it, except that 0 turns logging off. LOWEST and HIGHEST alias OFF
 * and DEBUG.
 */
package com.pridaria.logger;

public interface LoggerConstants {
    int OFF_LEVEL = 0;

    int ERROR_LEVEL = 1;

    int WARNING_LEVEL = 2;

    int MESSAGE_LEVEL = 3;

    int DEBUG_LEVEL = 4;

    int LOWEST_LEVEL = OFF_LEVEL;

    int HIGHEST_LEVEL = DEBUG_LEVEL;

    //----------------------------------------------------------------

    String OFF_LEVEL_STRING = "OFF";

    String ERROR_LEVEL_STRING = "ERROR";

    String WARNING_LEVEL_STRING = "WARNING";

    String MESSAGE_LEVEL_STRING = "MESSAGE";

    String DEBUG_LEVEL_STRING = "DEBUG";

    String LOWEST_LEVEL_STRING = "LOWEST";

    String HIGHEST_LEVEL_STRING = "HIGHEST";

    //----------------------------------------------------------------

    String INVALID_LEVEL = "Attempt to change log level failed. Invalid level: ";
}
