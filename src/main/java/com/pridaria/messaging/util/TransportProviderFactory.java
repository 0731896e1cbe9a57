/*
 * Loads transport providers by name through reflection and caches one instance per upper-cased
 * name in a static table that all callers share. get returns the cached provider or builds a new
 * one. cleanup tears down every cached provider and empties the table, so a later get builds fresh
 * instances.
 */
package com.pridaria.messaging.util;

import com.pridaria.util.logging.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

public class TransportProviderFactory {

  private static final Hashtable cProviders;
  private static final Log cLogger;

  static {
    cLogger = Utils.getLog(TransportProviderFactory.class);
    cProviders = new Hashtable();
  }

  public static void cleanup() {
    Enumeration en = cProviders.elements();
    while (en.hasMoreElements()) {
      ((ITransportProvider) en.nextElement()).cleanup();
    }
    cProviders.clear();
  }


  public static ITransportProvider get(String name) {
    ITransportProvider result = null;
    if (name != null) {
      // Upper-casing makes the cache key case-insensitive. The class is loaded by the lower-cased
      // name, so "HTTP" loads com.pridaria.messaging.util.http.TransportProvider.
      String keyName = name.toUpperCase();
      if (cProviders.containsKey(keyName)) {
        result = (ITransportProvider) cProviders.get(keyName);
      }
      else {
        String className = "com.pridaria.messaging.util." + name.toLowerCase() +
                           ".TransportProvider";
        try {
          Class clazz = Class.forName(className);
          // Loading needs a public no-argument constructor. Any failure, from a missing class to a
          // failed cast, is logged and leaves result null.
          result = (ITransportProvider) clazz.newInstance();
          if (cLogger.isDebugEnabled()) {
            cLogger.debug("TransportProvider = " + clazz.getName());
          }
        } catch (Throwable ex) {
          cLogger.error(ex.getMessage(), ex);
        }
        // Failures are not cached, so each later call for the same name tries the load again.
        if (result != null) {
          cProviders.put(keyName, result);
        }
      }
    }
    return result;
  }
}
