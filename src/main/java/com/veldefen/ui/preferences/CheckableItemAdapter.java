/*
 * Binds LabeledEntry items to list rows that each show a title, a subtitle, a switch and a remove
 * icon, and leaves the title and subtitle text to subclasses. getView inflates a row once, keeps
 * its child views in a ViewHolder stored as the row's tag, and on every bind tags the switch and
 * the icon with that row's entry. The two shared click listeners read that tag back. A switch
 * click writes the switch state into the entry's visible flag, and an icon click is passed to the
 * registered removal listener, if there is one.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import unnamed.AppContext;
import unnamed.AppGlobals;
import unnamed.AppNavigation;
import unnamed.BaseListAdapter;
import unnamed.DrawableUtils;
import unnamed.LabeledEntry;
import unnamed.LayoutIds2;
import unnamed.ResourceIds2;
import unnamed.ViewIds;

public abstract class CheckableItemAdapter
  extends BaseListAdapter
{
  /**
   * Receives removal requests from notifyItemClicked; while it is null, icon clicks do nothing.
   */
  public PushNotificationConfigurationActivity.ItemRemovedListener selectionListener;
  /**
   * One listener instance serves every row's switch and finds the row's entry through the view tag
   * set in getView.
   */
  public View.OnClickListener switchClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      LabeledEntry localLabeledEntry = (LabeledEntry)view.getTag();
      CheckableItemAdapter.this.setItemChecked(localLabeledEntry, ((Checkable)view).isChecked());
    }
  };
  /**
   * Shared by every remove icon; the view's tag identifies which entry was clicked.
   */
  public View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      LabeledEntry entry = (LabeledEntry)view.getTag();
      CheckableItemAdapter.this.notifyItemClicked(entry);
    }
  };
  
  public CheckableItemAdapter(Context context)
  {
    super(context);
  }

  /**
   * Reports that not every row is enabled, so the list checks each position on its own.
   */
  @Override
  public boolean areAllItemsEnabled() {
  	
  		return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder localViewHolder;
    
    // Listeners and the tinted icon are attached only when a row is first inflated; recycled rows
    // keep them.
    if (convertView == null)
    {
      convertView = View.inflate(getContext(), LayoutIds2.checkableListItem, null);
      
      localViewHolder = new ViewHolder();
      localViewHolder.titleView = ((TextView)convertView.findViewById(ViewIds.itemTitle));
      AppContext.applyFont(localViewHolder.titleView, AppGlobals.getAppInstance());
      localViewHolder.subtitleView = ((TextView)convertView.findViewById(ViewIds.itemSubtitle));
      AppContext.applyFont(localViewHolder.subtitleView, AppGlobals.getAppInstance());
      localViewHolder.setSwitch((Switch)convertView.findViewById(ViewIds.itemSwitch));
      localViewHolder.getSwitch().setOnClickListener(this.switchClickListener);
      localViewHolder.setIcon((ImageView)convertView.findViewById(ViewIds.itemRemoveIcon));
      localViewHolder.getIcon().setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.removeIcon, AppNavigation.getAppState().getPalette().getIconColor()));
      localViewHolder.getIcon().setOnClickListener(this.itemClickListener);
      
      
      convertView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)convertView.getTag();
    }
	
    // Tags are reset on every bind because a recycled row may have shown a different entry before;
    // without this, a click would act on the old item.
    LabeledEntry localLabeledEntry = (LabeledEntry)getItem(position);
    localViewHolder.titleView.setText(getTitle(localLabeledEntry));
    localViewHolder.subtitleView.setText(getSubtitle(localLabeledEntry));
    // The switch shows the entry's visible flag, which is the same flag the switch listener
    // writes.
    localViewHolder.getSwitch().setChecked(localLabeledEntry.isVisible());
    localViewHolder.getSwitch().setTag(localLabeledEntry);
    localViewHolder.getIcon().setTag(localLabeledEntry);
    highlightRow(position, convertView);
    return convertView;
  }
  
  public abstract String getSubtitle(LabeledEntry entry);
  
  public abstract String getTitle(LabeledEntry entry);
  
  public void notifyItemClicked(LabeledEntry entry)
  {
    PushNotificationConfigurationActivity.ItemRemovedListener listener = this.selectionListener;
    if (listener != null) {
      listener.onRemove(entry);
    }
  }
  
  /**
   * Changes only the entry's visible flag; no list refresh is triggered here.
   */
  public void setItemChecked(LabeledEntry entry, boolean checked)
  {
    entry.setVisible(checked);
  }
  
  public void setSelectionListener(PushNotificationConfigurationActivity.ItemRemovedListener listener)
  {
    this.selectionListener = listener;
  }
  
  public static class ViewHolder
  {
    public ImageView iconView;
    public Switch switchView;
    public TextView subtitleView;
    public TextView titleView;
    
    public ImageView getIcon()
    {
      return this.iconView;
    }
    
    public Switch getSwitch()
    {
      return this.switchView;
    }
    
    public void setIcon(ImageView icon)
    {
      this.iconView = icon;
    }
    
    public void setSwitch(Switch switchView)
    {
      this.switchView = switchView;
    }
  }
}
