/*
 * Defines a configuration element with the opentoken tag and no accessors of its own.
 */
package com.pridaria.messaging.util;

public class OpentokenElement extends ConfigElement implements IHostXDefs {

  public OpentokenElement() {
    super(CFX_OPENTOKEN_TAG);
  }

}
