/*
 * Holds selectable items keyed by string and shows them as a labelled spinner with a button for a
 * pending update. getView builds the view lazily; until then, additions and replacements touch
 * only the items list. An update for the currently selected key that carries a different
 * instrument is parked in pendingItem, and the button is shown. Clicking the button runs
 * flushPending, which goes through applyItem to replace the stored copy, hide the button, record
 * the selection and notify the listener. Spinner picks and setSelectedItem also end in applyItem.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.List;

public class ItemSelector
  implements ViewProvider
{
  public Context context;
  public SelectorLayout selectorView;
  /**
   * Items compare by key alone, so contains, indexOf and set find entries by key regardless of
   * label or instrument.
   */
  public List items = new ArrayList();
  public SelectorItem selectedItem;
  /**
   * An update for the selected key that waits until the user presses the clear button or any
   * selection commits it.
   */
  public SelectorItem pendingItem;
  public SelectionListener listener;

  public ItemSelector(Context paramContext, List paramList, SelectionListener paramSelectionListener, SelectorItem paramSelectorItem)
  {
    context = paramContext;
    selectedItem = paramSelectorItem;
    if (paramList != null)
      items.addAll(paramList);
    listener = paramSelectionListener;
  }

  @Override
  public View getView() {
    // The layout is created once, and later calls return the same view. The initial selection is
    // applied only when the selected key is found in the spinner list.
    if (selectorView == null) {
      selectorView = new SelectorLayout(context);
      selectorView.setItems(items);
      int index = selectedItem == null ? -1 : selectorView.spinnerItems.indexOf(selectedItem);
      if (index >= 0)
        selectorView.spinner.setSelection(index);
    }
    return this.selectorView;
  }

  public SelectorItem getSelectedItem() {
    return this.selectedItem;
  }

  /**
   * Requires getView to have run first, since selectorView is created there; the width is that of
   * the last measure pass.
   */
  public int getSpinnerWidth() {
    return selectorView.spinner.getMeasuredWidth();
  }

  /**
   * Passes the parked update to applyItem while pendingItem is still set, so applyItem also
   * replaces the stored copy and hides the button before notifying the listener.
   */
  public final void flushPending()
  {
    if (pendingItem != null) {
      applyItem(pendingItem);
      pendingItem = null;
    }
  }

  public final void applyItem(SelectorItem paramSelectorItem)
  {
    selectedItem = paramSelectorItem;
    // Any selection, including one made on the spinner, first commits a parked update into the
    // list and hides the button.
    if (pendingItem != null) {
      replaceItem(pendingItem);
      pendingItem = null;
      if (selectorView != null)
        selectorView.clearButton.setVisibility(View.GONE);
    }
    if (listener != null)
      listener.onSelectionChanged(paramSelectorItem);
  }

  public void addOrUpdateItem(SelectorItem paramSelectorItem) {
    // A null item is ignored.
    if (paramSelectorItem == null) {
      return;
    }
    // A new key is appended to the list and, once the view exists, to the spinner as well.
    if (!items.contains(paramSelectorItem)) {
      items.add(paramSelectorItem);
      // Without a view, new items are only stored, and updates to existing keys only replace the
      // stored item.
      if (selectorView == null)
        return;
      selectorView.addItem(paramSelectorItem);
    }
    else if (selectorView == null)
      replaceItem(paramSelectorItem);
    else {

        // With a view present, an update for the selected key is parked only when its instrument
        // differs from the stored one. If the instrument is equal, the update is dropped. Updates
        // for any other key replace the stored entry at once.
        int index = items.indexOf(paramSelectorItem);
        SelectorItem selectorItem = (SelectorItem)items.get(index);
        if ((selectedItem != null) && (selectedItem.getKey().equals(paramSelectorItem.getKey()))) {
          if (!selectorItem.getInstrument().equals(paramSelectorItem.getInstrument())) {
            pendingItem = paramSelectorItem;
            selectorView.clearButton.setVisibility(View.VISIBLE);
          }
        }
        else
          replaceItem(paramSelectorItem);
    }
  }

  public final void replaceItem(SelectorItem paramSelectorItem)
  {
    // The key must already be in the list, since the item replaces the slot indexOf finds by key.
    // The list keeps its order.
    int i = items.indexOf(paramSelectorItem);
    items.set(i, paramSelectorItem);
    if (selectorView != null) {
      // Replacing the entry for the selected key directly hides the pending button.
      if ((selectedItem != null) && (selectedItem.getKey().equals(paramSelectorItem.getKey())))
        selectorView.clearButton.setVisibility(View.GONE);
      selectorView.updateItem(paramSelectorItem);
    }
  }

  public void setSelectedItem(SelectorItem paramSelectorItem) {
    // Moves the spinner to the item's position when the view exists, then applies the item, which
    // also notifies the listener.
    selectedItem = paramSelectorItem;
    if (selectorView != null)
      selectorView.spinner.setSelection(selectorView.spinnerItems.indexOf(paramSelectorItem));
    applyItem(paramSelectorItem);
  }

  /**
   * A horizontal row holding a label, a spinner over spinnerItems and an initially hidden clear
   * button. Each change to spinnerItems is followed by notifyDataSetChanged on the spinner's
   * ArrayAdapter.
   */
  public class SelectorLayout extends LinearLayout
  {
    public HoloSpinner spinner;
    public HoloButton clearButton;
    public List spinnerItems = new ArrayList();

    public SelectorLayout(Context context) {
      super(context);
      buildLayout();
    }

    public void addItem(ItemSelector.SelectorItem selectorItem) {
      spinnerItems.add(selectorItem);
      ((ArrayAdapter)spinner.getAdapter()).notifyDataSetChanged();
    }

    public final void buildLayout() {
      setOrientation(HORIZONTAL);
      Context context = getContext();
      Resources resources = context.getResources();
      // The label takes a 0.25 weight and a left margin; the spinner uses the same dimension as
      // its right margin.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.25F);
      layoutParams.leftMargin = ((int)resources.getDimension(DimenRes.selectorMargin));
      addView(ViewStyles.createLabel(context, context.getString(StringRes.selectorLabel)), layoutParams);
      LinearLayout.LayoutParams spinnerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      spinnerLayout.rightMargin = ((int)resources.getDimension(DimenRes.selectorMargin));
      // Spinner selections go through applyItem, so user picks update selectedItem and reach the
      // listener. The initial position is the selected item's index, or -1 when there is none.
      spinner = HoloSpinner.bindSpinner(context, spinnerItems, new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
          applyItem((ItemSelector.SelectorItem)paramAnonymousAdapterView.getItemAtPosition(paramAnonymousInt));
        }

        @Override
        public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView)
        {
        }
      }
      , spinner, selectedItem == null ? -1 : spinnerItems.indexOf(selectedItem), HoloSpinner.SpinnerAlignment.CENTER);
      addView(spinner, spinnerLayout);

      // The clear button starts hidden and shows the pending icon tinted with the theme's current
      // up colour. Only addOrUpdateItem makes it visible, when it parks an update.
      ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(context, StyleIds.pendingButton);
      clearButton = new HoloButton(localContextThemeWrapper);
      clearButton.setVisibility(View.GONE);
      clearButton.setStyle(0);
      ChartStyle localChartStyle = AppModule.getThemeHost(context).getPresenter();
      Drawable drawable = AbstractBaseApplication.resources.getDrawable(ResourceIds2.pendingIcon);
      Drawable coloredDrawable = DrawableUtils.applyTint(drawable, localChartStyle.getCurrentUpColor());
      clearButton.setCompoundDrawablesWithIntrinsicBounds(coloredDrawable, null, null, null);
      clearButton.setText(StringRes.pendingUpdate);
      clearButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          flushPending();
        }
      });
      LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // Margins of 5 on each side, scaled by the application density.
      layoutParams3.leftMargin = ((int)(5.0F * AbstractBaseApplication.density));
      layoutParams3.rightMargin = ((int)(5.0F * AbstractBaseApplication.density));
      addView(clearButton, layoutParams3);
    }

    public void updateItem(ItemSelector.SelectorItem item) {
      // Finds the slot by key, like replaceItem, so the item keeps its position in the spinner.
      int i = spinnerItems.indexOf(item);
      spinnerItems.set(i, item);
      ((ArrayAdapter)spinner.getAdapter()).notifyDataSetChanged();
    }

    public void setItems(List<ItemSelector.SelectorItem> items) {
      // Replaces the whole list; a null argument leaves it empty.
      spinnerItems.clear();
      if (items != null)
        spinnerItems.addAll(items);
      ((ArrayAdapter)spinner.getAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * An entry's identity in lists and spinners is its key alone. label is what toString returns,
   * and instrument is compared to detect changed updates.
   */
  public static class SelectorItem
  {
    public OrderSettings instrument;
    public String key;
    public String label;
    public static String ID_ALL = "-2";
    public static String ID_NONE = "-3";

    public SelectorItem(OrderSettings paramInstrument, String paramLabel, String paramKey) {
      instrument = paramInstrument;
      label = paramLabel;
      key = paramKey;
    }

    public String getKey() {
      return key;
    }

    public OrderSettings getInstrument() {
      return this.instrument;
    }

    @Override
    public boolean equals(Object paramObject) {
      if (this == paramObject) return true;
      if ((paramObject == null) || (getClass() != paramObject.getClass())) {
        return false;
      }
      SelectorItem other = (SelectorItem)paramObject;
      // Two items with the same key are equal even when label or instrument differ. key must be
      // non-null for equals and hashCode.
      return key.equals(other.key);
    }

    @Override
    public int hashCode() {
      return key.hashCode();
    }

    @Override
    public String toString() {
      return label;
    }
  }

  public static abstract interface SelectionListener
  {
    public abstract void onSelectionChanged(ItemSelector.SelectorItem paramSelectorItem);
  }
}
