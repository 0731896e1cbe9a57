/*
 * Local replacement, for running the app on this machine: the alerts and push service behind the streaming server.
 * The app sends it map-object requests (code 37 messages of the streaming protocol, a MapObject table in the
 * app's own TableStreamCodec format) and reads the answers as code 34 messages with the same request id. This
 * stand-in keeps each user's alerts and push device bindings in memory and answers with MapObjects of the app's
 * own types (veldefen.alerts.map.MapObjectTypes / Fields): OK (with the alert id where one is made), ERROR with an
 * ERROR_CODE (ErrorCodes ordinal), or the list asked for (USER_DETAILS, USER_ALERTS).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.MapObject;
import veldefen.alerts.map.ErrorCodes;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

final class AlertsServer {

    static final int MAX_ALERTS = 50;

    /** The alerts of each user (by user id), by alert id. */
    private final Map<String, Map<Integer, MapObject>> alerts = new ConcurrentHashMap<>();
    /** The push devices bound for each user: device token to device type. */
    private final Map<String, Map<String, Integer>> devices = new ConcurrentHashMap<>();
    private final AtomicInteger alertIds = new AtomicInteger(1);
    /** The streaming sessions signed in to the alerts service (ADD_USER, what Alert.register sends). */
    private final java.util.Set<String> signedIn = ConcurrentHashMap.newKeySet();

    private static int f(Fields field) {
        return field.ordinal();
    }

    private Map<Integer, MapObject> alertsOf(String user) {
        return alerts.computeIfAbsent(user == null ? "" : user, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** The answer to one request of a streaming session: until the session signs in, a user-not-found error. */
    MapObject handle(MapObject request, String sessionUser, String session) {
        String user = request.getString(f(Fields.USER_ID), sessionUser);
        if (request.getType() == MapObjectTypes.ADD_USER) {
            signedIn.add(session);
            return ok();
        }
        if (!signedIn.contains(session)) {
            return error(ErrorCodes.GET_USER_INFO_USER_NOT_FOUND_ERROR);
        }
        switch (request.getType()) {
            case MapObjectTypes.ADD_ALERT:
                return addAlert(request, user);
            case MapObjectTypes.EDIT_ALERT:
                return editAlert(request, user);
            case MapObjectTypes.DELETE_ALERT:
                return deleteAlert(request, user);
            case MapObjectTypes.DELETE_ALERT_LIST:
                return deleteAlerts(request, user);
            case MapObjectTypes.GET_SINGLE_ALERT: {
                MapObject alert = alertsOf(user).get(request.getInt(f(Fields.ALERT_ID), -1));
                return alert != null ? alert : error(ErrorCodes.GET_SINGLE_ALERT_ID_NOT_FOUND);
            }
            case MapObjectTypes.GET_USER_INFORMATION:
                return userDetails(user);
            case MapObjectTypes.USER_ALERTS:
                return userAlerts(user, MapObjectTypes.USER_ALERTS);
            case MapObjectTypes.GET_ACTIVE_ALERTS:
                return userAlerts(user, MapObjectTypes.GET_ACTIVE_ALERTS);
            case MapObjectTypes.BIND_PUSH_DEVICE: {
                String token = request.getString(f(Fields.PUSH_DEVICES_TOKEN), null);
                if (token == null) {
                    return error(ErrorCodes.GENERAL_ERROR);
                }
                devices.computeIfAbsent(user, k -> new ConcurrentHashMap<>())
                        .put(token, request.getInt(f(Fields.PUSH_DEVICES_TYPE), 0));
                return ok();
            }
            case MapObjectTypes.UNBIND_PUSH_DEVICE: {
                Map<String, Integer> bound = devices.get(user);
                String token = request.getString(f(Fields.PUSH_DEVICES_TOKEN), null);
                if (bound != null && token != null) {
                    bound.remove(token);
                }
                return ok();
            }
            default:
                // heart-beats, monitors, badge and read marks: nothing to keep here beyond the acknowledgement
                return ok();
        }
    }

    MapObject addAlert(MapObject request, String user) {
        String condition = request.getString(f(Fields.ALERT_CONDITION), null);
        if (condition == null || condition.isEmpty()) {
            return error(ErrorCodes.ADD_ALERT_INCORRECT_CONDITION_ERROR);
        }
        Map<Integer, MapObject> mine = alertsOf(user);
        synchronized (mine) {
            if (mine.size() >= MAX_ALERTS) {
                return error(ErrorCodes.ADD_ALERT_MAX_ALERTS_EXCEEDED_ERROR);
            }
            int id = alertIds.getAndIncrement();
            MapObject alert = copyAs(request, MapObjectTypes.ALERT);
            alert.putInt(f(Fields.ALERT_ID), id);
            alert.putString(f(Fields.USER_ID), user == null ? "" : user);
            alert.putLong(f(Fields.STARTDATE), System.currentTimeMillis());
            mine.put(id, alert);
            MapObject ok = ok();
            ok.putInt(f(Fields.ALERT_ID), id);
            return ok;
        }
    }

    private MapObject editAlert(MapObject request, String user) {
        Map<Integer, MapObject> mine = alertsOf(user);
        int id = request.getInt(f(Fields.ALERT_ID), -1);
        synchronized (mine) {
            MapObject old = mine.get(id);
            if (old == null) {
                return error(ErrorCodes.EDIT_ALERT_ALERT_ID_NOT_FOUND_ERROR);
            }
            MapObject alert = copyAs(old, MapObjectTypes.ALERT);
            alert.getValues().putAll(request.getValues());
            alert.putInt(f(Fields.ALERT_ID), id);
            mine.put(id, alert);
        }
        MapObject ok = ok();
        ok.putInt(f(Fields.ALERT_ID), id);
        return ok;
    }

    private MapObject deleteAlert(MapObject request, String user) {
        int id = request.getInt(f(Fields.ALERT_ID), -1);
        if (alertsOf(user).remove(id) == null) {
            return error(ErrorCodes.DELETE_ALERT_ALERT_ID_NOT_FOUND_ERROR);
        }
        return ok();
    }

    /** Every listed alert goes (ALERT_ID holds the ids); unknown ids are skipped. The answer is the deletion
     *  notification the client reads (NOTIFICATION_TYPE 2 with the ids, sorted: it binary-searches them). */
    private MapObject deleteAlerts(MapObject request, String user) {
        int[] ids = request.getInts(f(Fields.ALERT_ID), new int[0]).clone();
        for (int id : ids) {
            alertsOf(user).remove(id);
        }
        java.util.Arrays.sort(ids);
        MapObject deleted = new MapObject(MapObjectTypes.NOTIFICATION);
        deleted.putInt(f(Fields.NOTIFICATION_TYPE), 2);
        deleted.putInts(f(Fields.ALERT_ID), ids);
        deleted.putString(f(Fields.USER_ID), user == null ? "" : user);
        return deleted;
    }

    private MapObject userDetails(String user) {
        MapObject details = new MapObject(MapObjectTypes.USER_DETAILS);
        details.putString(f(Fields.USER_ID), user == null ? "" : user);
        details.putInt(f(Fields.MAX_ALERTS), MAX_ALERTS);
        details.putInt(f(Fields.CURRENT_ALERTS_NO), alertsOf(user).size());
        return details;
    }

    private MapObject userAlerts(String user, int type) {
        MapObject list = new MapObject(type);
        Map<Integer, MapObject> all = alertsOf(user);
        List<MapObject> mine;
        synchronized (all) {
            mine = new ArrayList<>(all.values());
        }
        list.putObjects(f(Fields.ALERTS_HOLDER), mine.toArray(new MapObject[0]));
        list.putInt(f(Fields.CURRENT_ALERTS_NO), mine.size());
        return list;
    }

    private static MapObject copyAs(MapObject from, int type) {
        MapObject copy = new MapObject(type);
        copy.getValues().putAll(from.getValues());
        return copy;
    }

    private static MapObject ok() {
        return new MapObject(MapObjectTypes.OK);
    }

    private static MapObject error(ErrorCodes code) {
        MapObject e = new MapObject(MapObjectTypes.ERROR);
        e.putInt(f(Fields.ERROR_CODE), code.ordinal());
        return e;
    }
}
