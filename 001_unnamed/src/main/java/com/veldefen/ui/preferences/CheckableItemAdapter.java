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

/**
 * List adapter for rows with a title, a subtitle, a visibility switch and a remove icon.
 * Subclasses supply only the title and subtitle text.
 */
public abstract class CheckableItemAdapter
  extends BaseListAdapter
{
  public PushNotificationConfigurationActivity.ItemRemovedListener selectionListener;
  public View.OnClickListener switchClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      // The switch's tag is the row's entry; getView sets it on every bind.
      LabeledEntry localLabeledEntry = (LabeledEntry)paramAnonymousView.getTag();
      CheckableItemAdapter.this.setItemChecked(localLabeledEntry, ((Checkable)paramAnonymousView).isChecked());
    }
  };
  public View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View paramAnonymousView)
    {
      // The icon's tag holds the current row's entry. A click is passed on as a removal request.
      LabeledEntry entry = (LabeledEntry)paramAnonymousView.getTag();
      CheckableItemAdapter.this.notifyItemClicked(entry);
    }
  };
  
  public CheckableItemAdapter(Context paramContext)
  {
    super(paramContext);
  }

  @Override
  public boolean areAllItemsEnabled() {
  	
  		// Returning false makes the list ask each row whether it is enabled.
  		return false;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ViewHolder localViewHolder;
    
    // Row views are reused. The holder is built and the listeners attached only once per inflated
    // view.
    if (paramView == null)
    {
      paramView = View.inflate(getContext(), LayoutIds2.checkableListItem, null);
      
      localViewHolder = new ViewHolder();
      localViewHolder.titleView = ((TextView)paramView.findViewById(ViewIds.itemTitle));
      AppContext.applyFont(localViewHolder.titleView, AppGlobals.getAppInstance());
      localViewHolder.subtitleView = ((TextView)paramView.findViewById(ViewIds.itemSubtitle));
      AppContext.applyFont(localViewHolder.subtitleView, AppGlobals.getAppInstance());
      localViewHolder.setSwitch((Switch)paramView.findViewById(ViewIds.itemSwitch));
      localViewHolder.getSwitch().setOnClickListener(this.switchClickListener);
      localViewHolder.setIcon((ImageView)paramView.findViewById(ViewIds.itemRemoveIcon));
      localViewHolder.getIcon().setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.removeIcon, AppNavigation.getAppState().getPalette().getIconColor()));
      localViewHolder.getIcon().setOnClickListener(this.itemClickListener);
      
      
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
    }
	
    LabeledEntry localLabeledEntry = (LabeledEntry)getItem(paramInt);
    localViewHolder.titleView.setText(getTitle(localLabeledEntry));
    localViewHolder.subtitleView.setText(getSubtitle(localLabeledEntry));
    // Tags are rewritten on every bind, so a reused view never acts on the entry it showed before.
    localViewHolder.getSwitch().setChecked(localLabeledEntry.isVisible());
    localViewHolder.getSwitch().setTag(localLabeledEntry);
    localViewHolder.getIcon().setTag(localLabeledEntry);
    highlightRow(paramInt, paramView);
    return paramView;
  }
  
  public abstract String getSubtitle(LabeledEntry paramLabeledEntry);
  
  public abstract String getTitle(LabeledEntry paramLabeledEntry);
  
  /**
   * Does nothing when no listener is set.
   */
  public void notifyItemClicked(LabeledEntry paramLabeledEntry)
  {
    PushNotificationConfigurationActivity.ItemRemovedListener listener = this.selectionListener;
    if (listener != null) {
      listener.onRemove(paramLabeledEntry);
    }
  }
  
  /**
   * Only the entry's visibility changes; nothing is saved here.
   */
  public void setItemChecked(LabeledEntry paramLabeledEntry, boolean paramBoolean)
  {
    paramLabeledEntry.setVisible(paramBoolean);
  }
  
  public void setSelectionListener(PushNotificationConfigurationActivity.ItemRemovedListener paramItemRemovedListener)
  {
    this.selectionListener = paramItemRemovedListener;
  }
  
  /**
   * Caches the row's child views so they are not looked up again on reuse.
   */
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
    
    public void setIcon(ImageView paramImageView)
    {
      this.iconView = paramImageView;
    }
    
    public void setSwitch(Switch paramSwitch)
    {
      this.switchView = paramSwitch;
    }
  }
}
