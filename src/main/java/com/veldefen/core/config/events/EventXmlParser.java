/*
 * Builds an android.sax element tree for config XML and fills an ItemBatch through start-element
 * listeners. parse2 creates the tree with createRootElement, runs Xml.parse over a string and
 * returns the batch. The listeners share state through the fields config, currentMajorVersion,
 * currentEvent and currentContent. Each nested element's listener writes into the object that its
 * enclosing element's listener created last, so the nesting in the XML decides which object
 * receives the data. Because this state lives on the instance, concurrent parses on one parser
 * would overwrite each other's fields.
 */
package com.veldefen.core.config.events;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.EventContent;
import unnamed.ItemBatch;
import unnamed.ListItem;
import unnamed.NamedSet;
import unnamed.OptionPair;

public class EventXmlParser {

    /**
     * Replaced by the root listener at the start of each parse, then returned by parse2.
     */
    public ItemBatch config;
    /**
     * The most recently opened element of each kind. Nested listeners attach to these, so an event
     * before any majorVersion, or content outside an event, meets a null parent and throws
     * NullPointerException.
     */
    public ListItem currentMajorVersion;
    public EventContent currentContent;
    public EventDTO currentEvent;

    /**
     * Delegates to EventXmlWriter and uses none of the parse state.
     */
    public static String serialize(ItemBatch config) throws IOException {
        return new EventXmlWriter(config).serialize();
    }

    /**
     * Registers config/majorVersion and returns its Element so that events and pages can be
     * registered under it.
     */
    public final Element majorVersionElement(RootElement root) {
        Element majorVersion = root.getChild("majorVersion");
        majorVersion.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The item joins the batch before its attributes are read, so it stays in config
                // even if reading an attribute throws.
                currentMajorVersion = new ListItem();
                config.addItem(currentMajorVersion);

                String attr;
                attr = attributes.getValue("android");
                if (attr != null) {
                    currentMajorVersion.setAndroid(attr);
                }
                attr = attributes.getValue("eventsPerSession");
                if (attr != null) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, which
                    // ends the parse.
                    currentMajorVersion.setEventsPerSession(Integer.parseInt(attr));
                }
            }
        });
        return majorVersion;
    }

    public final Element contentElement(Element event) {
        Element content = event.getChild("content");
        content.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // defaultLanguage is null when the attribute is absent and goes straight to the
                // EventContent constructor.
                String defaultLanguage = attributes.getValue("defaultLanguage");
                String hasPlaceholders = attributes.getValue("hasPlaceholders");
                currentContent = new EventContent(defaultLanguage);

                // Only "1" means true; any other value that is present sets false, and an absent
                // attribute leaves the constructor's state.
                if(hasPlaceholders != null) {
                    currentContent.setChecked(hasPlaceholders.equals("1"));
                }

                // Links the content to the event opened most recently, which is why content must
                // sit inside an event.
                currentEvent.setContent(currentContent);
            }
        });
        return content;
    }

    public final Element eventElement(Element majorVersion) {
        Element event = majorVersion.getChild("event");
        event.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A fresh EventDTO carries the static defaults, so every attribute left out keeps
                // its default value. The event joins the current major version before its
                // attributes are read.
                currentEvent = new EventDTO();
                currentMajorVersion.addEvent(currentEvent);

                String eventIdStr = attributes.getValue("id");
                if(eventIdStr != null) {
                    currentEvent.setId(Integer.parseInt(eventIdStr));
                }

                String typeStr = attributes.getValue("type");
                if(typeStr != null) {
                    // valueOf throws IllegalArgumentException for any text that is not an exact
                    // ANNOUNCEMENT_TYPE name; "WhatsNew" fails against whatsNew.
                    currentEvent.setType(EventDTO.ANNOUNCEMENT_TYPE.valueOf(typeStr));
                }

                String expireDateStr = attributes.getValue("expireDate");
                if(expireDateStr != null) {
                    // A malformed dd-MM-yyyy date is printed and skipped, leaving the default
                    // expireDate.
                    try {
                        currentEvent.setExpireDate(((SimpleDateFormat)EventDTO.dateFormat.get()).parse(expireDateStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                String recurrenceStr = attributes.getValue("recurrence");
                if(recurrenceStr != null) {
                    // Accepts a recurrence name or a minute count; "30" becomes 1,800,000 ms.
                    currentEvent.setRecurrence(EventDTO.parseRecurrenceMillis(recurrenceStr));
                }

                String targetImpressionStr = attributes.getValue("targetImpression");
                if(targetImpressionStr != null) {
                    currentEvent.setTargetImpression(Integer.parseInt(targetImpressionStr));
                }

                String showCancelStr = attributes.getValue("showCancel");
                if(showCancelStr != null) {
                    // As with every flag in this listener, only "1" gives true, so "true" or "yes"
                    // set false.
                    currentEvent.setShowCancel(showCancelStr.equals("1"));
                }

                String doneUrlStr = attributes.getValue("doneUrl");
                if(doneUrlStr != null) {
                    currentEvent.setDoneUrl(doneUrlStr);
                }

                String doneUrlStrAndroid = attributes.getValue("doneUrlAndroid");
                if(doneUrlStrAndroid != null) {
                    currentEvent.setDoneUrlAndroid(doneUrlStrAndroid);
                }

                String openInternalBrowser = attributes.getValue("openInternalBrowser");
                if(openInternalBrowser != null) {
                    currentEvent.setOpenInternalBrowser(openInternalBrowser.equals("1"));
                }

                String js = attributes.getValue("js");
                if(js != null) {
                    currentEvent.setJs(js);
                }

                String onPage = attributes.getValue("onPage");
                if(onPage != null) {
                    currentEvent.setOnPage(onPage);
                }

                String donePage = attributes.getValue("donePage");
                if(donePage != null) {
                    currentEvent.setDonePage(donePage);
                }

                String allowDontShow = attributes.getValue("allowDontShow");
                if(allowDontShow != null) {
                    currentEvent.setAllowDontShow(allowDontShow.equals("1"));
                }

                String hasNavigationBar = attributes.getValue("hasNavigationBar");
                if(hasNavigationBar != null) {
                    currentEvent.setHasNavigationBar(hasNavigationBar.equals("1"));
                }

                String isFullScreen = attributes.getValue("isFullScreen");
                if(isFullScreen != null) {
                    currentEvent.setFullScreen(isFullScreen.equals("1"));
                }

                String cancelButtonExpireTime = attributes.getValue("cancelButtonExpireTime");
                if(cancelButtonExpireTime != null) {
                    // The Long from valueOf unboxes into the long setter; non-numeric text throws
                    // NumberFormatException.
                    currentEvent.setCancelButtonExpireTime(Long.valueOf(cancelButtonExpireTime));
                }

                String startDate = attributes.getValue("startDate");
                if(startDate != null) {
                    try {
                        // startDate needs the time part (dd-MM-yyyy HH:mm), unlike expireDate. A
                        // date-only value fails to parse and is printed and skipped, which leaves
                        // startDate null.
                        currentEvent.setStartDate(((SimpleDateFormat)EventDTO.dateTimeFormat.get()).parse(startDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                String secondsDelay = attributes.getValue("secondsDelay");
                if(secondsDelay != null) {
                    currentEvent.setSecondsDelay(Integer.parseInt(secondsDelay));
                }

                String appRuns = attributes.getValue("appRuns");
                if(appRuns != null) {
                    currentEvent.setAppRuns(Integer.parseInt(appRuns));
                }

                String secondsSinceFirstAppRun = attributes.getValue("secondsSinceFirstAppRun");
                if(secondsSinceFirstAppRun != null) {
                    currentEvent.setSecondsSinceFirstAppRun(Integer.parseInt(secondsSinceFirstAppRun));
                }

                String userConditions = attributes.getValue("userConditions");
                if(userConditions != null) {
                    // split takes a regex, so the pipe is escaped: "registered|premium" gives
                    // [registered, premium]. Each part goes through valueOf, so an unknown or
                    // empty part throws IllegalArgumentException.
                    String[] userConditionValues = userConditions.split("\\|");
                    EventDTO.USER_CONDITION[] userConditionsValueArray = new EventDTO.USER_CONDITION[userConditionValues.length];

                    for (int i = 0; i < userConditionValues.length; i++) {
                        userConditionsValueArray[i] = EventDTO.USER_CONDITION.valueOf(userConditionValues[i]);
                    }
                    currentEvent.setUserConditions(userConditionsValueArray);
                }

                String doneStopsRecurrence = attributes.getValue("doneStopsRecurrence");
                if(doneStopsRecurrence != null) {
                    currentEvent.setDoneStopsRecurrence(doneStopsRecurrence.equals("1"));
                }

                String cancelStopsRecurrence = attributes.getValue("cancelStopsRecurrence");
                if(cancelStopsRecurrence != null) {
                    currentEvent.setCancelStopsRecurrence(cancelStopsRecurrence.equals("1"));
                }
            }
        });
        return event;
    }

    /**
     * Registers one named child of content and routes its attributes into the EventContent setter
     * chosen by that name. Each attribute becomes a map entry keyed by its qualified name:
     * <message en="Hi" de="Hallo"/> yields {en=Hi, de=Hallo} for setMessages.
     */
    public final Element propertyElement(Element content, final String name) {
        Element property = content.getChild(name);
        property.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                HashMap<String, String> items = new HashMap<String, String>();
                int len = attributes.getLength();
                for (int i = 0; i < len; i++) {
                    items.put(attributes.getQName(i), attributes.getValue(i));
                    // The setter runs after every put with the same map, so once the loop ends it
                    // holds all the attributes. An element with no attributes never calls the
                    // setter, and a name other than the four checked here builds a map that goes
                    // nowhere.
                    if("name".equals(name)) {
                        currentContent.setNames(items);
                    }
                    if("message".equals(name)) {
                        currentContent.setMessages(items);
                    }
                    if("btnCancel".equals(name)) {
                        currentContent.setCancelBtns(items);
                    }
                    if("btnDone".equals(name)) {
                        currentContent.setDoneBtns(items);
                    }
                }
            }
        });
        return property;
    }

    /**
     * Each page adds an OptionPair of its name and android attributes to the current major
     * version, and either attribute may be null. Nothing is returned because nothing is registered
     * under page.
     */
    public final void pageElement(Element pages) {
        Element page = pages.getChild("page");
        page.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String name = attributes.getValue("name");
                String android = attributes.getValue("android");
                OptionPair pair = new OptionPair(name, android);
                currentMajorVersion.addPage(pair);
            }
        });
    }

    /**
     * The returned Element is where pageElement registers page.
     */
    public final Element pagesElement(Element majorVersion) {
        Element pages = majorVersion.getChild("pages");
        pages.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Starting a pages element empties the page list of the current major version.
                currentMajorVersion.pages.clear();
            }
        });
        return pages;
    }

    /**
     * Builds the whole element tree used for one parse. Each registration takes the Element that
     * its parent's registration returned.
     */
    public final RootElement createRootElement() {
        RootElement root = new RootElement("config");
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Creates a new batch for each config element; its starting limit serves as the
                // default version.
                config = new ItemBatch();
                float defaultVersion = config.getLimit();
                // Double.valueOf throws NullPointerException when version is absent and
                // NumberFormatException when it is not a number.
                double version = Double.valueOf(attributes.getValue("version"));

                // Rejects a file whose version equals the new batch's starting limit, ending the
                // parse with IllegalArgumentException.
                if(version == defaultVersion) {
                    throw new IllegalArgumentException("The version " + version +
                            " from the configuration file matches the default version.");
                }

                // Narrowed to float because the limit is stored as a float.
                config.setLimit((float)version);
            }
        });

        final Element majorVersion = majorVersionElement(root);
        final Element event = eventElement(majorVersion);
        pageElement(pagesElement(majorVersion));
        final Element content = contentElement(event);
        propertyElement(content, "name");
        propertyElement(content, "message");
        propertyElement(content, "btnCancel");
        propertyElement(content, "btnDone");
        urlElement(content);

        return root;
    }

    /**
     * Gives the current content a NamedSet built from path. availableLanguages is split on commas
     * into a set, so "en,de,en" gives {en, de}. The parts are not trimmed, so "en, de" keeps " de"
     * with its leading space.
     */
    public final Element urlElement(Element content) {
        Element url = content.getChild("url");
        url.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                NamedSet handler;
                String path = attributes.getValue("path");
                String items = attributes.getValue("availableLanguages");
                handler = new NamedSet(path);
                if(items != null) {
                    String[] availableLanguages = items.split(",");
                    handler.setItems(new HashSet<String>(Arrays.asList(availableLanguages)));
                }
                currentContent.setHandler(handler);
            }
        });
        return url;
    }

    /**
     * Builds a fresh element tree on each call and returns the batch that the root listener
     * created. Xml.parse throws SAXException on malformed XML.
     */
    public ItemBatch parse2(String xml) throws SAXException {
        RootElement root = createRootElement();
        Xml.parse(xml, root.getContentHandler());
        return config;
    }

}
