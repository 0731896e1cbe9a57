/*
 * Hosts the news source selection fragment. It reads the "news_cache_id" extra, looks up the chart
 * source group whose title matches it, and passes a one-element list (or null when none matches)
 * to a new SourceCelltickLoader. That fragment is then added to the container.
 */
package com.veldefen.ui.newsceltick;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.NewsSourceGroup;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * Container for news source selection.
 *
 */

public class CelltickNewsEditSourcesActivity extends BaseActivity {

    public SourceCelltickLoader sourceListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canProceed()) return;
        setContentView(ResourceIds4.celltickEditSources);

        setActionBarTitle();

        String cachingId = getIntent().getStringExtra("news_cache_id");
        List newsCacheMenu = getNewsCacheItems(cachingId);
        sourceListFragment = new SourceCelltickLoader(newsCacheMenu);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(ViewIds.editSourcesContainer, sourceListFragment, null);
        // commitNow attaches the fragment before onCreate returns, not at some later point.
        ft.commitNow();
    }


    private void setActionBarTitle() {
        actionBar.setDisplayOptions(38);
        actionBar.setTitle(AbstractBaseApplication.instance.getString(StringRes.editSourcesTitle));
    }


    /**
     * Returns a list holding the first item with the given title, or null if there is none.
     */
    public final List<NewsSourceGroup> getNewsCacheItems(String newsCacheId) {
        List<NewsSourceGroup> newsSourceGroupList = getUserSession().getAppConfig().getContext().getChart().getGroups();

        List<NewsSourceGroup> targetFilterItems = new ArrayList<>();

        for (NewsSourceGroup filtersItem : newsSourceGroupList) {
            // equals is called on the id, so the extra must be present (non-null).
            if (newsCacheId.equals(filtersItem.getTitle())) {
                targetFilterItems.add(filtersItem);
                // Returns at the first match, so later groups with the same title are never used.
                return targetFilterItems;
            }
        }
        return null;
    }
}
