/*
 * Thin static wrappers that get commons-logging Log instances by object class, class or name.
 * changeLog also sets the level of a log4j-backed logger at run time and reports the resulting
 * level.
 */
package com.pridaria.util.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *  Static helpers for obtaining commons logging Log instances
 *  and changing the level of log4j backed loggers.
 */
public class Utils {

        public static Log getLog(Object o){
          return LogFactory.getLog(o.getClass());
        }

        public static Log getLog(Class clazz){
          return LogFactory.getLog(clazz);
        }

        public static Log getLog(String name){
          return LogFactory.getLog(name);
        }


        /**
         * Returns "unknown" for loggers not backed by log4j. The level is changed only when the
         * logger already has its own level, so a logger that inherits its level is left as it is
         * and reports "null". Level.toLevel turns an unrecognised name into DEBUG.
         */
        public static String changeLog(String name, String level) {
          Log clog = LogFactory.getLog(name);
          String currLevel = "unknown";
          if (clog != null && clog instanceof Log4JLogger) {
            Logger log4j = ((Log4JLogger)clog).getLogger();
            if (log4j.getLevel() != null && level != null) {
              Level newLevel = Level.toLevel(level);
              if (newLevel != null)
                log4j.setLevel(newLevel);
            }
            currLevel = "" + log4j.getLevel();
          }
          return currLevel;
        }
}
