/*
 * Shows a filterable list of instrument filter items, each row showing a name and an icon that
 * toggles the item's enabled flag. items2 holds the full list, while the base adapter's own items
 * are what the rows display; the Filter matches typed text against name, ticker, symbol or ISIN
 * and replaces the displayed items with the matches. Toggling changes the item objects themselves,
 * so the same objects read as checked in both lists. Checked and unchecked queries read the full
 * list, while allChecked and setAllChecked work on the displayed one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectableAdapter extends BaseListAdapter {
  /**
   * Full, unfiltered list; filtering and the checked-item queries read it without a null check, so
   * setItems2 must be called first.
   */
  public List items2;
  /**
   * Last filter result, set from performFiltering, which Android runs on a worker thread.
   */
  public List filteredItems;
  public SelectionListener listener;
  public Context context;

  public SelectableAdapter(Context context) {
    super(context);
    this.context = context;
  }

  public void setFilteredItems(List filteredItems) {
    this.filteredItems = filteredItems;
  }

  public final void restoreOrder() {
    // Each filtered item must already be in items2: indexOf returns -1 otherwise and set then
    // throws.
    for(int i = 0; i < filteredItems.size(); ++i) {
      InstrumentFilterItem temp = (InstrumentFilterItem)filteredItems.get(i);
      int index = items2.indexOf(temp);
      items2.set(index, temp);
    }

  }

  public void setListener(SelectionListener l) {
    listener = l;
  }

  public boolean areAllItemsEnabled() {
    return false;
  }

  public View getView(final int position, View convertView, ViewGroup parent) {
    SelectableAdapter.ViewHolder viewHolder;
    // A row is inflated and its holder built only when there is no view to reuse; a reused row
    // carries its holder in the view tag.
    if (convertView == null) {
      convertView = View.inflate(getContext(), ResourceIds4.selectableItemLayout, null);
      viewHolder = new SelectableAdapter.ViewHolder();
      viewHolder.label = (TextView)convertView.findViewById(ViewIds.itemLabel);
      ThemeHost appGlobals = AppGlobals.getAppInstance();
      AppContext.applyTypeface(viewHolder.label, appGlobals);
      viewHolder.icon = (ImageView)convertView.findViewById(ViewIds.itemIcon);
      viewHolder.icon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addIcon, AppNavigation.getAppState().getTheme().getIconColor()));
      viewHolder.icon.setTag("ADD");
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (SelectableAdapter.ViewHolder)convertView.getTag();
    }

    // Label and icon are set on every bind, since a reused row still shows its previous item.
    final InstrumentFilterItem item = (InstrumentFilterItem)getItem(position);
    viewHolder.label.setText(item.getOwner().getName());
    if (item.isEnabled()) {
      // Theme-specific check drawable, falling back to the default one
      int resId = context.getResources().getIdentifier(AppNavigation.getAppState().getName().toLowerCase() + "_btn_check_on_holo_dark_bordeless", "drawable", this.context.getPackageName());
      if (resId == 0) {
        resId = DrawableIds.checkOnDefault;
      }

      viewHolder.icon.setImageDrawable(context.getResources().getDrawable(resId));
    } else {
      viewHolder.icon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addIcon, AppNavigation.getAppState().getTheme().getIconColor()));
    }

    final SelectableAdapter.ViewHolder viewHolder1 = viewHolder;
    // A fresh listener is set on each bind, capturing this row's item and holder, so a recycled
    // row never toggles the item it showed before.
    viewHolder.icon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The click flips the flag and redraws only this icon; other rows are not refreshed.
        if (!item.isEnabled()) {
          int resId = context.getResources().getIdentifier(AppNavigation.getAppState().getName().toLowerCase() + "_btn_check_on_holo_dark_bordeless", "drawable", context.getPackageName());
          if (resId == 0) {
            resId = DrawableIds.checkOnDefault;
          }

          viewHolder1.icon.setImageDrawable(context.getResources().getDrawable(resId));
          item.setEnabled(true);
        } else {
          viewHolder1.icon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addIcon, AppNavigation.getAppState().getTheme().getIconColor()));
          item.setEnabled(false);
        }

        // With no listener set, toggles happen without notice.
        if (listener != null) {
          listener.onChanged();
        }

      }
    });
    highlightRow(position, convertView);
    return convertView;
  }

  public boolean allChecked() {
    // Stops at the first disabled displayed item; an empty list returns true.
    Iterator i = getItems().iterator();

    InstrumentFilterItem item;
    do {
      if (!i.hasNext()) {
        return true;
      }

      item = (InstrumentFilterItem)i.next();
    } while(item.isEnabled());

    return false;
  }

  public void setAllChecked(boolean value) {
    // Changes only displayed items, not those hidden by the filter, then redraws the rows; the
    // listener is not called.
    Iterator iterator = getItems().iterator();

    while(iterator.hasNext()) {
      InstrumentFilterItem item = (InstrumentFilterItem)iterator.next();
      item.setEnabled(value);
    }

    this.notifyDataSetChanged();
  }

  public List getItems2() {
    return items2;
  }

  public void setItems2(List items) {
    items2 = items;
  }

  public List getCheckedItems() {
    // Reads items2, so items hidden by the current filter are included.
    List out = new ArrayList();

    for(Object o : this.getItems2()) {
      InstrumentFilterItem d = (InstrumentFilterItem)o;
      if (d.isEnabled()) {
        out.add(d);
      }
    }

    return out;
  }

  public Filter getFilter() {
    return new Filter() {
      public Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        ArrayList filteredList = new ArrayList();
        // Case-insensitive substring test; an empty pattern keeps every item with at least one
        // non-null name, ticker, symbol or ISIN.
        String filterPattern = charSequence.toString().toLowerCase();
        List items = getItems2();

        for(int i = 0; i < items.size(); ++i) {
          InstrumentFilterItem item = (InstrumentFilterItem)items.get(i);
          InstrumentDetails instrument = item.getOwner();
          if (instrument.getName() != null && instrument.getName().toLowerCase().contains(filterPattern) || instrument.getTicker() != null && instrument.getTicker().toLowerCase().contains(filterPattern) || instrument.getSymbol() != null && instrument.getSymbol().toLowerCase().contains(filterPattern) || instrument.getIsin() != null && instrument.getIsin().toLowerCase().contains(filterPattern)) {
            filteredList.add(item);
          }
        }

        filterResults.count = filteredList.size();
        filterResults.values = filteredList;
        // The matches are stored and restoreOrder runs here, on the filtering thread, before
        // publishResults.
        setFilteredItems(filteredList);
        SelectableAdapter.refreshFilteredOrder(SelectableAdapter.this);
        return filterResults;
      }

      public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        // The displayed items are cleared first, so a null result leaves the list empty.
        clearItems();
        ArrayList filterList = (ArrayList)filterResults.values;
        if (getItems() != null && filterList != null) {
          getItems().addAll(filterList);
        }

        notifyDataSetChanged();
      }
    };
  }

  public List getUncheckedItems() {
    // Also reads items2, so it is the complement of getCheckedItems over the full list.
    List out = new ArrayList();

    for(Object o : this.getItems2()) {
      InstrumentFilterItem d = (InstrumentFilterItem)o;
      if (!d.isEnabled()) {
        out.add(d);
      }
    }

    return out;
  }

  /**
   * These static accessors expose the context, listener and restoreOrder to outside callers.
   */
  public static Context contextOf(SelectableAdapter $this) {
    return $this.context;
  }

  public static SelectableAdapter.SelectionListener listenerOf(SelectableAdapter $this) {
    return $this.listener;
  }

  public static void refreshFilteredOrder(SelectableAdapter $this) {
    $this.restoreOrder();
  }

  public static class ViewHolder {
    public TextView label;
    public ImageView icon;
  }

  public interface SelectionListener {
    void onChanged();
  }
}
