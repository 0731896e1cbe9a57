package com.pridaria.logger;

import java.io.PrintWriter;

/**
 * getPrintWriter may return null; Logger then uses its default writer.
 */
public interface LoggerClient {

    PrintWriter getPrintWriter();

    /**
     * @return The current client name.
     */
    String getClientName();
}
