/*
 * Builds a tabbed news screen from the configured news source groups. Each group whose symbol code
 * is not "ribbon" becomes its own list page in a pager, and the pager is linked to a styled,
 * scrollable tab strip. If a "ribbon" group exists, a ribbon fragment fills its container. If not,
 * that container is hidden and the root layout's weight sum is reduced. The items field must be
 * set before the adapter is built, because both the adapter constructor and hasRibbon iterate it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.ui.newsceltick.AbstractCeltickFragment;
import com.veldefen.ui.newsceltick.CeltickRibbonFragment;
import com.veldefen.ui.newsceltick.NewsListFragment;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsFragment extends AppFragment {

	public ViewPager_ pager;
	public TabLayout tabLayout;
	public TabPagerAdapter adapter;
	public List items;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Must run before TabPagerAdapter is constructed, since its constructor walks items; a
		// null list would throw there and in hasRibbon.
		items = getComponent().getAppConfig().getContext().getChart().getGroups();
		final View rootView = inflater.inflate(ResourceIds4.newsTabsLayout, container, false);
		pager = (ViewPager_) rootView.findViewById(ViewIds.newsPager);
		adapter = new TabPagerAdapter(getChildFragmentManager());
		// Assigns tabLayout as a side effect and links it to the pager; applyTabTypeface below
		// relies on tabLayout having been set here.
		setupTabs(rootView);
		pager.setAdapter(adapter);

		if (hasRibbon()) {
			final CeltickRibbonFragment ribbonFragment = new CeltickRibbonFragment(items);
			// The ribbon goes through the child fragment manager, so it is tied to this fragment
			// and its view.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(ViewIds.ribbonContainer, ribbonFragment);
			transaction.commit();
		} else {
			rootView.findViewById(ViewIds.ribbonContainer).setVisibility(View.GONE);
			((LinearLayout) rootView).setWeightSum(70f);
		}
		ViewPager_.applyTabTypeface(tabLayout);

		return rootView;
	}

	/**
	 * Stops at the first group whose symbol code equals "ribbon"; an empty list gives false.
	 */
	public final boolean hasRibbon() {
		for (final NewsSourceGroup item : (List<NewsSourceGroup>) items) {
			if ("ribbon".equals(item.getSymbolCode())) {
				return true;
			}
		}
		return false;
	}

	public String getCurrentTabTitle() {
		// Uses the fragment key of the page at the pager's position, which can differ from the tab
		// label that getPageTitle takes from the fragment tag.
		return adapter.getItem(pager.getCurrentItem()).getFragmentKey();
	}

	public int getCurrentPosition() {
		return pager.getCurrentItem();
	}

	public void setCurrentPosition(int position) {
		pager.setCurrentItem(position);
	}

	public final void setupTabs(View rootView) {
		tabLayout = (TabLayout) rootView.findViewById(ViewIds.tabLayout);
		tabLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		tabLayout.setSelectedTabIndicatorColor(AppNavigation.getAppState().getGridStyle().getColor());
		tabLayout.setTabTextColors(AppNavigation.getAppState().getGridStyle().getSecondaryColor(), AppNavigation.getAppState().getGridStyle().getColor());
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(pager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		View tabDivider = rootView.findViewById(ViewIds.tabDivider);
		if (tabDivider != null) {
			tabDivider.setBackgroundColor(AppNavigation.getAppState().getSeparatorColor());
		}
	}

	/**
	 * Pages are built once in the constructor, in the order of items with ribbon groups skipped,
	 * so page positions do not match item indexes once a ribbon group has been skipped. Later
	 * changes to items do not alter the pages.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		public List fragments = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			for (NewsSourceGroup item : (List<NewsSourceGroup>) items) {
				if (!"ribbon".equals(item.getSymbolCode())) {
					// Each page gets a single-element list holding just its own group.
					List<NewsSourceGroup> list = new ArrayList<NewsSourceGroup>();
					list.add(item);
					String title = item.getTitle();
					fragments.add(new NewsListFragment(list, title, null));
				}
			}
		}

		@Override
		public AbstractCeltickFragment getItem(int position) {
			return (AbstractCeltickFragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label is the fragment's tag.
			return ((AbstractCeltickFragment) fragments.get(position)).getFragmentTag();
		}
	}

}
