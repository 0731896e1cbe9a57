/*
 * Static logging front end: each debug, error, warning or message call funnels into print, which
 * decides from the global or per-client level whether to log, builds a line of timestamp, level
 * name, caller prefix and text plus any stack trace, and notifies registered listeners on the
 * calling thread. The line is not written here; it is queued with its target PrintWriter on the
 * shared vector, and a StreamLogger thread is woken to print it. Per-client writer, time zone,
 * date format and level come from the LoggerClient subinterfaces the caller implements.
 */
package com.pridaria.logger;

import com.pridaria.util.DateTimeFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class Logger implements LoggerConstants {
    /**
     * Starts at zero, which is OFF_LEVEL, so nothing from null or plain callers is logged until
     * setLevel is called; clients with their own level are unaffected.
     */
    private static int logLevel;    
    /**
     * Wrapped by synchronizedList so add and remove lock the list, the same lock notifyListeners
     * holds while iterating.
     */
    private static List mLogListeners = Collections.synchronizedList(new ArrayList());
    /**
     * Queue shared with the StreamLogger thread: print appends LogMessage objects, and the thread
     * removes them from the front.
     */
    private static Vector messages = new Vector();
    /**
     * Reused buffer for formatting stack traces; print clears and fills it while holding its lock
     * so concurrent throwables do not interleave.
     */
    private static StringWriter stackTraceWriter = new StringWriter();
    private static PrintWriter stackTracePrinter = new PrintWriter(stackTraceWriter, true);
    /**
     * Must stay after messages: static fields initialize in text order, so moving this above would
     * hand the thread a null queue. Creating it starts the writer thread when Logger is first
     * initialized.
     */
    private static StreamLogger streamLogger = new StreamLogger(messages);
    /**
     * Default destination, autoflushing to System.out; replaced by setPrintWriter.
     */
    private static PrintWriter outWriter = new PrintWriter(System.out, true);
    /**
     * Used for timestamps unless a LoggerClientWithTimeZone supplies its own.
     */
    private static TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT");
    
    /** Writes a message to the log at a DEBUG level. */
    public static void debug(String message) {
        print(null, message, DEBUG_LEVEL_STRING, DEBUG_LEVEL, null);
    }

    /**
     * @param p
     *            the object that is issuing the message.
     * @param message
     *            the message to write.
     */
    public static void debug(Object p, String message) {
        print(p, message, DEBUG_LEVEL_STRING, DEBUG_LEVEL, null);
    }

    /** Writes a throwable to the log at a DEBUG level. */
    public static void debug(Throwable e) {
        // The logged text is e.getMessage(), which may be null and then appears as "null" in the
        // line; e itself must be non-null or this throws.
        print(null, e.getMessage(), DEBUG_LEVEL_STRING, DEBUG_LEVEL, e);
    }

    public static void debug(Object p, Throwable t) {
        print(p, t.getMessage(), DEBUG_LEVEL_STRING, DEBUG_LEVEL, t);
    }

    /** Writes a message to the log at an ERROR level. */
    public static void error(String message) {
        print(null, message, ERROR_LEVEL_STRING, ERROR_LEVEL, null);
    }

    public static void error(Object p, String message) {
        print(p, message, ERROR_LEVEL_STRING, ERROR_LEVEL, null);
    }

    /** Writes a throwable to the log at an ERROR level. */
    public static void error(Throwable e) {
        print(null, e.getMessage(), ERROR_LEVEL_STRING, ERROR_LEVEL, e);
    }

    public static void error(Object p, Throwable t) {
        print(p, t.getMessage(), ERROR_LEVEL_STRING, ERROR_LEVEL, t);
    }

    /**
     * Writes a message to the log at a MESSAGE level.
     */
    public static void message(String message) {
        print(null, message, MESSAGE_LEVEL_STRING, MESSAGE_LEVEL, null);
    }

    public static void message(Object p, String message) {
        print(p, message, MESSAGE_LEVEL_STRING, MESSAGE_LEVEL, null);
    }

    public static int getLevel() {
        return logLevel;
    }

    public static PrintWriter getPrintWriter() {
        return outWriter;
    }

    /**
     * Only 0 to 4 are accepted. An out-of-range value leaves the level as is and issues a warning,
     * which itself logs only if the current level is at least WARNING_LEVEL; at OFF it is silent.
     */
    public static synchronized void setLevel(int level) {
        if (level < LOWEST_LEVEL || level > HIGHEST_LEVEL) {
            warning(INVALID_LEVEL + level);
        } else {
            logLevel = level;
        }
    }

    /**
     * Names are matched exactly and case-sensitively; an unknown name changes nothing and logs
     * nothing, and null throws. Both setLevel methods lock Logger.class, so the nested call
     * re-enters the same lock.
     */
    public static synchronized void setLevel(String level) {
        if (level.equals(OFF_LEVEL_STRING)) setLevel(OFF_LEVEL);
        else if (level.equals(ERROR_LEVEL_STRING)) setLevel(ERROR_LEVEL);
        else if (level.equals(WARNING_LEVEL_STRING)) setLevel(WARNING_LEVEL);
        else if (level.equals(DEBUG_LEVEL_STRING)) setLevel(DEBUG_LEVEL);
        else if (level.equals(MESSAGE_LEVEL_STRING)) setLevel(MESSAGE_LEVEL);
        else if (level.equals(HIGHEST_LEVEL_STRING)) setLevel(HIGHEST_LEVEL);
        else if (level.equals(LOWEST_LEVEL_STRING)) setLevel(LOWEST_LEVEL);
    }

    /**
     * OFF_LEVEL and any unlisted number return null, since only the four message levels have
     * cases.
     */
    public static String levelToString(int level) {
        switch (level) {
        case DEBUG_LEVEL:
            return DEBUG_LEVEL_STRING;
        case ERROR_LEVEL:
            return ERROR_LEVEL_STRING;
        case WARNING_LEVEL:
            return WARNING_LEVEL_STRING;
        case MESSAGE_LEVEL:
            return MESSAGE_LEVEL_STRING;
        default:
            return null;
        }
    }

    public static void registerListener(ILogListener listener) {
        mLogListeners.add(listener);
    }

    public static void removeListener(ILogListener listener) {
        mLogListeners.remove(listener);
    }

    /**
     * Listeners run on the logging thread, before the line is queued, and get the raw message
     * rather than the formatted line; when a throwable is present they get it instead of the text.
     * The list lock is held for the whole loop, as iterating a synchronizedList requires.
     */
    private static void notifyListeners(Object p, String message, int log_level, Throwable e) {
		synchronized (mLogListeners) {
			for (Iterator iter = mLogListeners.iterator(); iter.hasNext();) {
				ILogListener element = (ILogListener) iter.next();
				if (e == null) {
					element.log(log_level, p, message);
				} else {
					element.log(log_level, p, e);
				}
			}
		}
	}

    /** Writes a message to the log at a WARNING level. */
    public static void warning(String message) {
        print(null, message, WARNING_LEVEL_STRING, WARNING_LEVEL, null);
    }

    public static void warning(Object p, String message) {
        print(p, message, WARNING_LEVEL_STRING, WARNING_LEVEL, null);
    }

    /**
     * Unlike setLevel(String), OFF needs no case here: it falls through to parseInt, fails, and
     * keeps the OFF_LEVEL default. A numeric string such as "3" returns 3 with no range check, so
     * "9" returns 9; any other text returns OFF_LEVEL.
     */
    public static int parseLevel(String level) {
        int logLevel = OFF_LEVEL;

        if (level.equals(ERROR_LEVEL_STRING)) {
            logLevel = ERROR_LEVEL;
        } else if (level.equals(WARNING_LEVEL_STRING)) {
            logLevel = WARNING_LEVEL;
        } else if (level.equals(DEBUG_LEVEL_STRING)) {
            logLevel = DEBUG_LEVEL;
        } else if (level.equals(MESSAGE_LEVEL_STRING)) {
            logLevel = MESSAGE_LEVEL;
        } else if (level.equals(HIGHEST_LEVEL_STRING)) {
            logLevel = HIGHEST_LEVEL;
        } else if (level.equals(LOWEST_LEVEL_STRING)) {
            logLevel = LOWEST_LEVEL;
        } else {
            try {
                logLevel = Integer.parseInt(level);
            } catch (Exception e) {
            }
        }

        return logLevel;
    }

    /**
     * Only static methods are offered; no instances are made.
     */
    private Logger() {
    }

    private static void print(Object p, String message, String logLevelString, int msgLevel, Throwable t) {
        String prefix = "";
        PrintWriter pw = null;
        String format = null;
        TimeZone timeZone = defaultTimeZone;
        boolean shouldLog = false;

        if (p == null) {
            pw = getPrintWriter();
            // Global rule: log when the level is not OFF and at least the message level. With
            // level WARNING (2), ERROR (1) and WARNING pass while MESSAGE (3) and DEBUG (4) are
            // dropped.
            if (logLevel != OFF_LEVEL && logLevel >= msgLevel) shouldLog = true;
        } else if (p instanceof LoggerClient) {
            LoggerClient loggerClient = (LoggerClient) p;
            // For example, a client of class x.Y whose getClientName returns "db" gets the prefix
            // "x.Y::db: ".
            prefix = p.getClass().getName() + "::" + loggerClient.getClientName() + ": ";
            pw = loggerClient.getPrintWriter();
            // A client may return null to use the shared default writer.
            if (pw == null) pw = getPrintWriter();

            if (loggerClient instanceof LoggerClientWithTimeZone) {
                timeZone = ((LoggerClientWithTimeZone) loggerClient).getTimeZone();
            }

            if (loggerClient instanceof LoggerClientWithFormat) {
                format = ((LoggerClientWithFormat) loggerClient).getFormat();
            }

            if (loggerClient instanceof LoggerClientWithLevel) {
                LoggerClientWithLevel loggerClientWithLevel = (LoggerClientWithLevel) loggerClient;

                // A client with its own level is judged only by it, so it can log while the global
                // level is OFF.
                if (loggerClientWithLevel.getLogLevel() != OFF_LEVEL && loggerClientWithLevel.getLogLevel() >= msgLevel) shouldLog = true;
            } else { // default logger logic
                if (logLevel != OFF_LEVEL && logLevel >= msgLevel) shouldLog = true;
            }
        } else {
            // Any other object gets only its class name as prefix and follows the global level.
            prefix = p.getClass().getName() + ": ";
            pw = getPrintWriter();
            if (logLevel != OFF_LEVEL && logLevel >= msgLevel) shouldLog = true;
        }
        
        if (shouldLog) {
            String dateString = "";

            if (format == null) {
                // Without a client format, the default formatter receives only the zone ID string.
                dateString = DateTimeFormatter.formatDefault(new java.util.Date(), timeZone.getID());
            } else {
                // A new SimpleDateFormat is built per call, so no formatter instance is shared
                // between threads.
                SimpleDateFormat df = new SimpleDateFormat(format);
                df.setTimeZone(timeZone);
                dateString = df.format(new java.util.Date());
            }

            // Example: "<date>: ERROR: x.Y::db: connection lost". A stack trace, when present, is
            // appended directly after the text with no separator.
            String printMessage = dateString + ": " + logLevelString + ": " + prefix + message;
            
            if (t != null) {
            	synchronized (stackTraceWriter) {
            		stackTraceWriter.getBuffer().setLength(0);
            		t.printStackTrace(stackTracePrinter);
            		printMessage += stackTraceWriter.toString();
            	}
            }

            // The writer is captured now, so a later setPrintWriter does not redirect lines
            // already queued.
            LogMessage logMessage = new LogMessage(pw, printMessage);

            notifyListeners(p, message, msgLevel, t);
            // Enqueued before the thread is woken, so the drain that follows sees this message.
            messages.addElement(logMessage);

            // notifyAll needs the StreamLogger monitor, the same one its run loop waits on.
            synchronized (streamLogger) {
                streamLogger.notifyAll();
            }
        }
    }

	/**
	 * Sets the default <CODE>PrintWriter</CODE> used for clients
	 * without a <CODE>PrintWriter</CODE> of their own.
	 * 
	 */
	public static synchronized void setPrintWriter(PrintWriter pw) {
		// Takes effect only for lines queued after the call; if null, such lines from callers
		// without their own writer are skipped by StreamLogger.
		outWriter = pw;
	}



}
