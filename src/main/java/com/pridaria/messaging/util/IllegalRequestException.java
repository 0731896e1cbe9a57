/*
 * Declares a GenericException subtype that carries only a message text.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;

public class IllegalRequestException extends GenericException {

   public IllegalRequestException(String text) {
      super(text);
   }
}
