/*
 * Static helpers for a tree of push sources, stored as a flat list linked by id and parent id, and
 * for each source's notification status. Tree lookups scan the whole list on each call, and parent
 * id 0 marks a root. The status helpers read and write one set of SharedPreferences keys per
 * source, each ending in the source id. The interval is stored as start and end minutes, with -1
 * meaning unset, and is formatted as HH:MM text.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceFilter;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PushSourceUtils {
   
   

   /**
    * Depth first: all direct children of a node are appended before any of their own descendants,
    * so pResult ends up holding every descendant of pParent.
    */
   public static void collectDescendants(final List pPushSources, final PushSource pParent, final List pResult) {
      List children = PushSourceUtils.findChildren(pPushSources, pParent.getId());
      pResult.addAll(children);
      for (int i = 0; i < children.size(); i++) {
         PushSourceUtils.collectDescendants(pPushSources, (PushSource)children.get(i), pResult);
      }
   }
   
   /**
    * Returns the first entry whose id equals pItem's parent id, or null when none does.
    */
   public static PushSource findParent(List pPushSources, final PushSource pItem) {
      for (int i = 0; i < pPushSources.size(); i++) {
         if (((PushSource)pPushSources.get(i)).getId() == pItem.getParentId()) {
            return (PushSource)pPushSources.get(i);
         }
      }
      return null;
   }
   
   /**
    * Walks up the parent links and returns the last parent found. A source with parent id 0 is its
    * own root. An item whose parent is missing from the list is returned as its own root.
    */
   public static PushSource findRoot(List pPushSources, PushSource pItem) {
      if (pPushSources == null || pItem == null) {
         return null;
      }
      if (pItem.getParentId() == 0) {
         return pItem;
      }
      PushSource parent = PushSourceUtils.findParent(pPushSources, pItem);
      PushSource prev = pItem;
      while (parent != null) {
         prev = parent;
         parent = PushSourceUtils.findParent(pPushSources, parent);
      }
      return prev;
   }
   /**
    * An id of -1 means no id, so null is returned without scanning.
    */
   public static PushSource findByIdOrNull(List pPushSources, int id) {
      if (pPushSources == null || id == -1) {
         return null;
      }
      for (int i = 0; i < pPushSources.size(); i++) {
         if (((PushSource)pPushSources.get(i)).getId() == id) {
            return (PushSource)pPushSources.get(i);
         }
      }
      return null;
   }
   public static PushSource findByIdString(List pPushSources, String id) {
      if (pPushSources == null || id == null) {
         return null;
      }
      // Only the part before the first '|' is parsed as the id, so "12|x" matches id 12. A
      // non-numeric part throws NumberFormatException.
      String[] arrIds = id.split("\\|");
      for (int i = 0; i < pPushSources.size(); i++) {
         if (((PushSource)pPushSources.get(i)).getId() == Integer.parseInt(arrIds[0])) {
            return (PushSource)pPushSources.get(i);
         }
      }
      return null;
   }
   /**
    * Collects direct children only, so passing 0 returns every root.
    */
   public static List findChildren(List pPushSources, int id) {
      List result = new ArrayList();
      for (int i = 0; i < pPushSources.size(); i++) {
         if (((PushSource)pPushSources.get(i)).getParentId() == id) {
            result.add((PushSource)pPushSources.get(i));
         }
      }
      return result;
   }

   /**
    * Same scan as findByIdOrNull but without its null and -1 guards, so a null list throws.
    */
   public static PushSource findById(List pPushSources, int id) {
      for (int i = 0; i < pPushSources.size(); i++) {
         if (((PushSource)pPushSources.get(i)).getId() == id) {
            return (PushSource)pPushSources.get(i);
         }
      }
      return null;
   }
   
   public static boolean hasInterval(DevicePushSourceStatus status) {
      // No status, or both minutes negative (unset), means no interval; one set bound is enough.
      if (status == null || (status.getIntervalEndMin() < 0 && status.getIntervalStartMin() < 0)) {
         return false;
      }
      // An interval also needs a non-blank time zone.
      if (StringUtils3.isBlank(status.getIntervalTz())) {
         return false;
      }
      
      return true;
   }
   
   public static String getIntervalText(DevicePushSourceStatus status) {
      String[] strings = formatIntervalTimes(status);
      return formatIntervalText(strings[0], strings[1]);
   }

   public static String formatIntervalText(String firstTime, String secondTime) {
      return AbstractBaseApplication.resources.getString(StringRes.intervalPrefix) + " " + firstTime + " "
            + AbstractBaseApplication.resources.getString(StringRes.intervalSeparator).toLowerCase() + " " + secondTime;
   }

   public static String[] formatIntervalTimes(DevicePushSourceStatus status) {
      String[] strings = new String[2];
      int endTimeMin = status.getIntervalEndMin();
      int startTimeMin = status.getIntervalStartMin();
      // Unset bounds (-1) are shown as 00:00.
      endTimeMin = endTimeMin == -1 ? 0 : endTimeMin;
      startTimeMin = startTimeMin == -1 ? 0 : startTimeMin;
      int startTimeInHours = startTimeMin / 60;
      int endTimeInHours = endTimeMin / 60;
      // The first string comes from the end minute and the second from the start minute. For start
      // 90 and end 1050 this gives "17:30" then "01:30", which formatIntervalText prints in that
      // order.
      strings[0] = String.format("%02d", endTimeInHours) + ":" + String.format("%02d", endTimeMin - endTimeInHours * 60);
      strings[1] = String.format("%02d", startTimeInHours) + ":" + String.format("%02d", startTimeMin - startTimeInHours * 60);
      return strings;
   }
   
   /**
    * Maps seven Android colour constants, boxed as Integer keys, to their localised names, and
    * builds a new map on each call.
    */
   public static HashMap getColorNames() {
      HashMap colorsNames = new HashMap();
      colorsNames.put(Color.WHITE, AbstractBaseApplication.resources.getString(StringRes.colorWhite));
      colorsNames.put(Color.RED, AbstractBaseApplication.resources.getString(StringRes.colorRed));
      colorsNames.put(Color.YELLOW, AbstractBaseApplication.resources.getString(StringRes.colorYellow));
      colorsNames.put(Color.GREEN, AbstractBaseApplication.resources.getString(StringRes.colorGreen));
      colorsNames.put(Color.CYAN, AbstractBaseApplication.resources.getString(StringRes.colorCyan));
      colorsNames.put(Color.BLUE, AbstractBaseApplication.resources.getString(StringRes.colorBlue));
      colorsNames.put(Color.MAGENTA, AbstractBaseApplication.resources.getString(StringRes.colorMagenta));
      return colorsNames;
   }
   
   public static boolean isNotificationEnabled(PushSource s) {
      // Returns the active flag of the first status on the active device whose id matches s. No
      // device, no statuses or no match gives false.
      Device dev = PushDeviceManager.getInstance().getActiveDevice();
      if (dev != null) {
         List statuses = dev.getPushSourceStatus();
         if (statuses != null && !statuses.isEmpty()) {
            for (int j = 0; j < statuses.size(); j++) {
               DevicePushSourceStatus status = (DevicePushSourceStatus)statuses.get(j);
               boolean active = status.isActive();
               int id = status.getPushSourceId();
               if (s.getId() == id) {
                  return active;
               }
            }
         }
      }
      return false;
   }

   /**
    * Loads the status of a push source.
    */
   public static DevicePushSourceStatus loadStatus(SharedPreferences pPreferences, int pPushSourceId) {
      DevicePushSourceStatus status = new DevicePushSourceStatus();
      status.setPushSourceId(pPushSourceId);
      // Every value is stored as a string. Absent keys give an inactive status with -1 for both
      // minutes and a null zone and sound, which hasInterval treats as no interval.
      status.setActive(Boolean.parseBoolean(pPreferences.getString("push_source_active" + pPushSourceId, "false")));
      status.setIntervalTz(pPreferences.getString("push_source_notification_interval_tz" + pPushSourceId, null));
      status.setIntervalStartMin(Integer.parseInt(pPreferences.getString("push_source_notification_interval_start_min" + pPushSourceId, "-1")));
      status.setIntervalEndMin(Integer.parseInt(pPreferences.getString("push_source_notification_interval_end_min" + pPushSourceId, "-1")));
      status.setSound(pPreferences.getString("push_source_notification_sound" + pPushSourceId, null));
      // Filters stay unset when the key is absent. Otherwise SerializableCodec decodes the string
      // into a PushSourceFilter array.
      String filterStr = pPreferences.getString("push_source_filters" + pPushSourceId, null);
      if (filterStr != null) {
         PushSourceFilter[] filters = (PushSourceFilter[])SerializableCodec.deserialize(filterStr);
         status.setFilters(filters);
      }
      return status;
   }
   

   /**
    * Persists the status to the supplied editor. Use a SharedPreferences.edit() call.
    */
   public static void writeStatus(SharedPreferences.Editor pEdit, int pPushSourceId, DevicePushSourceStatus pStatus) {
      // Writes exactly the keys loadStatus reads, so a saved status loads back with the same
      // values.
      pEdit.putString("push_source_active" + pPushSourceId, Boolean.toString(pStatus.isActive()));
      pEdit.putString("push_source_notification_interval_tz" + pPushSourceId, pStatus.getIntervalTz());
      pEdit.putString("push_source_notification_interval_start_min" + pPushSourceId, Integer.toString(pStatus.getIntervalStartMin()));
      pEdit.putString("push_source_notification_interval_end_min" + pPushSourceId, Integer.toString(pStatus.getIntervalEndMin()));
      pEdit.putString("push_source_notification_sound" + pPushSourceId, pStatus.getSound());
      PushSourceFilter[] filters = pStatus.getFilters();
      // Null filters remove the key, so a later loadStatus leaves filters unset instead of
      // decoding a stale array.
      if (filters != null) {
         pEdit.putString("push_source_filters" + pPushSourceId, SerializableCodec.serialize(filters));
      } else {
         pEdit.remove("push_source_filters" + pPushSourceId);
      }
   }
   
   public static void saveStatus(final SharedPreferences pPreferences, int pPushSourceId, DevicePushSourceStatus pStatus) {
      final SharedPreferences.Editor editor = pPreferences.edit();
      PushSourceUtils.writeStatus(editor, pPushSourceId, pStatus);
      // commit stores the values synchronously and blocks until they are written.
      editor.commit();
   }

}
