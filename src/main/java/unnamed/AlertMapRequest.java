/*
 * Builds the packet for a FilteredSignal: a MapObject of kind 77 that holds the string key in
 * field 2, up to three optional integer fields and the default protocol. The constructor passes
 * that packet and the filter listener straight to the superclass.
 */
package unnamed;

import veldefen.alerts.map.Fields;

public class AlertMapRequest extends FilteredSignal {
    public AlertMapRequest(String key, int value95, int value96, int value97, FilteredSignal.FilterListener filterListener) {
        super(buildPacket(key, value95, value96, value97), filterListener);
    }

    // Fields with a zero value are left out of the packet.
    public static MapObject buildPacket(String key, int value95, int value96, int value97) {
        MapObject mapObject = new MapObject(77);
        mapObject.putString(2, key);
        if (value95 != 0) {
            mapObject.putInt(95, value95);
        }
        if (value96 != 0) {
            mapObject.putInt(96, value96);
        }
        // The protocol field is written every time, so buildPacket("k", 5, 0, 0) yields field 2,
        // field 95 and the protocol, with 96 and 97 left out.
        mapObject.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocaleFieldTable.defaultProtocol);
        if (value97 != 0) {
            mapObject.putInt(97, value97);
        }
        return mapObject;
    }
}
