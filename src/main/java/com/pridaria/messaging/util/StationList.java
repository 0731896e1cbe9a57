/*
 * Wraps the stations element and looks up its station children, either all of them or one by name.
 */
package com.pridaria.messaging.util;

import java.util.Vector;

public class StationList extends ConfigElement implements IHostXDefs {

  public StationList() {
    super(CFX_STATIONS_TAG);
  }

  public StationElement getStation(String name) {
    try {
      return (StationElement)getElements(CFX_STATION_TAG, CFX_NAME_TAG, name).elementAt(0);
    }
    catch (Exception ex) {
      // When no station matches, elementAt(0) throws, so a missing station yields null.
      return null;
    }
  }

  public Vector getStations() {
    return getElements(CFX_STATION_TAG);
  }
}
