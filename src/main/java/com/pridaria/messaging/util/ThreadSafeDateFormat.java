/*
 * Gives each thread its own SimpleDateFormat, created on first use, because SimpleDateFormat is
 * not thread-safe.
 */
package com.pridaria.messaging.util;

import java.text.SimpleDateFormat;

public class ThreadSafeDateFormat extends ThreadLocal {

  @Override
  public Object initialValue() {
      return new SimpleDateFormat();
  }

  public SimpleDateFormat getInstance() {
      return (SimpleDateFormat) get();
  }
}
