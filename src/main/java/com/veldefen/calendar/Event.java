/*
 * Holds one calendar event, parsed from a JSON object whose keys are f1 to f15 and exposed through
 * QuoteValues. There are three ways to build one: blank, from a JSONObject through parseJson, or
 * from a Metadata whose key holds that JSON, whose value is the story id and whose time is the
 * news timestamp. Static comparators order events by real time (falling back to timestamp)
 * ascending, by news timestamp descending, or by timestamp descending. The natural order uses news
 * timestamp ascending. equals and hashCode both use the same six identifying fields.
 */
package com.veldefen.calendar;

import android.util.Log;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.QuoteValues;
import unnamed.Metadata;

/**
 * QuoteValues view of an event: ask is actual, bid is consensus, last is previous, and volume is
 * realTime in milliseconds.
 */
public class Event implements Comparable<Event>, Serializable, QuoteValues {

    private static final long serialVersionUID = 1L;

    public String headline = "";
    public Importance importance = Importance.UNDEFINED;
    public String country = "";
    public String currency = "";
    /**
     * NaN marks a figure that is not known. parseJson keeps NaN when the key is absent.
     */
    private double previous = Double.NaN;
    private double actual = Double.NaN;
    private double consensus = Double.NaN;
    private String symbol = "";
    public String parent = "";
    public String recurrenceType = "";
    public int recurrencePeriod = -1;
    /**
     * -1 means unset. parseJson and comparatorByTime test for exactly -1, so keep this sentinel.
     */
    private long timestamp = -1;
    /**
     * After parsing, this is in milliseconds. It is exposed only through getVolume.
     */
    private long realTime = -1;
    public String storyId = "";
    /**
     * Only the Metadata constructor sets this. Otherwise it stays -1, which sorts first under
     * compareTo and last under the descending comparator.
     */
    public long newsTimestamp = -1;
    /**
     * Filled by parseJson from the first two characters of currency, and only when currency is at
     * least two characters long.
     */
    public String isoCode = "";
    public boolean isLoadMore = false;


    /**
     * Create a blank  instance.
     */
    public Event() {
    }

    /**
     * Create an event instance starting from the json object
     *
     * @param jo the json object
     */
    public Event(JSONObject jo) {
        this();
        // For a missing key, parseJson assigns the same defaults as the field initializers, so an
        // empty JSON object yields a blank event.
        parseJson(jo);
    }


    /**
     * Create an Event instance starting from a Metadata instance
     */
    public Event(Metadata sq) throws JSONException {
        // The Metadata key must be JSON text; otherwise the JSONObject constructor throws
        // JSONException to the caller. storyId and newsTimestamp come from the metadata, not from
        // the JSON.
        this(new JSONObject(sq.getKey()));
        storyId = sq.getValue();
        newsTimestamp = sq.getTime();
    }

    public static Comparator comparatorByTime() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return compareByRealTime(e1, e2);
            }

            // Each event uses its own realTime if set, else its timestamp. Example: e1 has
            // realTime 5000 and e2 has realTime -1 with timestamp 3000, so t1 is 5000 and t2 is
            // 3000, giving 1.
            public int compareByRealTime(Event e1, Event e2) {
                long t1, t2;
                if (e1.getVolume() != -1) {
                    t1 = e1.getVolume();
                } else {
                    t1 = e1.getTimestamp();
                }
                if (e2.getVolume() != -1) {
                    t2 = e2.getVolume();
                } else {
                    t2 = e2.getTimestamp();
                }

                // Explicit comparisons avoid the overflow that casting a long difference to int
                // could cause.
                if (t1 < t2) {
                    return -1;
                } else if (t1 > t2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    public static Comparator comparatorByNewsTimestampDesc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return compareByNewsTimestampDesc(e1, e2);
            }

            public int compareByNewsTimestampDesc(Event e1, Event e2) {
                // Newest first. Events whose newsTimestamp is unset (-1) go last.
                long t1 = e1.newsTimestamp, t2 = e2.newsTimestamp;

                if (t1 < t2) {
                    return 1;
                } else if (t1 > t2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    public static Comparator comparatorByTimestampDesc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return compareByTimestampDesc(e1, e2);
            }

            public int compareByTimestampDesc(Event e1, Event e2) {
                // Largest timestamp first. Events whose timestamp is unset (-1) go last.
                if (e1.getTimestamp() < e2.getTimestamp()) {
                    return 1;
                } else if (e1.getTimestamp() > e2.getTimestamp()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }


    @Override
    public double getAsk() {
        return actual;
    }

    @Override
    public double getBid() {
        return consensus;
    }

    @Override
    public double getLast() {
        return previous;
    }

    @Override
    public long getVolume() {
        return realTime;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof Event)) {
            return false;
        }

        Event e = (Event) o;

        // The figures, symbol, realTime and newsTimestamp are not compared, so two events that
        // differ only in actual value are equal. These public String fields must stay non-null,
        // because equals is called on them.
        return storyId.equals(e.storyId) && headline.equals(e.headline) && country.equals(e.country)
                && currency.equals(e.currency) && importance.equals(e.importance)
                && getTimestamp() == e.getTimestamp();
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(Event o) {
        // Only newsTimestamp is compared, so events that share it compare as 0 even when equals
        // says they differ.
        if (this.newsTimestamp < o.newsTimestamp) {
            return -1;
        }
        if (this.newsTimestamp > o.newsTimestamp) {
            return 1;
        }
        return 0;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, so equal events always get equal hashes.
        int result = 31 + country.hashCode();
        result = 31 * result + currency.hashCode();
        result = 31 * result + headline.hashCode();
        result = 31 * result + storyId.hashCode();
        result = 31 * result + importance.hashCode();
        // Folds the 64-bit timestamp into an int by xoring its high and low halves.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    /**
     * Initialize this instance from a json object and set all fields.
     *
     * @param jo the json object
     */
    public void parseJson(JSONObject jo) {
         /*
            Stories Indexing(JSON inside the quote.key):
             * (f1)headline
             * (f3)importance
             * (f4)country
             * (f5)currency
             * (f6)previous
             * (f7)actual
             * (f8)consensus
             * (f9)symbol
             * (f10)parent
             * (f12)timestamp, in seconds
             * (f13)real time, in seconds
             * (f14)recurrence type
             * (f15)recurrence period
             */
        headline = jo.optString("f1", "");
        // Only the first letter of the f3 code is used. A missing key gives "", which maps to
        // UNDEFINED.
        importance = Importance.fromCode(jo.optString("f3", ""));
        country = jo.optString("f4", "");
        currency = jo.optString("f5", "");
        setPrevious(jo.optDouble("f6", Double.NaN));
        setActual(jo.optDouble("f7", Double.NaN));
        setConsensus(jo.optDouble("f8", Double.NaN));
        setSymbol(jo.optString("f9", ""));
        parent = jo.optString("f10", "");
        // Both values arrive in seconds and are read as int, then widened to long by the setters.
        setTimestamp(jo.optInt("f12", -1));
        setRealTime(jo.optInt("f13", -1));
        recurrenceType = jo.optString("f14", "");
        recurrencePeriod = jo.optInt("f15", -1);

        // The conversion is skipped for -1, so an unset value stays -1 instead of becoming -1000.
        // Example: 60 seconds is stored as 60000.
        if (getTimestamp() != -1) {
            setTimestamp(getTimestamp() * 1000L);
        }
        if (getVolume() != -1) {
            setRealTime(getVolume() * 1000L);
        }

        // Example: currency "EUR" gives isoCode "eu". Locale.ROOT keeps the lowercasing the same
        // on every device locale. Shorter currencies leave isoCode empty and log the headline at
        // debug level.
        if (!currency.isEmpty() && currency.length() > 1) {
            String country = currency.substring(0, 2);
            isoCode = country.toLowerCase(Locale.ROOT);
        } else {
            Log.d(Event.class.getName(), headline + "----------------------------------------------------------------------------");
        }
    }

    public void setActual(double actual) {
        this.actual = actual;
    }

    public void setConsensus(double consensus) {
        this.consensus = consensus;
    }

    public void setPrevious(double previous) {
        this.previous = previous;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
