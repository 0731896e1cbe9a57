/*
 * Lets the user pick instruments for a push source filter and returns them to the caller with
 * result code 234, the code PushSourceFilterActivity waits for. The list comes from an
 * InstrumentsController built from the launching intent's extras. Tapping a row adds it to the
 * current selection, returns that selection and closes the screen. Back press and the home button
 * return the current selection without adding anything. returnInstruments turns each instrument
 * into entries in parallel arrays of isin values and names, plus a serializable
 * PushSourceFilterInstrument copy.
 */
package com.veldefen.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.InstrumentsController;
import unnamed.LayoutIds2;
import unnamed.SelectableInstrument;
import unnamed.StringIds2;
import unnamed.ViewIds;

public class PushSourceFilterInstrumentsActivity
  extends BaseActivity
{
  public InstrumentsController instrumentsController;
  
  private void initActionBar()
  {
    actionBar.setDisplayOptions(14);
    actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds2.pushSourceInstrumentsTitle));
    actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener()
    {
      @Override
      public boolean onHomeClicked(View paramAnonymousView)
      {
        // The home button returns the current selection without closing the screen here.
        List<SelectableInstrument> selected = PushSourceFilterInstrumentsActivity.this.instrumentsController.getSelectedInstruments();
        PushSourceFilterInstrumentsActivity.this.returnInstruments(selected);
        return false;
      }
    });
  }
  
  private void initInstrumentsView(FrameLayout paramFrameLayout)
  {
    setContentBackground(AppNavigation.getAppState().getBackgroundColor());
    Bundle localBundle = getIntent().getExtras();
    this.instrumentsController = new InstrumentsController(this, paramFrameLayout, localBundle);
    this.instrumentsController.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        // The tapped row is appended to the list from getSelectedInstruments before the result is
        // built, and the screen then finishes at once.
        SelectableInstrument selected = PushSourceFilterInstrumentsActivity.this.instrumentsController.getItemAt(paramAnonymousInt);
        List<SelectableInstrument> selections = PushSourceFilterInstrumentsActivity.this.instrumentsController.getSelectedInstruments();
        selections.add(selected);
        PushSourceFilterInstrumentsActivity.this.returnInstruments(selections);
        PushSourceFilterInstrumentsActivity.this.finish();
      }
    });
  }
  
  /**
   * A null or empty list sets no result, so the caller keeps the default result and its
   * onActivityResult ignores it. Example: two selected instruments give a symbol array and a name
   * array of length 2 plus two PushSourceFilterInstrument objects, and index i in each describes
   * the same instrument.
   */
  public final void returnInstruments(List<SelectableInstrument> paramList)
  {
    if ((paramList != null) && (!paramList.isEmpty()))
    {
      String[] arrayOfString1 = new String[paramList.size()];
      String[] arrayOfString2 = new String[paramList.size()];
      PushSourceFilterInstrument[] arrayOfPushSourceFilterInstrument = new PushSourceFilterInstrument[paramList.size()];
      int i = 0;
      while (i < paramList.size())
      {
        SelectableInstrument quoteInfo2 = (SelectableInstrument)paramList.get(i);
        arrayOfString1[i] = quoteInfo2.isin;
        arrayOfString2[i] = quoteInfo2.name;
        // Copies isin, name, ticker and mic into a separate object, which the filter screen reads
        // back with getSerializable.
        PushSourceFilterInstrument pushSourceFilterInstrument = new PushSourceFilterInstrument();
        pushSourceFilterInstrument.setIsin(quoteInfo2.isin);
        pushSourceFilterInstrument.setName(quoteInfo2.name);
        pushSourceFilterInstrument.setTicker(quoteInfo2.ticker);
        pushSourceFilterInstrument.setMic(quoteInfo2.mic);
        arrayOfPushSourceFilterInstrument[i] = pushSourceFilterInstrument;
        i++;
      }
      Intent localIntent = new Intent();
      localIntent.putExtra("com.veldefen.push.source.instrument.symbols", arrayOfString1);
      // These key strings must match, character for character, the ones read in
      // PushSourceFilterActivity.onActivityResult.
      localIntent.putExtra("com.netania.push.source.instrument.names", arrayOfString2);
      localIntent.putExtra("com.veldefen.push.source.instruments", arrayOfPushSourceFilterInstrument);
      setResult(234, localIntent);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The result is set before super.onBackPressed closes the activity, so the caller receives it.
    returnInstruments(this.instrumentsController.getSelectedInstruments());
    super.onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Stops setup when the base activity cannot continue, which leaves instrumentsController null.
    if (!canProceed()) {
      return;
    }
    setContentView(LayoutIds2.frameContainerActivity);
    initInstrumentsView((FrameLayout)findViewById(ViewIds.contentFrame));
    initActionBar();
  }
}
