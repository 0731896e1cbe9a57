/*
 * Hosts a filter editor for push notifications and hands the edited filter back to the activity
 * that started it. The editor view is built from the launching intent's extras. Instrument choices
 * come back through onActivityResult with result code 234 and replace the editor's own keywords.
 * On back press or the action bar home button, returnFilterResult packs the filter text, the
 * active flag, the keywords, the instruments and the caller's position, type and id into a result
 * with code 123, but only when at least one keyword exists.
 */
package com.veldefen.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import unnamed.AppNavigation;
import unnamed.FilterInputView;
import unnamed.LayoutIds2;
import unnamed.StringIds2;
import unnamed.ViewIds;

public class PushSourceFilterActivity
  extends BaseActivity
{
  /**
   * Set only by onActivityResult; when it is non-null, these names become the filter's keywords.
   */
  public String[] instrumentNames;
  /**
   * Instruments picked in the instrument screen; it stays null until a result arrives and is then
   * passed back as received.
   */
  public PushSourceFilterInstrument[] instruments;
  public String[] instrumentSymbols;
  public FilterInputView filterController;
  
  private void initActionBar()
  {
    actionBar.setDisplayOptions(14);
    actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds2.pushSourceFilterTitle));
    actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener()
    {
      @Override
      public boolean onHomeClicked(View paramAnonymousView)
      {
        PushSourceFilterActivity.this.returnFilterResult();
        return false;
      }
    });
  }
  
  private void initFilterView(FrameLayout paramFrameLayout)
  {
    setContentBackground(AppNavigation.getAppState().getBackgroundColor());
    Bundle localBundle = getIntent().getExtras();
    this.filterController = new FilterInputView(this, paramFrameLayout, localBundle);
  }
  
  /**
   * If no keyword is found, setResult is not called, so the caller receives whatever result was
   * set earlier, which by default is a cancellation.
   */
  private void returnFilterResult()
  {
    String filterName = this.filterController.getFilterText();
    boolean isActive = this.filterController.isActive();
    String[] keywords = this.filterController.getItemSymbols();
    // Names picked in the instrument list take the place of the filter's own keywords
    String[] names = this.instrumentNames;
    if (names != null) {
      keywords = names;
    }
    // Example: with no picked names and an editor that returns an empty array, nothing is
    // returned; a single picked instrument name is enough to send the result.
    if ((keywords != null) && (keywords.length > 0))
    {
      int itemPos = getIntent().getExtras().getInt("com.veldefen.push.source.filter.item.pos");
      int filterType = getIntent().getExtras().getInt("com.veldefen.push.source.filter.type");
      // The id falls back to -1 when the caller sent none, while position and type fall back to
      // the Bundle default of 0.
      int filterId = getIntent().getExtras().getInt("com.veldefen.push.source.filter.id", -1);
      Intent localIntent = new Intent();
      localIntent.putExtra("com.veldefen.filter.name", filterName);
      localIntent.putExtra("com.veldefen.filter.is.active", isActive);
      localIntent.putExtra("com.veldefen.filter.keywords", keywords);
      localIntent.putExtra("com.veldefen.filter.instruments", this.instruments);
      localIntent.putExtra("com.veldefen.push.source.filter.item.pos", itemPos);
      localIntent.putExtra("com.veldefen.push.source.filter.type", filterType);
      localIntent.putExtra("com.veldefen.push.source.filter.id", filterId);
      setResult(123, localIntent);
    }
  }
  
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only the instrument screen's code 234 is handled; any other result, including a
    // cancellation, leaves the fields untouched.
    if (paramInt2 == 234)
    {
      this.instrumentSymbols = paramIntent.getExtras().getStringArray("com.veldefen.push.source.instrument.symbols");
      this.instrumentNames = paramIntent.getExtras().getStringArray("com.netania.push.source.instrument.names");
      this.instruments = ((PushSourceFilterInstrument[])paramIntent.getExtras().getSerializable("com.veldefen.push.source.instruments"));
      // Serialized instruments take precedence; without them, the parallel symbols and names
      // arrays are added as countries.
      if (this.instruments != null) {
        this.filterController.addInstruments(this.instruments);
      } else {
        this.filterController.addCountries(this.instrumentSymbols, this.instrumentNames);
      }
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The result must be set before super.onBackPressed finishes the activity, or it would not
    // reach the caller.
    returnFilterResult();
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Setup stops when the base activity reports that it cannot continue, so no filter editor
    // exists afterward.
    if (!canProceed()) {
      return;
    }
    setContentView(LayoutIds2.frameContainerActivity);
    FrameLayout localFrameLayout = (FrameLayout)findViewById(ViewIds.contentFrame);
    initFilterView(localFrameLayout);
    initActionBar();
  }
}
