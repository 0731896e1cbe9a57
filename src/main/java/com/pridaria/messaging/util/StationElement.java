/*
 * Wraps a station configuration element and exposes four of its attributes by name; each getter
 * returns whatever getAttribute yields, with no conversion.
 */
package com.pridaria.messaging.util;

public class StationElement extends ConfigElement implements IHostXDefs {

  public StationElement() {
    super(CFX_STATION_TAG);
  }

  public String getDownloadUrl() {
    return getAttribute(CFX_DOWNLOAD_URL_TAG);
  }

  public String getName() {
    return getAttribute(CFX_NAME_TAG);
  }

  public String getUpdaterDescriptor() {
    return getAttribute(CFX_UPDATER_DESCRIPTOR_TAG);
  }

  public String getVersion() {
    return getAttribute(CFX_VERSION_TAG);
  }
}
