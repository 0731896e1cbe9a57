/*
 * Declares a factory that builds a configuration element from a name.
 */
package com.pridaria.messaging.util;

public interface IConfigElementFactory {

  ConfigElement createElement(String name);

}
