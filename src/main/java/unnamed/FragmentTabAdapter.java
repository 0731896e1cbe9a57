/*
 * Backs a pager with an ordered list of AppFragment pages. List order is page order, getCount
 * reports the list size, and each tab title comes from the fragment's tag.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
   public final List fragments = new ArrayList();

   public FragmentTabAdapter(FragmentManager manager) {
      super(manager);
   }

   /**
    * Appends without a duplicate check, unlike insertFragment and addFragmentIfAbsent.
    */
   public void addFragment(AppFragment fragment) {
      this.fragments.add(fragment);
   }

   public boolean insertFragment(int position, AppFragment fragment) {
      // Duplicates are refused. A negative position appends, while a position above the current
      // size makes List.add throw IndexOutOfBoundsException.
      if (this.fragments.indexOf(fragment) >= 0) {
         return false;
      } else {
         if (position < 0) {
            this.fragments.add(fragment);
         } else {
            this.fragments.add(position, fragment);
         }

         return true;
      }
   }

   public boolean addFragmentIfAbsent(AppFragment fragment) {
      // Adds only when absent. ArrayList.add returns true, so the result tells whether the
      // fragment was new.
      return this.fragments.contains(fragment) ^ true ? this.fragments.add(fragment) : false;
   }

   @Override
   public AppFragment getItem(int position) {
      return (AppFragment)this.fragments.get(position);
   }

   public int indexOfFragment(AppFragment fragment) {
      return this.fragments.indexOf(fragment);
   }

   public boolean removeFragment(AppFragment fragment) {
      return this.fragments.remove(fragment);
   }

   @Override
   public int getCount() {
      return this.fragments.size();
   }

   @Override
   public int getItemPosition(Object object) {
      int index = this.fragments.indexOf(object);
      // -2 is PagerAdapter.POSITION_NONE, which tells the pager to drop the page of a fragment no
      // longer in the list.
      return index == -1 ? -2 : index;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      return ((AppFragment)this.fragments.get(position)).getFragmentTag();
   }
}
