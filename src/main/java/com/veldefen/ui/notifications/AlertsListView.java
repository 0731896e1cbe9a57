/*
 * A ListView of alerts that turns a tap on one into navigation, chosen by the alert's object id.
 * Ids 9 and 44 open CelltickNewsStoryActivity with the alert's content as extras, and any other id
 * opens it with only the alert id. Id 16 first resolves the alert's pipe-separated source string
 * against the session's chart fields and push sources. When a chart field matches, the story is
 * fetched through StudyEngine and opened from the async response; otherwise the story activity is
 * opened with source extras. The adapter and empty view are plain fields, set through bindAdapter
 * and bindEmptyView.
 */
package com.veldefen.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.news.feed.model.NewsAttachment;
import com.veldefen.news.feed.model.UrlAttachment;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.newsceltick.AbstractCeltickFragment;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.newsceltick.CeltickListItemData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertsAdapter;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ItemArrayMessage;
import unnamed.NewsSearchCallback;
import unnamed.OrderDetails;
import unnamed.RequestOptions;
import unnamed.NewsItem;
import unnamed.StringRes;
import unnamed.StudyEngine;
import unnamed.WrappedRecord;

public class AlertsListView extends ListView {

    /**
     * The click listener reads this field rather than ListView's own adapter, so bindAdapter must
     * have run before the first tap.
     */
    public AlertsAdapter adapter;
    /**
     * Only stored here for the host activity to fetch; it is never handed to
     * ListView.setEmptyView.
     */
    public View emptyView;

    public AlertsListView(Context context, AttributeSet atts) {
        super(context, atts);

        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView adapter, View view, int pos,
                                    long arg3) {
                Alert2 alert = AlertsListView.this.adapter.getItem(pos);
                Intent intent = new Intent(getContext(),
                        CelltickNewsStoryActivity.class);
                // Every case carries the alert id; an object id other than 9, 16 or 44 opens the
                // activity with only this extra.
                intent.putExtra("alertId", String.valueOf(alert.getId()));

                switch (alert.getObjectId()) {
                    case 9:
                        // The email content is passed as the price extra and the title as the
                        // story.
                        intent.putExtra("price", alert.getEmailContent());
                        intent.putExtra("com.veldefen.alert.extra_from_push", true);
                        intent.putExtra("story", alert.getTitle());
                        break;
                    case 16:
                        String veldefenSource = alert.getSourceProvider();

                        // The source is split on a literal pipe: "12|abc" gives sourceId "12" and
                        // markerbit "abc". Without a pipe, "12" gives markerbit "dummy". Parts
                        // after the second are ignored.
                        String[] parts = veldefenSource.split("\\|");
                        String sourceId = parts[0];
                        String markerbit = parts.length > 1 ? parts[1]
                                : "dummy";

                        // Assumes the list sits inside a BaseActivity; any other context would
                        // fail this cast.
                        AbstractBaseApplication appInstance = ((BaseActivity) getContext()).getAppInstance();
                        final BaseTradingSession currentSession = appInstance.getCurrentSession();
                        // A non-null field for markerbit selects the fetch-and-open path below,
                        // and null falls back to the intent.
                        final RequestOptions requestOptions = currentSession.getAppConfig().getContext().getChart()
                                .findField(markerbit);

                        PushSource storedSourceInfo = null;
                        // The push-source lookup runs only for a numeric id and takes the first
                        // source with an equal id; with no match, storedSourceInfo stays null.
                        if (AppUtils.isInteger(sourceId)) {
                            for (PushSource source : currentSession
                                    .getNftaRouter().getSources()) {
                                if (Integer.parseInt(sourceId) == source
                                        .getId()) {
                                    storedSourceInfo = source;
                                    break;
                                }
                            }
                        }

                        if (requestOptions != null) {
                            String storyId = alert.getStoryId();
                            // Everything from the first @ on is dropped, so "123@x" becomes "123".
                            int blankIndex = storyId.indexOf("@");
                            if (blankIndex != -1) {
                                storyId = storyId.substring(0, blankIndex);
                            }
                            // The id is spliced in unquoted, giving {"t":0, "sid":123} for that
                            // example.
                            String json = "{\"t\":0, \"sid\":" + storyId
                                    + "}";
                            String sourceName = storedSourceInfo == null ? null
                                    : storedSourceInfo.getName();
                            // Falls back to "source" when no push source matched, so the request
                            // key becomes, for example, "source|abc".
                            String typeName = sourceName == null ? "source"
                                    : sourceName;
                            NewsSearchCallback callback = new NewsSearchCallback() {
                                @Override
                                public void onUnavailable(
                                        final int code,
                                        final byte connectionRequired) {
                                    // The toast is posted to the main executor so it shows on the
                                    // UI thread, whichever thread reports the failure. The code
                                    // and connectionRequired values are not used.
                                    ContextCompat.getMainExecutor(context).execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context,
                                                            context.getResources().getString(StringRes.story_load_error),
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(
                                        ItemArrayMessage result) {
                                    WrappedRecord[] records = result
                                            .getItems();
                                    // An empty result opens nothing and shows no message.
                                    if (records.length == 0) {
                                        return;
                                    }

                                    // Only the first record is used; its currency goes into the
                                    // list item, and its URL attachments become the item's other
                                    // URLs.
                                    OrderDetails rec = records[0]
                                            .getRecord();
                                    CeltickListItemData featureItem = new CeltickListItemData(
                                            rec,
                                            rec.getCurrency());
                                    featureItem
                                            .setOtherUrls(collectAttachmentUrls(rec));
                                    // The matched field's isEnabled flag is passed through to
                                    // openItem along with the record's symbol.
                                    AbstractCeltickFragment
                                            .openItem(
                                                    (BaseActivity) getContext(),
                                                    featureItem,
                                                    records[0].getRecord()
                                                            .getSymbol(),
                                                    requestOptions
                                                            .isEnabled());
                                }
                            };
                            // After the key and JSON, the arguments are literals (20, 1 and a zero
                            // byte) plus the current time; flush is called right after queuing.
                            StudyEngine.getInstance().startRequestWithHandler(
                                    typeName + "|" + markerbit, json, 20,
                                    1l, System.currentTimeMillis(), (byte) 0,
                                    callback);
                            StudyEngine.getInstance().flush();
                            // Returning here skips startActivity, so on this path the story opens
                            // only from onResponse.
                            return;
                        } else {
                            // NewsItem.withPrefix combines the full source string, not just
                            // sourceId, with the story id.
                            intent.putExtra(
                                    "source",
                                    NewsItem.withPrefix(veldefenSource,
                                            alert.getStoryId()));
                            intent.putExtra("timestamp",
                                    String.valueOf(alert.getTimestamp()));
                            intent.putExtra("sourceDescr", veldefenSource);
                            intent.putExtra("story", alert.getHeadline());
                            intent.putExtra("com.veldefen.alert.extra_from_push",
                                    true);
                            // The type and version extras are added only when a numeric source id
                            // matched a push source.
                            if (storedSourceInfo != null) {
                                intent.putExtra(
                                        "com.veldefen.push.source.type",
                                        storedSourceInfo.getType().getValue());
                                intent.putExtra(
                                        "com.veldefen.push.source.version",
                                        storedSourceInfo.getVersion().getValue());
                            }
                        }
                        break;
                    case 44:
                        // Like case 9, but without the story title and flagged as a trade alert.
                        intent.putExtra("price", alert.getEmailContent());

                        intent.putExtra("com.veldefen.alert.extra_from_push", true);
                        intent.putExtra("com.veldefen.is_trade_alert", true);
                        break;
                }
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Collects the non-null URLs of the record's UrlAttachment entries in list order, skipping
     * other attachment kinds; a null record gives an empty list.
     */
    public final List collectAttachmentUrls(OrderDetails record) {
        final List<String> returnList = new ArrayList<>();
        if (record == null) {
            return returnList;
        }
        final List<NewsAttachment> attachments = (List<NewsAttachment>) record.getAlerts();
        for (NewsAttachment attachment : attachments) {
            if (attachment instanceof UrlAttachment) {
                final String url = ((UrlAttachment) attachment).getUrl();
                if (url != null) {
                    returnList.add(url);
                }
            }
        }
        return returnList;
    }

    public AlertsAdapter getAlertsAdapter() {
        return adapter;
    }

    public View getBoundEmptyView() {
        return emptyView;
    }

    /**
     * Sets only the field that the click listener reads, not ListView's own adapter.
     */
    public void bindAdapter(AlertsAdapter adapter) {
        this.adapter = adapter;
    }

    public void bindEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

}
