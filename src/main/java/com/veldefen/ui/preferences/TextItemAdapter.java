/*
 * Shows each entry as an InstrumentFilter, with its label as the row title and its instrument
 * names as the subtitle; both text methods cast, so the adapter must hold only InstrumentFilter
 * entries.
 */
package com.veldefen.ui.preferences;

import android.content.Context;

import unnamed.InstrumentFilter;
import unnamed.LabeledEntry;

public class TextItemAdapter
  extends CheckableItemAdapter
{
  public TextItemAdapter(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public String getSubtitle(LabeledEntry paramLabeledEntry)
  {
    return getItemSubtitle((InstrumentFilter)paramLabeledEntry);
  }
  
  @Override
  public String getTitle(LabeledEntry paramLabeledEntry)
  {
    return getItemTitle((InstrumentFilter)paramLabeledEntry);
  }
  
  public String getItemSubtitle(InstrumentFilter paramInstrumentFilter)
  {
    return paramInstrumentFilter.getInstrumentNames();
  }
  
  public String getItemTitle(InstrumentFilter paramInstrumentFilter)
  {
    return paramInstrumentFilter.getLabel();
  }
}
