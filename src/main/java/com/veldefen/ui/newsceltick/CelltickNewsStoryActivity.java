/*
 * Shows one news story in a NewsDetailFragment tagged "Story", which receives all intent extras as
 * arguments. The view handlers and update methods look the fragment up by that tag and forward to
 * it. openStory is the entry point. With an item, it asks the current session for the story info
 * by the item's label and starts this activity with the item, the cache id and the story text,
 * using empty text on failure. With no item, it starts the activity directly without text.
 * reportStoryView sends a "story" analytics event.
 */
package com.veldefen.ui.newsceltick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BaseTradingSession;
import unnamed.NamedListMessage;
import unnamed.NewsDetailFragment;
import unnamed.SymbolInfoListener;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.TradeReport;
import unnamed.ViewIds;

/**
 * Celltick Story container.
 *
 */

public class CelltickNewsStoryActivity extends BaseActivity {

    public NewsDetailFragment storyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes the activity when setup cannot proceed, rather than leaving it empty.
        if (!canProceed()) {
            finish();
            return;
        }
        setContentView(ResourceIds4.celltickStory);

        setupTitle();

        Intent intent = getIntent();
        final String cacheID = intent.getStringExtra("news_cache_id");

        storyFragment = new NewsDetailFragment(cacheID);
        // Passing the whole extras bundle carries the item and story text into the fragment.
        storyFragment.setArguments(intent.getExtras());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(ViewIds.storyContainer, storyFragment, "Story");
        // commit runs the transaction later, so tag lookups find the fragment only after it has
        // executed.
        ft.commit();
    }


    private void setupTitle() {
        setUpActionBar(14, getString(StringRes.storyTitle));
    }


    private List getStoryItems() {
        List storyItems;
        // With no fragment found, an empty list is returned and no tabs are set.
        NewsDetailFragment fragment = (NewsDetailFragment) getSupportFragmentManager().findFragmentByTag("Story");
        if (fragment != null) {
            storyItems = fragment.getMenuItems();
        } else {
            storyItems = new ArrayList<>();
        }
        return storyItems;
    }

    public static void reportStoryView(TradeReport mf, CeltickListItemData item) {
        HashMap markerList = new HashMap<>();
        markerList.put("storyID", item.getValue());
        markerList.put("newsSource", item.getSource());
        // newsCategory is added only when a value resolves from the item's source, types and
        // categories.
        String category = CelltickSourceLoader.resolveValue(mf, item.getSource(), item.getTypes(), item.getCategories());
        if (category != null) {
            markerList.put("newsCategory", category);
        }
        markerList.put("provider", item.getProvider());
        AbstractBaseApplication.sendAnalyticsEvent("story", markerList);
    }


    public static void openStory(final Context context, final CeltickListItemData item, final String caching) {
        if (item != null) {
            final BaseTradingSession session = ((BaseApplication) context.getApplicationContext()).getCurrentSession();
            // Without a current session nothing happens and the story is not opened.
            if (session == null) {
                return;
            }

            // Either callback starts the activity, so a story opens whether the info request
            // succeeds or fails.
            session.getGlobalState().requestWithInfoHandler(item.getLabel(), new SymbolInfoListener() {
                @Override
                public void onQuoteUpdate(NamedListMessage quote) {
                    Intent in = new Intent(context, CelltickNewsStoryActivity.class);
                    in.putExtra("com.veldefen.CeltickListItemData", item);
                    in.putExtra("news_cache_id", caching);
                    // The name of the reply message is used as the story text.
                    in.putExtra("news_cache_story_text", quote.getName());
                    context.startActivity(in);
                }

                // The story is opened without text when the request fails.
                @Override
                public void onByteReceived(int code, byte reason) {
                    Intent in = new Intent(context, CelltickNewsStoryActivity.class);
                    in.putExtra("com.veldefen.CeltickListItemData", item);
                    in.putExtra("news_cache_id", caching);
                    in.putExtra("news_cache_story_text", "");
                    context.startActivity(in);
                }
            });
            session.getGlobalState().reset();
        } else {
            // A null item is still put in the intent, and no story text extra is added.
            Intent in = new Intent(context, CelltickNewsStoryActivity.class);
            in.putExtra("com.veldefen.CeltickListItemData", item);
            in.putExtra("news_cache_id", caching);
            context.startActivity(in);
        }
    }

    /**
     * showChart passes true and startFullQuote passes false. The flag goes straight to
     * onTradeRequested.
     */
    private void setChartShown(boolean chartMenu) {
        NewsDetailFragment newsDetailFragment = getStoryFragment();
        newsDetailFragment.onTradeRequested(chartMenu);
    }

    public final NewsDetailFragment getStoryFragment() {
        return (NewsDetailFragment) getSupportFragmentManager().findFragmentByTag("Story");
    }

    public void shareStoryItems() {
        actionBar.setTabs(getStoryItems());
    }

    public void updateStoryData(Object obj, final String sc, String di, String pt, String itemTitle, int quoteMarket) {
        NewsDetailFragment newsDetailFragment = getStoryFragment();
        newsDetailFragment.addWorkspaceItem(itemTitle, sc, di, pt, itemTitle);
    }

    public void applyStoryUpdate(String response, int quoteMarket) {
        NewsDetailFragment newsDetailFragment = getStoryFragment();
        newsDetailFragment.showResolvedContent(response, quoteMarket);
    }


    /**
     * Handlers with a single View parameter have the form Android uses for layout onClick
     * attributes.
     */
    public void setAlert(View view) {
        NewsDetailFragment newsDetailFragment = getStoryFragment();
        newsDetailFragment.openOrderDialog();
    }

    public void showAlertManager(View view) {
        NewsDetailFragment newsDetailFragment = getStoryFragment();
        newsDetailFragment.openAlertManager();
    }

    public void showChart(View view) {
        setChartShown(true);
    }

    public void startFullQuote(View view) {
        setChartShown(false);
    }

}
