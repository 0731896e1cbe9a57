package com.veldefen.datastorage.notifications;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.MapObject;
import veldefen.alerts.map.Fields;
import veldefen.alerts.map.MapObjectTypes;

/**
 * A push notification kept in the alert center: a triggered alert (object 9) or a news item (object 16) as the push
 * server sent it, and whether the user has read it. The alert center keeps the last 30 days.
 */
public class Alert2 implements Serializable, Comparable<Alert2> {
    private static final long serialVersionUID = 1L;

    public static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final int objectId;
    private final int id;
    private final String title;
    private final String headline;
    private final String emailContent;
    private final String storyId;
    private final String sourceProvider;
    private final long timestamp;
    public boolean markedReadByUser;

    public Alert2(MapObject alert) {
        this.objectId = alert.getType();
        this.id = objectId == MapObjectTypes.NEWS
                ? alert.getInt(Fields.NEWS_ID.ordinal(), -1)
                : alert.getInt(Fields.ALERT_ID.ordinal(), -1);
        this.headline = alert.getStringOrDefault(Fields.HEADLINE.ordinal(), null);
        this.emailContent = alert.getStringOrDefault(Fields.EMAIL_CONTENT.ordinal(), null);
        this.title = objectId == MapObjectTypes.NEWS
                ? headline
                : alert.getStringOrDefault(Fields.EMAIL_SUBJECT.ordinal(), null);
        this.storyId = alert.getStringOrDefault(Fields.STORY_ID.ordinal(), null);
        this.sourceProvider = alert.getStringOrDefault(Fields.SOURCE_PROVIDER.ordinal(), null);
        this.timestamp = alert.getLong(Fields.TIMESTAMP.ordinal(), alert.getLong(Fields.TRIGGER_DATE.ordinal(), 0L));
    }

    /** An entry of the alert center as stored by an older version: the map object it was built from, or none. */
    public static Alert2 fromAlert(Object legacy) {
        if (legacy instanceof Alert2) {
            return (Alert2) legacy;
        }
        return new Alert2(legacy instanceof MapObject ? (MapObject) legacy : new MapObject(0));
    }

    /** The entries of the last 30 days (by their time, in milliseconds); a null list gives an empty one. */
    public static List<Alert2> filterRecent(List<Alert2> alerts) {
        final List<Alert2> recent = new ArrayList<Alert2>();
        if (alerts == null) {
            return recent;
        }
        final long oldest = System.currentTimeMillis() - KEEP_MILLIS;
        for (Alert2 alert : alerts) {
            if (alert != null && alert.timestamp >= oldest) {
                recent.add(alert);
            }
        }
        return recent;
    }

    /** The list without repeats (same kind and id), each entry kept where it first occurs; a null list gives an empty one. */
    public static List<Alert2> uniqueAlerts(List<Alert2> alerts) {
        final List<Alert2> unique = new ArrayList<Alert2>();
        if (alerts == null) {
            return unique;
        }
        for (Alert2 alert : alerts) {
            if (alert != null && !unique.contains(alert)) {
                unique.add(alert);
            }
        }
        return unique;
    }

    /** The entry whose id, as text, is the given one; null when there is none. */
    public static Alert2 findById(String id, List<Alert2> alerts) {
        if (id == null || alerts == null) {
            return null;
        }
        for (Alert2 alert : alerts) {
            if (alert != null && id.equals(String.valueOf(alert.id))) {
                return alert;
            }
        }
        return null;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHeadline() {
        return headline;
    }

    public String getEmailContent() {
        return emailContent;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getSourceProvider() {
        return sourceProvider;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The time (milliseconds) written with the given SimpleDateFormat pattern. */
    public String formatTime(String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(timestamp));
    }

    /** The same notification: same kind and id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Alert2)) {
            return false;
        }
        final Alert2 other = (Alert2) o;
        return objectId == other.objectId && id == other.id;
    }

    @Override
    public int hashCode() {
        return 31 * objectId + id;
    }

    /** Newest first. */
    @Override
    public int compareTo(Alert2 other) {
        return Long.compare(other.timestamp, timestamp);
    }
}
