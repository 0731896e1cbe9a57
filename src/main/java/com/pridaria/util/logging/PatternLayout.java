/*
 * Extends log4j's PatternLayout so a header can be set. setHeader stores the text plus a newline,
 * and getHeader returns the parent's header until a header is set.
 */
package com.pridaria.util.logging;

  /**
 * The pattern Layout Extension
 *
 */
public class PatternLayout extends org.apache.log4j.PatternLayout {

       String mHeader = null;

       public PatternLayout() {
               super();
       }

       public PatternLayout(String pattern) {
               super(pattern);
       }

       @Override
       public String getHeader() {

               return (mHeader == null ? super.getHeader() : mHeader);
       }

       public void setHeader(String header) {

               if (header != null)
                       mHeader = header + "\n";
       }
  }
