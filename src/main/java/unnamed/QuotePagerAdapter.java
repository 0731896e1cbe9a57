/*
 * Supplies fragments to a view pager from a list of pages. When sortPages is set, that list is
 * reordered after every add and replace, so that recognised fragment kinds come first in a fixed
 * order. reorderPages takes the first fragment of each recognised kind out of the list and puts
 * them ahead of the rest, which keep their relative order. replacePages also removes the old
 * fragments from the fragment manager in one transaction before swapping the list. Page titles
 * come from each fragment's tag.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.quotelist.WorkspaceQuoteListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuotePagerAdapter extends FragmentPagerAdapter {
    public final FragmentManager fragmentManager;
    public List<AppFragment> pages;
    /**
     * When false, reorderPages returns at once and pages stay in insertion order.
     */
    public final boolean sortPages;

    public QuotePagerAdapter(FragmentManager fm, boolean sortPages) {
        super(fm);
        this.fragmentManager = fm;
        this.sortPages = sortPages;
        this.pages = new ArrayList<AppFragment>();
    }

    public QuotePagerAdapter(FragmentManager fragmentManager, List<AppFragment> initialPages, boolean sortPages) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        // The caller's list is copied, so later additions and reordering never touch it.
        this.pages = new ArrayList<AppFragment>(initialPages);
        this.sortPages = sortPages;
        reorderPages();
    }

    public void addPage(AppFragment page) {
        // ArrayList.add always returns true, so every call reorders and then notifies the pager.
        if(pages.add(page)) {
            reorderPages();
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the page if it does not already exist.
     * @param page New page
     * @return True if added, false otherwise.
     */
    public boolean addPageIfAbsent(AppFragment page) {
        // Membership uses equals. Unlike addPage, this method does not call notifyDataSetChanged.
        if(!pages.contains(page)) {
            pages.add(page);
            reorderPages();
            return true;
        }
        return false;
    }
    public final void addIfNotNull(List<AppFragment> list, AppFragment object) {
        if(object != null)list.add(object);
    }

    public void replacePages(List<AppFragment> pages) {
        // The old fragments leave the fragment manager in one committed transaction before the new
        // list takes their place.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i=0;i<this.pages.size();i++) {
            transaction.remove(this.pages.get(i));
        }
        transaction.commit();

        this.pages.clear();
        this.pages = new ArrayList<AppFragment>(pages);
        reorderPages();
        notifyDataSetChanged();
    }

    @Override
    public AppFragment getItem(int index) {
        return pages.get(index);
    }

    /**
     * Removes by equals and returns whether a page was found; it neither reorders nor notifies.
     */
    public boolean removePage(AppFragment page) {
        return pages.remove(page);
    }

    /**
     * Reorders tabs to follow standard ordering.
     */
    public final void reorderPages() {
        if(!sortPages) {
            return;
        }
        AnalysesTrendsFragment trendsFragment = null;
        QuoteListFragment overviewFragment = null;
        ContentFragment contentFragment = null;
        NewsListFragment newsFragment = null;
        WorkspaceQuoteListFragment calendarFragment = null;
        MarketDepthFragment depthFragment = null;
        QuoteListFragment statisticFragment = null;

        // Each fragment is tested against the kinds in this order, and a fragment that matches an
        // earlier instanceof branch never reaches the later ones. Only the first fragment of each
        // kind is taken out; later duplicates stay in the remaining list.
        for(Iterator<AppFragment> iterator = pages.iterator(); iterator.hasNext();) {
            AppFragment fragment = iterator.next();

            if(fragment instanceof AnalysesTrendsFragment) {
                if(trendsFragment != null) continue;
                trendsFragment = (AnalysesTrendsFragment)fragment;
                iterator.remove();
                continue;
            } else if(fragment instanceof QuoteListFragment) {
                QuoteListFragment qlf = (QuoteListFragment)fragment;
                if(qlf.quotePage != null) {
                    // A QuoteListFragment is picked by the title of its quotePage: "Overview" is
                    // checked before "Statistics". A fragment with no quotePage, or with another
                    // title, is only considered as market depth.
                    if("Overview".equals(qlf.quotePage.getTitle()) && overviewFragment == null) {
                        overviewFragment = qlf;
                        iterator.remove();
                    } else if("Statistics".equals(qlf.quotePage.getTitle()) && statisticFragment == null) {
                        statisticFragment = qlf;
                        iterator.remove();
                    }
                }
                if(fragment instanceof MarketDepthFragment && depthFragment == null) {
                    depthFragment = (MarketDepthFragment)fragment;
                    iterator.remove();
                    continue;
                }
            } else if(fragment instanceof ContentFragment) {
                if(contentFragment != null) continue;
                contentFragment = (ContentFragment)fragment;
                iterator.remove();
                continue;
            } else if(fragment instanceof NewsListFragment) {
                if(newsFragment != null) continue;
                newsFragment = (NewsListFragment)fragment;
                iterator.remove();
                continue;
            } else if(fragment instanceof WorkspaceQuoteListFragment) {
                if(calendarFragment != null) continue;
                calendarFragment = (WorkspaceQuoteListFragment)fragment;
                iterator.remove();
                continue;
            }
        }

        // Final order: trends, overview, content, news, calendar, depth, statistics, then every
        // remaining page in its old order. Example: [News, X, Trends] becomes [Trends, News, X].
        List<AppFragment> newList = new ArrayList<AppFragment>();
        addIfNotNull(newList,trendsFragment);
        addIfNotNull(newList,overviewFragment);
        addIfNotNull(newList,contentFragment);
        addIfNotNull(newList,newsFragment);

        addIfNotNull(newList,calendarFragment);
        addIfNotNull(newList,depthFragment);
        addIfNotNull(newList,statisticFragment);

        newList.addAll(pages);
        pages = newList;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab title is the fragment's tag, looked up through getItem, so the position must be
        // inside the page list.
        return getItem(position).getFragmentTag();
    }
}
