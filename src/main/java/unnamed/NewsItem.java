/*
 * Wraps a NewsUpdate for display and sorting. A null update makes an empty item; otherwise the
 * constructor pulls a PBL code out of JSON embedded in the update's URL. Items sort newest first
 * with empty ones last, and equality compares time and URL.
 */
package unnamed;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Comparable, Metadata {
    public final NewsUpdate update;
    public boolean empty;
    public String pblCode;

    public NewsItem(NewsUpdate update) {
        if (update == null) {
            empty = true;
        }
        this.update = update;
        if (update != null) {
            String url = update.getUrl();
            int v = url.indexOf("{");
            // JSON is taken from the first brace to the end, but only when the brace is not the
            // first character. The Inf field holds a second JSON string from which PBL is read,
            // and malformed JSON leaves pblCode null.
            if (v > 0) {
                String json = url.substring(v);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String inf = jsonObject.optString("Inf", null);
                    if (inf != null) {
                        jsonObject = new JSONObject(inf);
                        pblCode = jsonObject.optString("PBL", null);
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Prefix must contain a pipe; the result is suffix plus prefix from its first pipe on, so
     * prefix "a|b" with suffix "c" gives "c|b".
     */
    public static String withPrefix(String prefix, String suffix) {
        if (prefix != null && suffix != null) {
            return suffix + prefix.substring(prefix.indexOf('|'));
        } else {
            return null;
        }
    }

    public int compareByTime(NewsItem item) {
        int result;
        if (empty) {
            result = 1;
        } else if (item.empty) {
            result = -1;
        } else {
            // Newer items come first: this at 100 and item at 200 gives 100, placing this after
            // item. An empty this sorts after anything, even another empty item.
            result = item.update.getTimeStamp() - update.getTimeStamp();
        }
        return result;
    }

    @Override
    public String getKey() {
        return update == null ? "" : update.getName();
    }

    @Override
    public String getValue() {
        return update.getUrl();
    }

    @Override
    public int compareTo(Object o) {
        NewsItem item = (NewsItem) o;
        return compareByTime(item);
    }

    @Override
    public String getLabel() {
        String source = getSource();
        source = source.substring(source.indexOf('|'));
        return getValue() + source;
    }

    @Override
    public String getSource() {
        return update.getSource();
    }

    @Override
    public long getTime() {
        // The seconds value is widened to long before scaling to milliseconds; empty items report
        // -1.
        return update != null ? update.getTimeStamp() * 1000L : -1;
    }

    @Override
    public boolean isCached() {
        return update.isEnabled();
    }

    public String getRelativeAge() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
        // Now
        long now = System.currentTimeMillis();
        // Item's timestamp
        long itemTime = getTime();

        // Example: a 90-minute difference is 5,400,000 ms, which is past the hour limit but under
        // a day, so it yields "1h ago"; a future time gives a negative diff and "Now".
        long diff = now - itemTime;
        if (diff < 60 * 1000) {
            return "Now";
        } else if (diff < 60 * 60 * 1000) {
            long minutes = diff / (60 * 1000);
            return String.valueOf(minutes) + "m ago";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            long hours = diff / (60 * 60 * 1000);
            return String.valueOf(hours) + "h ago";
        }
        return sdf.format(itemTime);
    }

    public NewsUpdate getRecord() {
        return update;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NewsItem)) {
            return false;
        }

        NewsItem newsItem = (NewsItem) o;
        // Two empty items are equal only when they are the same object; an empty and a non-empty
        // item are never equal.
        if (newsItem.empty && empty) {
            return super.equals(o);
        }
        if (newsItem.empty && !empty || !newsItem.empty && empty) {
            return false;
        }

        return newsItem.getTime() == getTime()
            && newsItem.getValue().equals(getValue());
    }

    @Override
    public String toString() {
        // The ellipsis is always appended, so key "abc" prints as [abc...].
        String start = getKey().length() > 15 ? getKey().substring(0, 15) + "..." : getKey() + "...";
        return "[" + start + "]";
    }

    public String getPblCode() {
        return pblCode;
    }
}
