package unnamed;

import veldefen.alerts.map.Fields;

/**
 * Push notification settings kept on the server for one push device (as BaseActivity's
 * unregister-push dialog sends them).
 */
public final class PushSettings {

    private PushSettings() {
    }

    /**
     * Sends the push source states ("source|state", e.g. "1|1") for the device in a message of
     * type 39 and flushes it.
     */
    public static void setStates(String[] states, int deviceId) {
        MapObject msg = new MapObject(39);
        msg.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
        msg.putStrings(Fields.PUSH_SOURCES.ordinal(), states);
        StudyEngine.getInstance().submitSignal(new FilteredSignal(msg));
        StudyEngine.getInstance().flush();
    }
}
