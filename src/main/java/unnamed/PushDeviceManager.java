package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.veldefen.alerts.component.Device;
import com.veldefen.bridge.Alert;
import com.veldefen.core.alerts.map.Fields;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Singleton holding the devices from the last devices response, the pending devices request and
 * the cached push device. Listeners are told about the push device after each response.
 */
public class PushDeviceManager {

   public static PushDeviceManager instance = null;
   public Device activeDevice = null;
   public Object lock = null;

   public boolean requestPending = false;
   public int pendingRequestId = -1;
   // 1 if the push device was active before the last response, 0 if inactive, -1 if unknown
   public int wasActive = -1;
   public boolean fallbackNotified = false;

   public List activeDevices = null;
   public List inactiveDevices = null;

   public final List listeners;
   public boolean initialized;

   public boolean pushDisabled = false;

   public final List pendingTasks = new ArrayList();

   public int[] deviceIds;

   public PushDeviceManager() {
      lock = new Object();
      activeDevices = new ArrayList();
      inactiveDevices = new ArrayList();
      listeners = new ArrayList();
   }

   public static PushDeviceManager getInstance() {
      if (instance == null) {
         instance = new PushDeviceManager();
      }
      return instance;
   }

   /**
    * The old instance's listeners and queued tasks are cleared first. Code still holding the old
    * instance will see neither, and its queued tasks never run.
    */
   public static void reset() {
      log("resetting instance...");
      if (instance != null) {
         synchronized (instance.listeners) {
            instance.listeners.clear();
         }
         synchronized (instance.pendingTasks) {
            instance.pendingTasks.clear();
         }
      }
      instance = new PushDeviceManager();
   }

   public void addListener(DeviceListener l) {
      synchronized (listeners) {
         listeners.add(l);
      }
   }


   /**
    * When ready, the task runs at once on the calling thread. Otherwise it waits until
    * setReady(true) hands it to the executor.
    */
   public void runWhenReady(Runnable task) {
      synchronized (pendingTasks) {
         if (!initialized) {
            pendingTasks.add(task);
            return;
         }
      }
      task.run();
   }

   /**
    * Returns a copy of the active devices from the last devices response.
    *
    * @return the list of active devices
    */
   public synchronized List getActiveDevices() {
      return new ArrayList(activeDevices);
   }


   /**
    * Returns the known devices in the order of the device IDs from the last devices response.
    *
    * @return the list of devices
    */
   public List getDevicesByIds() {
      // IDs without a matching device are skipped, so the list can be shorter than deviceIds.
      final List list = new ArrayList();
      if (deviceIds != null) {
         for (int i = 0; i < deviceIds.length; i++) {
            if (findDevice(deviceIds[i]) != null)
               list.add(findDevice(deviceIds[i]));
         }
      }
      return list;
   }

   /**
    * Returns the cached push device. If none is cached, the stored push device ID is looked up
    * in the active devices and then in the inactive devices.
    *
    * @return the current push device, or null if there is none
    */
   public synchronized Device getActiveDevice() {
      // storeDevices clears this cache. Until then, a hit returns without reading the stored push
      // ID again.
      if (activeDevice != null) {
         return activeDevice;
      }

      UserAccount dash = AppEnvironment2.getInstance().getCallback();
      int pushId = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, dash);
      // -1 means no stored push device. The cache is still null at this point, so null is
      // returned.
      if (pushId == -1) {
         return activeDevice;
      }
      // Active devices are searched first, so an ID present in both lists resolves to the active
      // entry.
      for (Iterator i = activeDevices.iterator(); i.hasNext(); ) {
         Device device = (Device)i.next();
         if (pushId == device.getDeviceId()) {
            activeDevice = device;
            return device;
         }
      }
      for (Iterator i = inactiveDevices.iterator(); i.hasNext(); ) {
         Device device = (Device)i.next();
         if (pushId == device.getDeviceId()) {
            activeDevice = device;
            return device;
         }
      }
      return activeDevice;
   }

   /**
    * Returns a copy of the inactive devices from the last devices response.
    *
    * @return the list of inactive devices
    */
   public synchronized List getInactiveDevices() {
      return new ArrayList(inactiveDevices);
   }

   /**
    * Searches within the active and inactive devices collection and finds a device with the given ID
    *
    * @param deviceId the id of the device we are looking for
    * @return the corresponding device object
    */
   public Device findDevice(int deviceId) {
      for (int i = 0; i < activeDevices.size(); i++) {
         if (deviceId == ((Device)activeDevices.get(i)).getDeviceId())
            return (Device)activeDevices.get(i);
      }
      for (int i = 0; i < inactiveDevices.size(); i++) {
         if (deviceId == ((Device)inactiveDevices.get(i)).getDeviceId())
            return (Device)inactiveDevices.get(i);
      }
      return null;
   }

   /**
    * Checks whether the given device ID is missing from the last devices response.
    *
    * @param devId the ID of the device we would like to check
    * @return true if the ID is not among the known device IDs
    */
   public synchronized boolean isDeviceUnrequested(int devId) {
      // Before the first response every ID counts as unrequested.
      if (deviceIds == null) {
         return true;
      }
      for (int i = 0; i < deviceIds.length; i++) {
         if (devId == deviceIds[i])
            return false;
      }
      return true;
   }

   /**
    * Resets the pending devices request if it is the given unavailable request.
    *
    * @param reqId the request which is unavailable
    * @return true if the current pending request is unavailable.
    */
   public boolean onRequestUnavailable(int reqId) {
      // Any other request ID leaves the pending state untouched.
      if (reqId == pendingRequestId) {
         logWarning("Unavailable request " + reqId);
         pendingRequestId = -1;
         requestPending = false;
         return true;
      }
      return false;
   }

   /**
    * Checks whether a request to retrieve the list of the push devices is pending or not.
    *
    * @return true is there is pending request initiated by PushDeviceManager.requestDevices().
    */
   public boolean isRequestPending() {
      return requestPending;
   }

   /**
    * Marks the device named in the update as inactive, if it is known.
    *
    * @param s the update holding the device ID
    */
   public void onDevicePushUpdate(MapObject s) {
      // A missing ID field reads as -1. Unknown IDs change nothing.
      Device device = findDevice(s.getInt(Fields.PUSH_DEVICES_ID.ordinal(), -1));
      if (device != null) {
         device.setActive(false);
      }
   }

   /**
    * Stores the devices from a devices response, writes the push source states of the
    * current push device to the user preferences, updates the push registration and
    * notifies the user and the listeners about the current push device.
    *
    * @param result the response which we got as a result of the request to the server
    * @return true if the request has been filled
    */
   public synchronized boolean onDevicesResponse(MapObjectResponse result) {
      PushSourceParser devResp = new PushSourceParser(result.getRequestId(), result.getData());

      log("Got devices response: " + result);

      // Pending state is cleared whichever request this response answers.
      requestPending = false;
      pendingRequestId = -1;

      // wasActive has to come from the device cached before storeDevices replaces the lists. With
      // no device, it keeps its previous value.
      Device activeDevice1 = getActiveDevice();
      if (activeDevice1 != null) {
         wasActive = activeDevice1.isActive() ? 1 : 0;
      }

      storeDevices(devResp.getDevices());

      // check out if push is still enabled on this device
      Device newActiveDevice = getActiveDevice();

      UserAccount activeDash = AppEnvironment2.getInstance().getCallback();
      SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, activeDash);

      // Only the current push device's source states are written to the preferences.
      if (newActiveDevice != null) {
         // synchronize received data during the request with the user preferences list
         List states = newActiveDevice.getPushSourceStatus();
         SharedPreferences.Editor edit = prefs.edit();
         for (int i = 0; i < states.size(); i++) {
            DevicePushSourceStatus status = (DevicePushSourceStatus)states.get(i);
            PushSourceUtils.writeStatus(edit, status.getPushSourceId(), status);
         }
         edit.apply();
      }

      int pushId = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, activeDash);
      if ((newActiveDevice != null && newActiveDevice.isActive() && !fallbackNotified) // our newly received record has an enabled push device
              || pushId == -1 // we don't have a local push record at all
              || (newActiveDevice == null && pushId != -1) // the stored push device is not in the response
              || (prefs.getBoolean("push_device_enabled", false) && !fallbackNotified)) { // enabled in user preferences
         // fallbackNotified is set only when a stored ID exists. From then on it blocks the first
         // and fourth conditions, but not the second or third.
         if (pushId != -1) {
            fallbackNotified = true;
         }
         PreferenceStore.unregisterPush(AbstractBaseApplication.appContext, activeDash);
      }

      // 1 means active, 0 inactive, -1 the push device is absent from this response.
      int activeState = newActiveDevice != null ? (newActiveDevice.isActive() ? 1 : 0) : -1;

      // A missing "push_device_enabled" preference counts as disabled.
      if (prefs.getBoolean("push_device_enabled", false)) {
         pushDisabled = false;
      } else {
         pushDisabled = true;
      }

      // the push device was active before and is inactive now
      if (wasActive == 1 && activeState == 0 && !pushDisabled) {
         showEnablePushDialog();
      }

      // This case and the one above exclude each other: the first needs a device, this one needs
      // none.
      if (newActiveDevice == null && wasActive != -1 && !pushDisabled) {
         // we don't have registration for push anymore
         showEnablePushDialog();
      }

      List ls;
      // Listeners are copied under their lock and called outside it, so a callback may add or
      // remove listeners. Nothing is called when there is no push device.
      synchronized (listeners) {
         ls = new ArrayList(listeners);
      }
      for (Iterator li = ls.iterator(); li.hasNext(); ) {
         DeviceListener l = (DeviceListener)li.next();
         if (newActiveDevice != null) {
            l.onDeviceUpdated(newActiveDevice);
         }
      }
      return true;
   }

   public boolean removeListener(DeviceListener l) {
      synchronized (listeners) {
         return listeners.remove(l);
      }
   }

   public void setReady(boolean isReady) {
      // The flag is set before draining. A task queued afterwards runs inline instead. false only
      // clears the flag and keeps the queue.
      synchronized (pendingTasks) {
         initialized = isReady;
         if (isReady && !pendingTasks.isEmpty()) {
            Executor executor = AppEnvironment2.getInstance().getExecutor();
            for (Iterator i = pendingTasks.iterator(); i.hasNext(); ) {
               executor.execute((Runnable)i.next());
            }
            pendingTasks.clear();
         }
      }
   }

   /**
    * Replaces the stored devices with the given ones, split into active and inactive devices,
    * remembers their IDs and picks the device matching the stored push device ID.
    *
    * @param devices the devices which we got with the response from the service
    */
   public synchronized void storeDevices(List devices) {

      log("got devices response " + devices.size());

      UserAccount activeDash = AppEnvironment2.getInstance().getCallback();
      int pushId = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, activeDash);

      // The cache is rebuilt from this response. The device with the stored ID is cached whether
      // active or not, and the last match wins.
      activeDevice = null;

      activeDevices.clear();
      inactiveDevices.clear();
      // deviceIds keeps the response order across active and inactive devices and is sized exactly
      // to the list.
      deviceIds = new int[devices.size()];
      int i = 0;
      for (Iterator it = devices.iterator(); it.hasNext(); ) {
         Device device = (Device)it.next();

         if (device.isActive()) {
            activeDevices.add(device);
            if ((pushId != -1) && (pushId == device.getDeviceId())) {
               activeDevice = device;
            }
            deviceIds[i++] = device.getDeviceId();
         } else {
            inactiveDevices.add(device);
            if ((pushId != -1) && (pushId == device.getDeviceId())) {
               activeDevice = device;
            }
            deviceIds[i++] = device.getDeviceId();
         }
      }
   }

   public static void log(String msg) {
   }

   public static void logWarning(String warningMessage) {
   }

   /**
    * Shows a dialog about the push device on the main thread; its negative button unregisters push.
    */
   public final void showEnablePushDialog() {
      // Posted to the main handler, so this may be called from any thread. Nothing is shown
      // without a current activity. The dialog is not cancelable, and its positive button does
      // nothing further.
      AbstractBaseApplication.mainHandler.post(new Runnable() {

         public void run() {
            final Activity parent = AppNavigation.getCurrentActivity();
            if (parent != null) {
               final ThemedAlertDialog dialog = new ThemedAlertDialog(parent);
               dialog.setCancelable(false);
               dialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.push_dialog_message));

               dialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.push_dialog_positive), new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
               });

               dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.push_dialog_negative), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     UserAccount activeDash = AppEnvironment2.getInstance().getCallback();

                     PreferenceStore.unregisterPush(AbstractBaseApplication.appContext, activeDash);
                  }
               });
               dialog.show();
            }
         }
      });
   }

   /**
    * Sends a request to the server to retrieve the list of the push devices.
    * If a request is already pending it is ignored. To force a request
    * pass true as a second argument in the method call.
    *
    * @param msg    the message which is used for the actual call to the server
    * @param forced if set to true a new request is made to the server,
    *               even if there is a pending devices request, in order to retrieve the devices.
    * @return the ID of the request on which we can wait for the actual response and populate local structures.
    */
   public int requestDevices(String msg, boolean forced) {
      // A non-forced call while a request is pending returns the pending ID without sending
      // anything. A forced call overwrites it, so onRequestUnavailable then matches only the
      // newest ID.
      if (requestPending && !forced) {
         logWarning("duplicate requested devices... reqId " + pendingRequestId);
      } else {
         requestPending = true;
         UserAccount activeDash = AppEnvironment2.getInstance().getCallback();
         int pushId = PreferenceStore.getPushDeviceId(AbstractBaseApplication.appContext, activeDash);
         pendingRequestId = Alert.requestDevices(msg, pushId);
         // -1 means no request was sent. The pending flag is dropped and -1 is returned.
         if (pendingRequestId == -1) {
            requestPending = false;
         }
         log("requested devices... reqId " + pendingRequestId + " forced: " + forced);
      }
      return pendingRequestId;
   }

   /**
    * Deferred until setReady(true) and never forced.
    */
   public void requestDevicesAsync(final String source, String name) {
      runWhenReady(new Runnable() {
         public void run() {
            requestDevices(source, false);
         }
      });
   }


   public static interface DeviceListener {
      public void onDeviceUpdated(Device device);
   }
}
