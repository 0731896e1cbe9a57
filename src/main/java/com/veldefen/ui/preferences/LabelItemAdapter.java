/*
 * Shows each entry as a LabelItem, with its label as the row title and its value as the subtitle;
 * both text methods cast, so the adapter must hold only LabelItem entries.
 */
package com.veldefen.ui.preferences;

import android.content.Context;

import unnamed.LabelItem;
import unnamed.LabeledEntry;

public class LabelItemAdapter
  extends CheckableItemAdapter
{
  public LabelItemAdapter(Context paramContext)
  {
    super(paramContext);
  }
  
  @Override
  public String getSubtitle(LabeledEntry paramLabeledEntry)
  {
    return getItemSubtitle((LabelItem)paramLabeledEntry);
  }
  
  @Override
  public String getTitle(LabeledEntry paramLabeledEntry)
  {
    return getItemTitle((LabelItem)paramLabeledEntry);
  }
  
  public String getItemSubtitle(LabelItem paramLabelItem)
  {
    return paramLabelItem.getValue();
  }
  
  public String getItemTitle(LabelItem paramLabelItem)
  {
    return paramLabelItem.getLabel();
  }
}
