/*
 * A context-menu popup that lays its items out as a grid of rows. Item lists are stored per key in
 * two sets. The first show or refresh builds the grid once: in secondary mode it flattens the
 * first landscape list into section rows and entries, otherwise it uses the first portrait list.
 * layoutItems picks a column count, pads the last row with blank items and adds one view per item
 * to the menu container, hiding dividers around hidden items. Once built is set, later calls only
 * show the popup again.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class GridPopup extends ContextMenuPopup {

  public interface ItemProvider {
    List getItems();
  }

  /**
   * Lists keyed by the index given to setPortraitItems; only the entry at the first key is ever
   * laid out.
   */
  public SparseArray portraitItems = new SparseArray();
  public SparseArray landscapeItems = new SparseArray();
  public boolean built = false;
  public boolean dataChanged = false;
  public boolean secondaryMode = false;



  public GridPopup(Context context, View anchor)
  {
    super(context, anchor, ThemeRes.gridPopup);

    AppModule.getThemeHost(context).getPresenter();
  }

  @Override
  public void show(boolean animate)
  {
    prepareAndShow(animate, true);
  }

  public void setLandscapeItems(List items, int keyIndex)
  {
    // Marking the data as changed makes computeColumns return the number of stored lists instead
    // of measuring the screen.
    landscapeItems.append(keyIndex, items);
    dataChanged = true;
  }

  public void setPortraitItems(List items, int keyIndex)
  {
    portraitItems.append(keyIndex, items);
    dataChanged = true;
  }

  public final List collectItems()
  {
    SparseArray sa = landscapeItems;
    // Only the list stored under the first key is flattened.
    List list = (List)sa.get(sa.keyAt(0));
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < list.size(); i++)
    {
      // A section adds its own row only when its title is not blank, then all its entries. For
      // example, a titled section with 3 entries contributes 4 items.
      SectionItem menuItemSource = (SectionItem)list.get(i);
      if (!StringUtils3.isBlank(menuItemSource.getTitle()))
        localArrayList.add(menuItemSource);
      for (int j = 0; j < menuItemSource.getEntries().size(); j++)
        localArrayList.add((MenuItemModel)menuItemSource.getEntries().get(j));
    }
    return localArrayList;
  }

  public void layoutItems(List list)
  {
    updateContentWidth(list);
    rowSize = computeColumns(list);
    // For example, 7 items in rows of 3 leave j = 1, so 2 blank items are appended to make 9. A
    // list no longer than one row is never padded. The padding is added to the caller's list
    // itself.
    int j = list.size() % rowSize;
    if (j != 0 && list.size() > rowSize)
    {
      // pad the last row with empty cells
      for (int i = 0; i < rowSize - j; i++) {
        MenuItemModel localMenuItemModel = new MenuItemModel("");
        list.add(localMenuItemModel);
      }

    }
    int k = list.size();
    for (int i = 0;i< k;i++)
    {
      // The first cell of each row passes 0 as the last argument and the others pass their own
      // index. The argument before it is always the 1-based position.
      boolean bool = i % rowSize == 0;
      int m = i + 1;
      int n = 0;
      if (!bool)
        n = i;

      View localView;
      if (!fixedWidth)
        localView = createItemView((MenuItemModel)list.get(i), menuContainer, getContentWidth(), m, n);
      else
        localView = createItemView((MenuItemModel)list.get(i), menuContainer, anchorView.getWidth(), m, n);
      menuContainer.addView(localView);
      // The divider is hidden on the last cell, on any hidden cell, and on the cell just before a
      // hidden one.
      if ((i == k - 1) || (((MenuItemModel)list.get(i)).isHidden()))
        localView.findViewById(ViewIds2.divider).setVisibility(View.INVISIBLE);
      if ((i < k - 1) && (((MenuItemModel)list.get(m)).isHidden()))
        localView.findViewById(ViewIds2.divider).setVisibility(View.INVISIBLE);
    }

  }

  public void setSecondaryMode(boolean secondary)
  {
    secondaryMode = secondary;
  }

  public void hide()
  {
    show(false);
  }

  public final void prepareAndShow(boolean animate, boolean paramBoolean2)
  {
    // The grid is built only on the first call; later calls reuse the views already in the menu
    // container.
    if (!built)
    {
      if (secondaryMode) {
        layoutItems(collectItems());
      } else {
        SparseArray sa = portraitItems;
        layoutItems((List) sa.get(sa.keyAt(0)));
      }
      built = true;
    }
    setAnimationStyle(0);
    super.show(animate);
  }

  public void refresh()
  {
    prepareAndShow(false, false);
  }

  public final int computeColumns(List items)
  {
    // While the data is marked changed, the column count is the number of stored lists for the
    // active mode, not a measured value.
    if ((!secondaryMode) && (dataChanged))
      return portraitItems.size();
    if ((secondaryMode) && (dataChanged))
      return landscapeItems.size();
    // Otherwise the count comes from screen metrics. measureMenu fills two values: i4 is the
    // display width divided by the first, and i5 is the space below the anchor, less 45dp and
    // 10dp, divided by the second.
    float f = context.getResources().getDisplayMetrics().density;
    int j = items.size();
    int[] arrayOfInt = new int[2];

    measureMenu(items, arrayOfInt);

    WindowManager windowManager = (WindowManager)context.getSystemService("window");
    int i = windowManager.getDefaultDisplay().getWidth();
    int n = windowManager.getDefaultDisplay().getHeight();
    int i1 = (int)(45.0F * f);
    int m = n - i1;
    int i2 = (int)(10.0F * f);
    int i3 = m - i2 - anchorView.getBottom();
    int i4 = i / arrayOfInt[0];

    int i5 = i3 / arrayOfInt[1];

    // grow the column count until all items fit vertically, capped at 10
    int columns = 2;
    // Trace with j = 12, i4 = 8, i5 = 10: at columns 2, 12/2 = 6 is below 10, fit = 8/2 = 4 > 2,
    // and 12/4 = 3 < 6, so columns becomes 3. Since 3 <= 8, 3 is returned.
    do
    {
      if ((j / columns < i5) || (j == columns))
      {
        int fit = i4 / columns;
        if (fit > 2)
        {
          if (j / fit < 6)
            columns++;
          else
            columns = fit;
        }

        if (columns <= i4)
          return columns;
      }
      // Once the count exceeds how many items fit across, the count just before it is returned.
      if (columns > i4)
        return columns - 1;
    }
    while (++columns != 10);

    return 10;
  }
}
