/*
 * Gives each thread its own lazily created DecimalFormat, because DecimalFormat is not
 * thread-safe.
 */
package com.pridaria.messaging.util;

import java.text.DecimalFormat;

public class ThreadSafeNumberFormat extends ThreadLocal {

  @Override
  public Object initialValue() {
      return new DecimalFormat();
  }

  public DecimalFormat getInstance() {
      return (DecimalFormat) get();
  }
}
