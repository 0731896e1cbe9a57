/*
 * Parses "key=value;key=value" text into a map after stripping CR, LF and double quotes, and
 * returns how many pairs were stored. getOptionalParam simply reads one optional parameter from
 * ConParams, falling back to a default.
 */
package com.pridaria.messaging.util.pdas;

import com.pridaria.messaging.util.ConParams;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * Class containing static general/common methods that are shared between
 * different classes.
 */
public class Utils {
  /**
   * For "a = 1;\"b\"=2;c;=x" it stores a->1 and b->2 and returns 2. It skips "c" because it has no
   * '=', and "=x" because its key is empty. A null string returns 0. Only the first '=' splits, so
   * "u=a=b" maps u to "a=b". A repeated key overwrites the earlier value but is counted again.
   */
  public static int parseParams(Map hmParams, String szParams) {
    int counter = 0;
    if (szParams != null) {
// Remove possible cr, lf and quote chars from the parameters string.
      StringBuffer sbClean = new StringBuffer(szParams);
      int i = 0;
      while (i < sbClean.length()) {
        char c = sbClean.charAt(i);
        if ( (c == '\n') || (c == '\r') || (c == '"') ) {
          // i is not advanced after a deletion, because the next character shifts into position i.
          sbClean = sbClean.deleteCharAt(i);
        } else {
          i++;
        }

      }
      StringTokenizer st = new StringTokenizer(sbClean.toString(), ";");
      while (st.hasMoreTokens()) {
        String szOneParam = st.nextToken().trim();
        int index = szOneParam.indexOf('=');
        if (index > 0) {
          hmParams.put(szOneParam.substring(0, index).trim(), szOneParam.
            substring(index + 1).trim());
          counter++;
        }
      }
    }
    return counter;
  }

  public static String getOptionalParam(ConParams pconparams, String szParamName, String szDefault) {
    return pconparams.getOptionalParameter(szParamName,szDefault);
  }



}
