package com.veldefen.ui.views.prefs;

import android.content.Context;
import android.preference.Preference;

import com.veldefen.alerts.component.Device;

/**
 * One of the user's other push devices in the push devices settings: its name, with its type as
 * summary. An inactive device is shown disabled. The current device is shown but not selectable,
 * since it has its own settings entry.
 */
public class PushDevicePreference extends Preference {

    public Device device;
    public final boolean inactive;
    public final boolean current;

    public PushDevicePreference(Context context, Device device, boolean inactive, boolean current) {
        super(context);
        this.device = device;
        this.inactive = inactive;
        this.current = current;
        setPersistent(false);
        setKey("pushDevice" + device.getDeviceId());
        setTitle(device.getDeviceName());
        setSummary(device.getDeviceType());
        setEnabled(!inactive);
        setSelectable(!current);
    }
}
