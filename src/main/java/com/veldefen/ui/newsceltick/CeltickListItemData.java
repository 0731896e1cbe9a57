package com.veldefen.ui.newsceltick;

import com.veldefen.news.feed.model.ImageAttachment;
import com.veldefen.news.feed.model.NewsAttachment;
import com.veldefen.news.feed.model.UrlAttachment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NewsArticle;
import unnamed.OrderDetails;
import unnamed.TaggedItem;

/**
 * One row of a celtick news list: a headline with its story key, time, source and attachments.
 * Serializable, because it is handed to the story screen as an intent extra.
 */
public class CeltickListItemData implements Serializable {

    /** The story key; it may carry "@SYMBOL{json}" after the id. */
    public String value;

    public String description;

    public String summary;

    public String source;

    public String provider;

    public String snapshotNewsId;

    public long timestamp;

    public boolean hasStory;

    public String imageUrl;

    public List otherUrls = new ArrayList();

    public List types = new ArrayList();

    public List categories = new ArrayList();

    public List newsInstruments = new ArrayList();

    public CeltickListItemData() {
    }

    /**
     * From a parsed headline. The label the item was requested under is kept as its source.
     */
    public CeltickListItemData(TaggedItem item) {
        this.value = item.getKey();
        this.description = item.getTitle();
        this.summary = item.getSymbol();
        this.source = item.getName();
        this.provider = item.getInfoCode();
        this.timestamp = item.getRevision() * 1000L;
        this.hasStory = item.isEnabled();
        this.types = new ArrayList(item.getTypes());
        this.categories = new ArrayList(item.getTags2());
        readEntries(item.getEntries());
    }

    /**
     * From a raw headline record. The sources are the news configurations the list was loaded
     * with.
     */
    public CeltickListItemData(OrderDetails record, List sources) {
        this(record, record.getCurrency());
    }

    /**
     * From a raw headline record: the name holds the JSON title ("t"), summary ("s"), tags ("tg")
     * and types ("tp"); the count holds the time in seconds.
     */
    public CeltickListItemData(OrderDetails record, String source) {
        this.value = record.getSymbol();
        this.timestamp = record.getCount() * 1000L;
        this.hasStory = record.getActive();
        this.source = source;
        try {
            JSONObject json = new JSONObject(record.getName());
            this.description = json.optString("t", "");
            this.summary = json.optString("s", "");
            this.categories = readArray(json.optJSONArray("tg"));
            this.types = readArray(json.optJSONArray("tp"));
        } catch (JSONException e) {
            // not JSON: the name itself is the headline
            this.description = record.getName();
        }
        int index = value != null ? value.indexOf("@") : -1;
        int start = index > 0 ? value.indexOf("{", index) : -1;
        if (start > 0) {
            try {
                JSONObject json = new JSONObject(value.substring(start));
                this.provider = json.getJSONObject("Inf").optString("PBL");
            } catch (JSONException ignore) { }
        }
        readEntries(record.getAlerts());
        List notes = record.getNotes();
        if (notes != null) {
            for (Object o : notes) {
                if (o instanceof NewsArticle) {
                    NewsArticle article = (NewsArticle) o;
                    NewsInstrumentWrapper wrapper = new NewsInstrumentWrapper();
                    wrapper.setTickerSymbol(article.getId());
                    wrapper.setName(article.getTitle());
                    wrapper.setIsin(article.getSource());
                    newsInstruments.add(wrapper);
                }
            }
        }
    }

    public static List readArray(JSONArray array) {
        List list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i, null);
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** Image attachments give the picture, the other attachments the links. */
    public final void readEntries(List entries) {
        if (entries == null) {
            return;
        }
        for (Object o : entries) {
            if (o instanceof ImageAttachment) {
                List variants = ((ImageAttachment) o).getVariants();
                if (imageUrl == null && variants != null && !variants.isEmpty()) {
                    imageUrl = ((ImageAttachment.ImageVariant) variants.get(0)).url;
                }
            } else if (o instanceof UrlAttachment) {
                otherUrls.add(((UrlAttachment) o).getUrl());
            }
        }
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return description;
    }

    public String getDescriptionText() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The source as shown in a row: the publisher when known, else the source. */
    public String getDisplaySource() {
        return provider != null && provider.length() > 0 ? provider : source;
    }

    public String getProvider() {
        return provider;
    }

    /** The story key and the source it was requested under, e.g. "id|source". */
    public String getLabel() {
        return value + "|" + source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCached() {
        return hasStory;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List getOtherUrls() {
        return otherUrls;
    }

    public void setOtherUrls(List otherUrls) {
        this.otherUrls = otherUrls;
    }

    /** The first link of the story, or null. */
    public String getMoreInfoUrl() {
        return otherUrls != null && !otherUrls.isEmpty() ? (String) otherUrls.get(0) : null;
    }

    public List getTypes() {
        return types;
    }

    public List getCategories() {
        return categories;
    }

    public List getNewsInstruments() {
        return newsInstruments;
    }

    public String getSnapshotNewsId() {
        return snapshotNewsId;
    }

    public CeltickListItemData withHasStory(boolean hasStory) {
        this.hasStory = hasStory;
        return this;
    }

    public CeltickListItemData withSnapshotNewsId(String snapshotNewsId) {
        this.snapshotNewsId = snapshotNewsId;
        return this;
    }

    public CeltickListItemData withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public CeltickListItemData withStoryId(String storyId) {
        this.value = storyId;
        return this;
    }

    public String getStoryNewsDateFormat() {
        return "MMM dd, yyyy HH:mm";
    }

    public String formatTimestamp(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    /** "Now", "5m ago", "2h ago", or month and day for items a day old or more. */
    public String formatRelativeTime() {
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < 60 * 1000) {
            return "Now";
        } else if (diff < 60 * 60 * 1000) {
            return (diff / (60 * 1000)) + "m ago";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return (diff / (60 * 60 * 1000)) + "h ago";
        }
        return new SimpleDateFormat("MMM dd").format(new Date(timestamp));
    }
}
