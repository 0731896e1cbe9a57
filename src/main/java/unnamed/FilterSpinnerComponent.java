/*
 * Provides a horizontal row with a label and a spinner for picking one filter value; a localized
 * "all" entry at the front means no filter. setOptions sorts the given values, puts "all" first
 * and pushes them into the spinner. A selection flows back through the spinner listener into
 * setSelectedValue, which stores null for "all". Until setOptions is called the spinner has no
 * items.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterSpinnerComponent implements ViewProvider {
  /**
   * Starts with only the "all" entry; setOptions replaces it with the caller's list.
   */
  public List<String> options = new ArrayList<>();
  /**
   * null means no filter is applied.
   */
  public String selectedValue = null;
  public SpinnerRow spinnerView;
  
  public FilterSpinnerComponent(Context context) {
    this.options.add(AbstractBaseApplication.resources.getString(StringRes.filter_all));
    
    this.spinnerView = new SpinnerRow(context);
  }
  
  @Override
  public View getView() {
    return this.spinnerView;
  }
  
  public String getSelectedValue() {
    return this.selectedValue;
  }
  
  public final void setSelectedValue(String value) {
    // value must not be null. Example: selecting "all" stores null, and selecting "B" stores "B".
    if (value
      .equals(AbstractBaseApplication.resources.getString(StringRes.filter_all))) {
      this.selectedValue = null;
    } else {
      this.selectedValue = value;
    }
  }
  
  public void setOptions(List<String> options) {
    // Sorts and then inserts into the caller's own list, so that list must be mutable. Example:
    // ["b", "a"] becomes [all, "a", "b"].
    Collections.sort(options);
    
    this.options = options;
    this.options.add(0, AbstractBaseApplication.resources
      .getString(StringRes.filter_all));
    this.spinnerView.setItems(this.options);
  }
  
  public class SpinnerRow extends LinearLayout {
    public List<String> items = new ArrayList<>();
    public HoloSpinner spinner;
    
    public SpinnerRow(Context context) {
      super(context);
      
      buildLayout();
    }
    
    public final void buildLayout() {
      setOrientation(HORIZONTAL);
      
      Context context = getContext();
      
      TextView titleText = ViewStyles.createLabel(context,
        AbstractBaseApplication.resources.getString(StringRes.filter_label));
      
      addView(titleText);
      
      LinearLayout.LayoutParams spinnerLp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
      
      // 5 dp gap after the label; with density 2 that is 10 px.
      spinnerLp.leftMargin = ((int) (AbstractBaseApplication.density * 5));
      
      // Receives this.items, which setItems later refills in place. The start position is -1 when
      // nothing is selected, otherwise the value's index in options.
      this.spinner = HoloSpinner.bindSpinner(context, this.items,
        new AdapterView.OnItemSelectedListener() {
          @Override public void onItemSelected(AdapterView<?> parent,
            View view, int position, long id) {
            String selectedItem = (String) parent
              .getItemAtPosition(position);
            
            FilterSpinnerComponent.this.setSelectedValue(selectedItem);
          }
          
          @Override public void onNothingSelected(AdapterView<?> parent) {}
        }, this.spinner, selectedValue == null ? -1 :
          options.indexOf(selectedValue),
        HoloSpinner.SpinnerAlignment.LEFT);
      
      addView(this.spinner, spinnerLp);
    }
    
    public void setItems(List<String> items) {
      // Clears and refills the same list instead of replacing it, since that list object was
      // handed to bindSpinner; null leaves it empty.
      this.items.clear();
      
      if (items != null) {
        this.items.addAll(items);
      }
      ArrayAdapter<String> adapter = (ArrayAdapter) this.spinner
        .getAdapter();
      
      adapter.notifyDataSetChanged();
    }
  }
}
