/*
 * Holds the element and attribute names, plus a few literal values, used when reading
 * configuration elements; StationElement, StationList and OpentokenElement implement it to refer
 * to these names without qualification.
 */
package com.pridaria.messaging.util;

public interface IHostXDefs {

  public static final String CFX_INACTIVE_TEXT_TAG = "inactive_text";
  /**
   * StationElement looks up its updater descriptor, download URL, version and name attributes
   * through these constants, so changing a value changes which attribute it reads.
   */
  public static final String CFX_UPDATER_DESCRIPTOR_TAG = "updaterDescriptor";
  public static final String CFX_DOWNLOAD_URL_TAG = "downloadUrl";
  public static final String CFX_URL_STRING_TAG = "urlString";
  public static final String CFX_HTTP_TAG = "http";
  public static final String CFX_TCP_TAG = "tcp";
  public static final String CFX_URL_TAG = "url";
  public static final String CFX_URLS_TAG = "urls";
  public static final String CFX_VERSION_TAG = "version";
  public static final String CFX_NAME_TAG = "name";
  public static final String CFX_TYPE_TAG = "type";
  public static final String CFX_PARAMS_TAG = "params";
  /**
   * StationList finds its child station elements under this tag and matches them by the name
   * attribute.
   */
  public static final String CFX_STATION_TAG = "station";
  public static final String CFX_STATIONS_TAG = "stations";
  public static final String CFX_DESCRIPTION = "description";
  public static final String CFX_HOST_TAG = "host";
  public static final String CFX_HOSTS_TAG = "hosts";
  /**
   * The constant's name and its value differ: the price channel element is stored under the
   * price_terminal tag.
   */
  public static final String CFX_PRICE_CHANNEL_TAG = "price_terminal";
  public static final String CFX_OPENTOKEN_TAG = "opentoken";
  public static final String CFX_STATUS_TAG = "status";
  public static final String CFX_PROTOCOL_TAG = "protocol";
  public static final String CFX_ACTIVE_TAG = "active";
  public static final String CFX_INACTIVE_TAG = "inactive";
  public static final String CFX_TRUE_TAG = "true";
  public static final String CFX_FALSE_TAG = "false";
  public static final String CFX_SECURE_TAG = "secure";
  public static final String CFX_ERROR_CODE = "err_code";
  public static final String CFX_ERROR_MESSAGE = "err_message";
  public static final String CFX_PIN = "pin";
  public static final String CFX_ID = "id";
  public static final String CFX_SUB_ID = "subid";
  public static final String CFX_PRICE = "price";
  public static final String CFX_GLOBAL = "global";
  public static final String CFX_TRADING = "trading";

}
