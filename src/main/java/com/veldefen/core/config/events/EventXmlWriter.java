/*
 * Turns an ItemBatch back into config XML text through an XmlSerializer from android.util.Xml.
 * serialize creates the serializer and opens the config root with the version taken from getLimit.
 * writeMajorVersions then writes each major version and its events. Apart from type and id, each
 * event attribute it writes appears only when it differs from the EventDTO default, and recurrence
 * goes through recurrenceName, the inverse of parseRecurrenceMillis.
 */
package com.veldefen.core.config.events;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import unnamed.ItemBatch;
import unnamed.ListItem;

public class EventXmlWriter {

    public final ItemBatch config;
    /**
     * Assigned by serialize; writeMajorVersions relies on it and works only after serialize has
     * created it.
     */
    public XmlSerializer serializer;

    public EventXmlWriter(ItemBatch config) {
        this.config = config;
    }

    /**
     * Writes each major version with its android and eventsPerSession attributes, then its events
     * in list order. The parser restores the EventDTO defaults for any attribute left out here.
     */
    public final void writeMajorVersions() throws IOException {
        List<ListItem> majorVersions = config.getItems();
        for (int i = 0; i < majorVersions.size(); i++) {
            ListItem majorVersion = majorVersions.get(i);

            serializer.startTag("", "majorVersion");
            serializer.attribute("", "android", majorVersion.getAndroid());
            serializer.attribute("", "eventsPerSession", Integer.toString(majorVersion.getEventsPerSession()));

            List<EventDTO> events = majorVersion.getEvents();
            for (int j = 0; j < events.size(); j++) {
                EventDTO event = events.get(j);

                serializer.startTag("", "event");

                // A null type throws NullPointerException here, so every event needs a type.
                serializer.attribute("", "type", event.getType().name());
                serializer.attribute("", "id", String.valueOf(event.getId()));

                // The default is null, so any expire date that is set gets written, in dd-MM-yyyy
                // form.
                if (event.getExpireDate() != EventDTO.defaultExpireDate) {
                    serializer.attribute("", "expireDate", ((SimpleDateFormat)EventDTO.dateFormat.get()).format(event.getExpireDate()));
                }

                // The hourly default is left out, and the parser falls back to it.
                if (event.getRecurrence() != EventDTO.defaultRecurrence) {
                    serializer.attribute("", "recurrence", recurrenceName(event.getRecurrence()));
                }

                if (event.getTargetImpression() != EventDTO.defaultTargetImpression) {
                    serializer.attribute("", "targetImpression", String.valueOf(event.getTargetImpression()));
                }

                // Writes the result of isCancelVisible, which also checks the clock against
                // cancelButtonExpireTime, so the output depends on the moment of writing. Because
                // the default is false, "1" is the only value this line ever writes.
                if (event.isCancelVisible() != EventDTO.defaultShowCancel) {
                    serializer.attribute("", "showCancel", event.isCancelVisible() ? "1" : "0");
                }

                // As with expireDate, the null defaults for doneUrl, doneUrlAndroid and js mean
                // any value that is set gets written.
                if (event.getDoneUrl() != EventDTO.defaultDoneUrl) {
                    serializer.attribute("", "doneUrl", event.getDoneUrl());
                }
                if (event.getCancelButtonExpireTime() != EventDTO.defaultCancelButtonExpireTime) {
                    serializer.attribute("", "cancelButtonExpireTime", String.valueOf(event.getCancelButtonExpireTime()));
                }
                if (event.getDoneUrlAndroid() != EventDTO.defaultDoneUrl) {
                    serializer.attribute("", "doneUrlAndroid", event.getDoneUrlAndroid());
                }
                if (event.getJs() != EventDTO.defaultJs) {
                    serializer.attribute("", "js", event.getJs());
                }

                serializer.endTag("", "event");
            }
            serializer.endTag("", "majorVersion");
        }
    }

    /**
     * The fixed values map back to their names, and anything else becomes whole minutes. 5,400,000
     * gives "90"; 90,500 gives "1", because integer division drops the leftover 30,500 ms.
     */
    public final String recurrenceName(long recurrence) {
        if(recurrence == 0) {
            return EventDTO.RECURRENCE.oneTime.name();
        } else if(recurrence == 1000*60*60) {
            return EventDTO.RECURRENCE.hourly.name();
        } else if(recurrence == 1000*60*60*24) {
            return EventDTO.RECURRENCE.daily.name();
        }  else if(recurrence == 1000*60*60*24*7) {
            return EventDTO.RECURRENCE.weekly.name();
        } else if(recurrence == 1000L*60*60*24*30) {
            return EventDTO.RECURRENCE.monthly.name();
        } else if(recurrence == 1000L*60*60*24*365) {
            return EventDTO.RECURRENCE.yearly.name();
        } else {
            return String.valueOf(recurrence / 60000);
        }
    }

    /**
     * Each call creates a new serializer and StringWriter, so it starts a new document. The
     * version is written from the float limit, so 2.0f becomes "2.0".
     */
    public String serialize() throws IOException {
        serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "config");
        serializer.attribute("", "version", String.valueOf(config.getLimit()));

        writeMajorVersions();

        serializer.endTag("", "config");
        serializer.endDocument();

        return writer.toString();
    }

}
