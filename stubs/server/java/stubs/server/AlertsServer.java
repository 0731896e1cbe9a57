/*
 * Local replacement, for running the app on this machine: the alerts and push service behind the streaming server.
 * The app sends it map-object requests (code 37 messages of the streaming protocol, a MapObject table in the
 * app's own TableStreamCodec format) and reads the answers as code 34 messages with the same request id. This
 * stand-in keeps each user's alerts and push device bindings in memory and answers with MapObjects of the app's
 * own types (veldefen.alerts.map.MapObjectTypes / Fields): OK (with the alert id where one is made), ERROR with an
 * ERROR_CODE (ErrorCodes ordinal), or the list asked for (USER_DETAILS, USER_ALERTS).
 *
 * Alerts trigger here as on an alert server: each second (check, from the streaming server's ticker) every active alert
 * whose price condition ("I|field|symbol|name|market|op|level", as ConditionSerializer writes it) holds against the
 * market's current quote field moves to the user's triggered alerts; each streaming session that monitors the user
 * (MONITOR_USER) gets a NOTIFICATION of type 5 with the alert id, and each push device bound for the user gets the alert
 * as unread push (GET_UNREAD_PUSH answers it until MARK_UNREAD_PUSH_ALERTS) and a push message in the outbox that the
 * push service would deliver (pushes()). An edit (EDIT_ALERT) gets those sessions a NOTIFICATION of type 3 with the
 * alert id and the edit's COOKIE, on which the app asks for the alert again (GET_SINGLE_ALERT) unless the cookie is its
 * own. Notifications name the user by the id of the signed-in session, which the app compares with its own user id.
 * Deleted alerts (DELETE_ALERT, DELETE_ALERT_LIST) are kept with their deletion date and reason and listed for
 * GET_DELETED_ALERTS (AlertListLoader's keys), as the triggered ones for GET_TRIGGERED_ALERTS.
 *
 * Templates (ADD/EDIT/DELETE_ALERT_TEMPLATE, the template lists, details and the default template), push devices
 * (BIND answers type 1 with the device id; GET_PUSH_DEVICES_NEW lists them with their push-source states, which
 * CHANGE_PUSH_SOURCE_OF_PUSH_DEVICE sets) and the user group's push sources are kept and answered in the keys the
 * app's readers use (TemplateChangeEvent, PriceLadder, RecordBundle, PushSourceParser, PushSourceDecoder).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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
    private final AtomicInteger alertIds = new AtomicInteger(1);
    /** The streaming sessions signed in to the alerts service (ADD_USER, what Alert.register sends). */
    private final java.util.Set<String> signedIn = ConcurrentHashMap.newKeySet();
    /** The triggered alerts of each user, oldest first. */
    private final Map<String, List<MapObject>> triggered = new ConcurrentHashMap<>();
    /** The alerts each user deleted, oldest first, with their deletion date and reason (1: by the user). */
    private final Map<String, List<MapObject>> deleted = new ConcurrentHashMap<>();
    /** The alert templates of each user, by template id (the ADD_ALERT_TEMPLATE keys 3 to 8), and each default. */
    private final Map<String, Map<Integer, MapObject>> templates = new ConcurrentHashMap<>();
    private final Map<String, Integer> defaultTemplates = new ConcurrentHashMap<>();
    private final AtomicInteger templateIds = new AtomicInteger(1);
    /** The push devices of each user by device id, as GET_PUSH_DEVICES_NEW lists them. */
    private final Map<String, Map<Integer, MapObject>> pushDevices = new ConcurrentHashMap<>();
    private final AtomicInteger deviceIds = new AtomicInteger(1);
    /** The alerts pushed to each device and not yet marked read. */
    private final Map<Integer, List<MapObject>> unread = new ConcurrentHashMap<>();
    /** What the push service is handed for delivery: the target token and the message data. */
    private final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Per streaming session: the user it monitors (MONITOR_USER), the request id to answer on, where to send. */
    private final Map<String, Monitor> monitors = new ConcurrentHashMap<>();

    /** Where answers of a session go: a map object on a request id of that session. */
    interface Sink {
        void send(int requestId, MapObject answer);
    }

    private static final class Monitor {
        final String user;
        final String userId;
        final int requestId;
        final Sink sink;

        Monitor(String user, String userId, int requestId, Sink sink) {
            this.user = user;
            this.userId = userId;
            this.requestId = requestId;
            this.sink = sink;
        }
    }

    private static int f(Fields field) {
        return field.ordinal();
    }

    private Map<Integer, MapObject> alertsOf(String user) {
        return alerts.computeIfAbsent(key(user), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** One key per user: ids are written with or without braces, in either case. */
    private static String key(String user) {
        return user == null ? "" : user.replaceAll("[{}]", "").toLowerCase(java.util.Locale.ROOT);
    }

    /** The answer to one request of a streaming session: until the session signs in, a user-not-found error. */
    MapObject handle(MapObject request, String sessionUser, String session) {
        return handle(request, sessionUser, session, -1, (id, answer) -> { });
    }

    /**
     * The answer to one request (request id {@code requestId}) of a streaming session; null when the request is
     * answered later or not at all. A signed-in session's requests are its user's, whatever user key they name.
     */
    MapObject handle(MapObject request, String sessionUser, String session, int requestId, Sink sink) {
        String user = sessionUser != null ? sessionUser : request.getString(f(Fields.USER_ID), sessionUser);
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
                return alert != null ? copyAs(alert, MapObjectTypes.GET_SINGLE_ALERT) : error(ErrorCodes.GET_SINGLE_ALERT_ID_NOT_FOUND);
            }
            case MapObjectTypes.GET_USER_INFORMATION:
                return userDetails(user);
            case MapObjectTypes.USER_ALERTS:
                return userAlerts(user, MapObjectTypes.USER_ALERTS);
            case MapObjectTypes.GET_ACTIVE_ALERTS:
                return userAlerts(user, MapObjectTypes.GET_ACTIVE_ALERTS);
            case MapObjectTypes.MONITOR_USER:
                // notifications name the user by the id the app's session holds, whatever name it monitors under
                monitors.put(session, new Monitor(key(user), user, requestId, sink));
                return ok();
            case MapObjectTypes.GET_TRIGGERED_ALERTS:
                return alertsBetween(request, triggered.get(key(user)), Fields.TRIGGER_DATE, MapObjectTypes.GET_TRIGGERED_ALERTS);
            case MapObjectTypes.GET_DELETED_ALERTS:
                return alertsBetween(request, deleted.get(key(user)), Fields.DELETION_DATE, MapObjectTypes.GET_DELETED_ALERTS);
            case MapObjectTypes.BIND_PUSH_DEVICE:
                return bind(request, user);
            case MapObjectTypes.UNBIND_PUSH_DEVICE: {
                // the device by its id (an int, or as text when the user turns push off for it), or by its token
                Object ids = request.getValues().get(f(Fields.PUSH_DEVICES_ID));
                boolean named = ids instanceof unnamed.ArrayValue && ((unnamed.ArrayValue) ids).size() > 0
                        && ((unnamed.ArrayValue) ids).getObject(0) instanceof String;
                int id = named ? parseInt(request.getStrings(f(Fields.PUSH_DEVICES_ID))[0])
                        : request.getInt(f(Fields.PUSH_DEVICES_ID), -1);
                MapObject device = devicesOf(user).get(id);
                String token = request.getString(f(Fields.PUSH_DEVICES_TOKEN), null);
                synchronized (devicesOf(user)) {
                    for (MapObject known : devicesOf(user).values()) {
                        if (device == null && token != null && token.equals(known.getString(DEVICE_TOKEN, null))) {
                            device = known;
                        }
                    }
                }
                if (device != null && (named || request.getBoolean(f(Fields.DELETE_BIND), false))) {
                    device.putBoolean(f(Fields.PUSH_DEVICE_STATE), false);
                    devicesChanged(user);
                }
                MapObject unbound = new MapObject(MapObjectTypes.UNBIND_PUSH_DEVICE);
                unbound.putInt(f(Fields.PUSH_DEVICES_ID), device == null ? id : device.getInt(f(Fields.PUSH_DEVICES_ID), id));
                return unbound;
            }
            case MapObjectTypes.GET_PUSH_DEVICES_NEW: {
                MapObject list = new MapObject(MapObjectTypes.GET_PUSH_DEVICES_NEW);
                list.putObjects(f(Fields.PUSH_DEVICES_ARRAY), devicesOf(user).values().toArray(new MapObject[0]));
                return list;
            }
            case MapObjectTypes.SET_DEVICE_NAME:
                for (String named : request.getStrings(f(Fields.PUSH_DEVICE_NAME), new String[0])) {
                    int bar = named.indexOf('|');
                    MapObject device = bar < 0 ? null : devicesOf(user).get(parseInt(named.substring(0, bar)));
                    if (device != null) {
                        device.putString(DEVICE_NAME, named.substring(bar + 1));
                    }
                }
                devicesChanged(user);
                return ok();
            case MapObjectTypes.CHANGE_PUSH_SOURCE_OF_PUSH_DEVICE:
                return changePushSource(request, user);
            case MapObjectTypes.GET_PUSH_SOURCES_FOR_USER_GROUP:
                return pushSources(request.getString(1, "en"));
            case MapObjectTypes.GET_UNREAD_PUSH:
                return unreadPush(request, user);
            case MapObjectTypes.MARK_UNREAD_PUSH_ALERTS: {
                List<MapObject> pushed = unread.get(request.getInt(f(Fields.PUSH_DEVICES_ID), -1));
                int[] read = request.getInts(f(Fields.ALERT_ID), new int[0]);
                if (pushed != null) {
                    synchronized (pushed) {
                        for (int id : read) {
                            pushed.removeIf(a -> a.getInt(f(Fields.ALERT_ID), -1) == id);
                        }
                    }
                }
                return ok();
            }
            case MapObjectTypes.ADD_ALERT_TEMPLATE:
                return saveTemplate(request, user, templateIds.getAndIncrement(), MapObjectTypes.ADD_ALERT_TEMPLATE);
            case MapObjectTypes.EDIT_ALERT_TEMPLATE: {
                int id = request.getInt(9, -1);
                if (!templatesOf(user).containsKey(id)) {
                    return error(ErrorCodes.GENERAL_ERROR);
                }
                return saveTemplate(request, user, id, MapObjectTypes.EDIT_ALERT_TEMPLATE);
            }
            case MapObjectTypes.DELETE_ALERT_TEMPLATE: {
                int id = request.getInt(3, -1);
                templatesOf(user).remove(id);
                if (defaultTemplates.remove(key(user), id)) {
                    defaultTemplateChanged(user);
                }
                return new MapObject(MapObjectTypes.DELETE_ALERT_TEMPLATE);
            }
            case MapObjectTypes.GET_ALERT_TEMPLATE_DETAILS: {
                MapObject template = templatesOf(user).get(request.getInt(3, -1));
                if (template == null) {
                    return error(ErrorCodes.GENERAL_ERROR);
                }
                MapObject details = copyAs(template, MapObjectTypes.GET_ALERT_TEMPLATE_DETAILS);
                details.putInt(2, template.getInt(2, -1));
                if (request.getInt(4, 3) == 1) {       // INCLUDE_INFO: name, description and path only
                    details.getValues().remove(6);
                    details.getValues().remove(7);
                }
                return details;
            }
            case MapObjectTypes.GET_PRIVATE_ALERTS_TEMPLATES:
                return templateList(MapObjectTypes.GET_PRIVATE_ALERTS_TEMPLATES, templatesOf(user).values());
            case MapObjectTypes.GET_SHARED_ALERTS_TEMPLATES:     // templates others shared with the user: none here
            case MapObjectTypes.GET_NETWORK_ALERTS_TEMPLATES:    // the network's templates: none here
                return templateList(request.getType(), Collections.emptyList());
            case MapObjectTypes.CHANGE_DEFAULT_ALERT_TEMPLATE: {
                int id = request.getInt(3, -1);
                if (templatesOf(user).containsKey(id)) {
                    defaultTemplates.put(key(user), id);
                } else {
                    defaultTemplates.remove(key(user));
                }
                defaultTemplateChanged(user);
                return new MapObject(MapObjectTypes.CHANGE_DEFAULT_ALERT_TEMPLATE);
            }
            case MapObjectTypes.GET_DEFAULT_ALERT_TEMPLATE: {
                Integer id = defaultTemplates.get(key(user));
                MapObject template = id == null ? null : templatesOf(user).get(id);
                if (template == null) {
                    MapObject none = new MapObject(MapObjectTypes.ERROR);
                    none.putInt(f(Fields.ERROR_CODE), NO_DEFAULT_TEMPLATE);
                    return none;
                }
                return copyAs(template, MapObjectTypes.GET_DEFAULT_ALERT_TEMPLATE);
            }
            default:
                // heart-beats, monitors, badge and read marks: nothing to keep here beyond the acknowledgement
                return ok();
        }
    }

    /** The error code by which the app learns that the user has no default template (AlertManager.handleError). */
    static final int NO_DEFAULT_TEMPLATE = 83;
    /** Device keys as PushSourceParser reads a device: 31 its token, 43 its type, 56 its name, 93 its last action's
     *  time, 94 its push-source states. */
    static final int DEVICE_TOKEN = 31;
    static final int DEVICE_TYPE = 43;
    static final int DEVICE_NAME = 56;
    static final int DEVICE_TIMESTAMP = 93;
    static final int DEVICE_STATES = 94;

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<Integer, MapObject> templatesOf(String user) {
        return templates.computeIfAbsent(key(user), k -> new ConcurrentHashMap<>());
    }

    private Map<Integer, MapObject> devicesOf(String user) {
        return pushDevices.computeIfAbsent(key(user), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /** A template as sent (3 name, 4 description, 5 path, 6 condition, 7 its version, 8 default), under its id (2). */
    private MapObject saveTemplate(MapObject request, String user, int id, int answerType) {
        String condition = request.getString(6, null);
        if (condition == null || condition.isEmpty()) {
            return error(ErrorCodes.ADD_ALERT_INCORRECT_CONDITION_ERROR);
        }
        MapObject template = new MapObject(MapObjectTypes.GET_ALERT_TEMPLATE_DETAILS);
        for (int k = 3; k <= 7; k++) {
            Object value = request.getValues().get(k);
            if (value != null) {
                template.getValues().put(k, value);
            }
        }
        template.putInt(2, id);
        templatesOf(user).put(id, template);
        Integer before = defaultTemplates.get(key(user));
        if (request.getBoolean(8, false)) {
            defaultTemplates.put(key(user), id);
        } else {
            defaultTemplates.remove(key(user), id);
        }
        if (Integer.valueOf(id).equals(before) || Integer.valueOf(id).equals(defaultTemplates.get(key(user)))) {
            defaultTemplateChanged(user);
        }
        MapObject saved = new MapObject(answerType);
        saved.putInt(2, id);
        return saved;
    }

    /**
     * Tells the user's monitoring sessions that the user's default template changed (notification 16, key 6 the
     * default's id, none when there is no default), on which the app asks for the default again
     * (AlertManager.onTemplateNotification) and applies it to new alerts.
     */
    private void defaultTemplateChanged(String user) {
        Integer id = defaultTemplates.get(key(user));
        for (Monitor monitor : monitors.values()) {
            if (monitor.user.equals(key(user))) {
                MapObject note = new MapObject(MapObjectTypes.NOTIFICATION);
                note.putString(f(Fields.USER_ID), monitor.userId);
                note.putInt(f(Fields.NOTIFICATION_TYPE), 16);
                if (id != null) {
                    note.putInts(6, new int[]{id});
                }
                monitor.sink.send(monitor.requestId, note);
            }
        }
    }

    /** A template list as PriceLadder and RecordBundle read it: 2 the ids, 3 the records (3 name, 4 description, 5 path). */
    private static MapObject templateList(int type, java.util.Collection<MapObject> all) {
        List<MapObject> list;
        synchronized (all) {
            list = new ArrayList<>(all);
        }
        int[] ids = new int[list.size()];
        MapObject[] records = new MapObject[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getInt(2, -1);
            records[i] = new MapObject(MapObjectTypes.GET_ALERT_TEMPLATE_DETAILS);
            for (int k = 3; k <= 5; k++) {
                Object value = list.get(i).getValues().get(k);
                if (value != null) {
                    records[i].getValues().put(k, value);
                }
            }
        }
        MapObject answer = new MapObject(type);
        answer.putInts(2, ids);
        answer.putObjects(3, records);
        return answer;
    }

    /** The user's triggered or deleted alerts whose date ({@code date}) lies between STARTDATE and ENDDATE (when given). */
    private static MapObject alertsBetween(MapObject request, List<MapObject> all, Fields date, int type) {
        long from = request.getLong(f(Fields.STARTDATE), Long.MIN_VALUE);
        long to = request.getLong(f(Fields.ENDDATE), Long.MAX_VALUE);
        List<MapObject> mine = new ArrayList<>();
        if (all != null) {
            synchronized (all) {
                for (MapObject alert : all) {
                    long when = alert.getLong(f(date), 0L);
                    if (when >= from && when <= to) {
                        mine.add(alert);
                    }
                }
            }
        }
        MapObject list = new MapObject(type);
        list.putObjects(f(Fields.ALERTS_HOLDER), mine.toArray(new MapObject[0]));
        list.putInt(f(Fields.START_INDEX), 0);
        return list;
    }

    /**
     * A device binding: a known device id (PUSH_DEVICES_ID) is bound again with the token sent, any other gets a
     * new id. The answer is the bind (type 1) with the device's id, as PushEventHandler reads it.
     */
    private MapObject bind(MapObject request, String user) {
        Map<Integer, MapObject> mine = devicesOf(user);
        int id = request.getInt(f(Fields.PUSH_DEVICES_ID), -1);
        MapObject device = mine.get(id);
        String token = request.getString(f(Fields.PUSH_DEVICES_TOKEN), null);
        if (device == null && token != null) {
            synchronized (mine) {
                for (MapObject known : mine.values()) {
                    if (token.equals(known.getString(DEVICE_TOKEN, null))) {
                        device = known;
                    }
                }
            }
        }
        if (device == null) {
            if (token == null || token.isEmpty()) {
                return error(ErrorCodes.PUSH_DEVICES_INTERACTION_INVALID_BIND_PARAMS);
            }
            device = new MapObject(MapObjectTypes.GET_PUSH_DEVICES_NEW);
            device.putInt(f(Fields.PUSH_DEVICES_ID), deviceIds.getAndIncrement());
            device.putObjects(DEVICE_STATES, new MapObject[0]);
        }
        id = device.getInt(f(Fields.PUSH_DEVICES_ID), -1);
        if (token != null) {
            device.putString(DEVICE_TOKEN, token);
        }
        String type = request.getString(f(Fields.PUSH_DEVICES_TYPE), null);
        if (type != null) {
            device.putString(DEVICE_TYPE, type);
        }
        String name = request.getString(f(Fields.PUSH_DEVICES_NAME), null);
        if (name != null && device.getString(DEVICE_NAME, null) == null) {
            device.putString(DEVICE_NAME, name);
        }
        device.putString(f(Fields.USER_ID), request.getString(f(Fields.USER_ID), user));
        device.putBoolean(f(Fields.PUSH_DEVICE_STATE), token != null);
        device.putLong(DEVICE_TIMESTAMP, System.currentTimeMillis());
        mine.put(id, device);
        MapObject bound = new MapObject(MapObjectTypes.BIND_PUSH_DEVICE);
        bound.putInt(f(Fields.PUSH_DEVICES_ID), id);
        return bound;
    }

    /** One push source's state on a device (1 the device id, 2 the state: 1 source id, 2 active, ..., 8 filters). */
    private MapObject changePushSource(MapObject request, String user) {
        MapObject device = devicesOf(user).get(request.getInt(1, -1));
        MapObject status = request.getObject(2, null);
        if (device == null || status == null) {
            return error(ErrorCodes.PUSH_DEVICES_INTERACTION_GENERAL_ERROR);
        }
        int source = status.getInt(1, 0);
        List<MapObject> states = new ArrayList<>();
        for (MapObject known : device.getObjects(DEVICE_STATES, new MapObject[0])) {
            if (known.getInt(1, 0) != source) {
                states.add(known);
            }
        }
        MapObject kept = copyAs(status, MapObjectTypes.DEVICE_PUSH_SOURCE_STATUS);
        MapObject[] filters = status.getObjects(8, null);
        if (filters != null) {
            // a filter the user adds (action 1) gets its id here, the others keep theirs; one the user deletes
            // (action 3) is dropped
            List<MapObject> stored = new ArrayList<>();
            for (MapObject filter : filters) {
                if (filter.getInt(7, 0) == 3) {
                    continue;
                }
                MapObject copy = copyAs(filter, filter.getType());
                if (filter.getInt(1, -1) < 0) {
                    copy.putInt(1, filterIds.getAndIncrement());
                }
                copy.getValues().remove(7);
                stored.add(copy);
            }
            kept.putObjects(8, stored.toArray(new MapObject[0]));
        }
        states.add(kept);
        device.putObjects(DEVICE_STATES, states.toArray(new MapObject[0]));
        devicesChanged(user);
        return new MapObject(MapObjectTypes.CHANGE_PUSH_SOURCE_OF_PUSH_DEVICE);
    }

    /**
     * Tells the user's monitoring sessions that the user's push devices changed (notification 10, for the user id
     * the devices were bound under), on which the app reads its devices again (PushEventHandler).
     */
    private void devicesChanged(String user) {
        java.util.Set<String> userIds = new java.util.LinkedHashSet<>();
        synchronized (devicesOf(user)) {
            for (MapObject device : devicesOf(user).values()) {
                userIds.add(device.getString(f(Fields.USER_ID), user));
            }
        }
        for (Monitor monitor : monitors.values()) {
            if (monitor.user.equals(key(user))) {
                for (String userId : userIds) {
                    MapObject note = new MapObject(MapObjectTypes.NOTIFICATION);
                    note.putString(f(Fields.USER_ID), userId);
                    note.putInt(f(Fields.NOTIFICATION_TYPE), 10);
                    monitor.sink.send(monitor.requestId, note);
                }
            }
        }
    }

    private final AtomicInteger filterIds = new AtomicInteger(1);

    /**
     * The user group's push sources (answer key 6; each: 1 id, 7 name, 8 name in the language asked, 10 type,
     * 14 description, 15 headline, 19 its filter definitions: 1 id, 2 name, 3 filter type, 7 instruments): the
     * alerts of this server, and the headlines and calendar of the streaming server, filtered by keyword or
     * instrument.
     */
    private MapObject pushSources(String language) {
        Market market = new Market();
        MapObject[] instruments = new MapObject[market.all().size()];
        for (int i = 0; i < instruments.length; i++) {
            Market.Instrument instrument = market.all().get(i);
            instruments[i] = new MapObject(80);
            instruments[i].putString(1, instrument.key());
            instruments[i].putString(2, instrument.symbol);
        }
        MapObject keyword = new MapObject(79);
        keyword.putInt(1, 1);
        keyword.putString(2, "Keywords");
        keyword.putInt(3, 1);
        MapObject instrument = new MapObject(79);
        instrument.putInt(1, 2);
        instrument.putString(2, "Instruments");
        instrument.putInt(3, 3);
        instrument.putObjects(7, instruments);
        MapObject[] sources = {
            pushSource(1, "Price alerts", 0, "Alerts of this server when they trigger", new MapObject[0], language),
            pushSource(2, "Market news", 1, "Headlines of the streaming server", new MapObject[]{keyword, instrument}, language),
            pushSource(3, "Economic calendar", 4, "Calendar events", new MapObject[]{keyword}, language),
        };
        MapObject answer = new MapObject(MapObjectTypes.GET_PUSH_SOURCES_FOR_USER_GROUP);
        answer.putObjects(6, sources);
        return answer;
    }

    private static MapObject pushSource(int id, String name, int type, String description, MapObject[] filters,
                                        String language) {
        MapObject source = new MapObject(MapObjectTypes.GET_PUSH_SOURCES_FOR_USER_GROUP);
        source.putInt(1, id);
        source.putString(7, name);
        source.putString(8, name + " (" + language + ")");
        source.putInt(10, type);
        source.putString(14, description);
        source.putString(15, name);
        source.putObjects(19, filters);
        return source;
    }

    /** The alerts pushed to the device and not yet marked read (ALERTS_HOLDER), when alerts are asked for. */
    private MapObject unreadPush(MapObject request, String user) {
        MapObject answer = new MapObject(MapObjectTypes.GET_UNREAD_PUSH);
        List<MapObject> pushed = unread.get(request.getInt(f(Fields.PUSH_DEVICES_ID), -1));
        if (pushed != null && request.getBoolean(f(Fields.ALERTS_INCLUDED), false)) {
            synchronized (pushed) {
                answer.putObjects(f(Fields.ALERTS_HOLDER), pushed.toArray(new MapObject[0]));
            }
        }
        return answer;
    }

    /** Triggers every active alert whose condition holds against the market now (the streaming server calls it each second). */
    void check(Market market, long now) {
        try {
            checkAll(market, now);
        } catch (RuntimeException e) {
            e.printStackTrace();   // the ticker goes on
        }
    }

    private void checkAll(Market market, long now) {
        for (Map.Entry<String, Map<Integer, MapObject>> mine : alerts.entrySet()) {
            List<MapObject> fired = new ArrayList<>();
            synchronized (mine.getValue()) {
                for (Iterator<MapObject> it = mine.getValue().values().iterator(); it.hasNext(); ) {
                    MapObject alert = it.next();
                    String text = holds(alert.getString(f(Fields.ALERT_CONDITION), ""), market, now);
                    if (text != null) {
                        it.remove();
                        MapObject done = copyAs(alert, MapObjectTypes.ALERT);
                        done.putLong(f(Fields.TRIGGER_DATE), Math.max(now, alert.getLong(f(Fields.STARTDATE), now)));
                        done.putString(f(Fields.EMAIL_SUBJECT), text);
                        fired.add(done);
                    }
                }
            }
            for (MapObject alert : fired) {
                triggered.computeIfAbsent(mine.getKey(), k -> Collections.synchronizedList(new ArrayList<>())).add(alert);
                notifyTriggered(mine.getKey(), alert);
            }
        }
    }

    /**
     * The text of a price condition ("[SHOW|][NT|time|]I|field|symbol|name|market|op|level[|...]") that holds
     * against the instrument's quote field now; null when it does not hold or is of another kind.
     */
    static String holds(String condition, Market market, long now) {
        String[] t = condition.split("\\|");
        int i = 0;
        if (i < t.length && "SHOW".equals(t[i])) {
            i++;
        }
        if (i < t.length && "NT".equals(t[i])) {
            i += 2;
        }
        if (i + 6 >= t.length || !"I".equals(t[i])) {
            return null;
        }
        Market.Instrument instrument = market.find(t[i + 2], t[i + 4]);
        String value = instrument == null ? null : market.quote(instrument, now).get((short) parseInt(t[i + 1]));
        if (value == null) {
            return null;
        }
        double now_ = Double.parseDouble(value);
        double level;
        try {
            level = Double.parseDouble(t[i + 6]);
        } catch (NumberFormatException e) {
            return null;
        }
        String op = t[i + 5];
        boolean holds = (">".equals(op) && now_ > level) || (">=".equals(op) && now_ >= level)
                || ("<".equals(op) && now_ < level) || ("<=".equals(op) && now_ <= level);
        return holds ? t[i + 3] + " " + op + " " + t[i + 6] + ": " + value : null;
    }

    /** Tells the user's monitoring sessions (notification 5) and push devices (unread push and a push message). */
    private void notifyTriggered(String user, MapObject alert) {
        int id = alert.getInt(f(Fields.ALERT_ID), -1);
        notifyAlert(user, 5, id, "");
        List<MapObject> devices;
        Map<Integer, MapObject> mine = devicesOf(user);
        synchronized (mine) {
            devices = new ArrayList<>(mine.values());
        }
        for (MapObject device : devices) {
            if (!device.getBoolean(f(Fields.PUSH_DEVICE_STATE), false)) {
                continue;
            }
            int deviceId = device.getInt(f(Fields.PUSH_DEVICES_ID), -1);
            unread.computeIfAbsent(deviceId, k -> Collections.synchronizedList(new ArrayList<>())).add(alert);
            // the data of the push message, keyed as the app's push service reads it (AdditionalInfos ordinals)
            Map<String, String> push = new LinkedHashMap<>();
            push.put("-1", device.getString(DEVICE_TOKEN, ""));
            push.put("0", "2");                          // MESSAGE_TYPE: PRICE_ALERT
            push.put("1", String.valueOf(id));           // ALERT_ID
            push.put("5", String.valueOf(deviceId));     // DEVICE_ID
            push.put("payload", alert.getString(f(Fields.EMAIL_SUBJECT), ""));
            outbox.add(push);
        }
    }

    /** The push messages handed to the push service so far, oldest first (each: "-1" the device token, then the data). */
    List<Map<String, String>> pushes() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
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
            alert.putString(f(Fields.USER_ID), request.getString(f(Fields.USER_ID), user == null ? "" : user));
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
        notifyAlert(key(user), 3, id, request.getString(f(Fields.COOKIE), ""));
        MapObject ok = ok();
        ok.putInt(f(Fields.ALERT_ID), id);
        return ok;
    }

    /** Tells the user's (its key) monitoring sessions of alert id: type 5 triggered, 3 changed by a request with cookie. */
    private void notifyAlert(String user, int type, int id, String cookie) {
        for (Monitor monitor : monitors.values()) {
            if (monitor.user.equals(user)) {
                MapObject note = new MapObject(MapObjectTypes.NOTIFICATION);
                note.putString(f(Fields.USER_ID), monitor.userId);
                note.putInt(f(Fields.NOTIFICATION_TYPE), type);
                note.putInt(f(Fields.ALERT_ID), id);
                note.putStringIfNotEmpty(f(Fields.COOKIE), cookie);
                monitor.sink.send(monitor.requestId, note);
            }
        }
    }

    private MapObject deleteAlert(MapObject request, String user) {
        int id = request.getInt(f(Fields.ALERT_ID), -1);
        if (!keepDeleted(user, alertsOf(user).remove(id))) {
            return error(ErrorCodes.DELETE_ALERT_ALERT_ID_NOT_FOUND_ERROR);
        }
        return ok();
    }

    /** Keeps a deleted alert (null: none) for the user's deleted alerts, deleted now by the user (reason 1). */
    private boolean keepDeleted(String user, MapObject alert) {
        if (alert == null) {
            return false;
        }
        MapObject gone = copyAs(alert, MapObjectTypes.ALERT);
        gone.putLong(f(Fields.DELETION_DATE), System.currentTimeMillis());
        gone.putInt(f(Fields.DELETION_REASON), 1);
        deleted.computeIfAbsent(key(user), k -> Collections.synchronizedList(new ArrayList<>())).add(gone);
        return true;
    }

    /** Every listed alert goes (ALERT_ID holds the ids); unknown ids are skipped. The answer is the deletion
     *  notification the client reads (NOTIFICATION_TYPE 2 with the ids, sorted: it binary-searches them). */
    private MapObject deleteAlerts(MapObject request, String user) {
        int[] ids = request.getInts(f(Fields.ALERT_ID), new int[0]).clone();
        for (int id : ids) {
            keepDeleted(user, alertsOf(user).remove(id));
        }
        java.util.Arrays.sort(ids);
        MapObject deleted = new MapObject(MapObjectTypes.NOTIFICATION);
        deleted.putInt(f(Fields.NOTIFICATION_TYPE), 2);
        deleted.putInts(f(Fields.ALERT_ID), ids);
        deleted.putString(f(Fields.USER_ID), request.getString(f(Fields.USER_ID), user == null ? "" : user));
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
