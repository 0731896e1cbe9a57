/*
 * Expandable list adapter that shows group headers and checkable child rows, marking with a tinted
 * check icon the child whose display name equals selectedValue. Both row kinds use the view-holder
 * pattern. A holder is built and stored as the view tag only when a row is first created, and
 * recycled views reuse it, so styling happens once per view while row data is set on every call. A
 * header whose own name is selected and that has no children shows an arrow instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.widget.MyExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class CheckableExpandableListAdapter extends MyExpandableListAdapter {

	/**
	 * Compared with equals against child display names and group names; a null value matches
	 * nothing, because equals is called on the other string.
	 */
	public String selectedValue;
	
	public static class ChildViewHolder {
		public TextView label;
		public ImageView checkIcon;
	}
	
	public CheckableExpandableListAdapter(Context context, List listDataHeader,
			Map listDataChild, String selectedValue) {
		super(context, listDataHeader, listDataChild);
		this.selectedValue = selectedValue;
	}
	
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		 if (convertView == null) {
	        	// Text style, the theme text colour and the tinted check drawable are applied only
	        	// here, when a fresh row is inflated; a recycled row keeps them from its first
	        	// use.
	        	convertView = View.inflate(context, ResourceIds4.checkableChildItem, null);
	        	holder = new ChildViewHolder();
	        	holder.label = (TextView)convertView.findViewById(ViewIds.childLabel);
	        	ViewStyles.applyDefaultTheme(holder.label);
	        	holder.label.setTextColor(theme.getTextColor());
	        	holder.checkIcon = (ImageView)convertView.findViewById(ViewIds.checkIcon);

	        	int itemCheckHoloDarkBordeless = 0;
	        	// The check drawable is looked up by name: the app state's name in lower case plus
	        	// a fixed suffix. getIdentifier returns 0 when this package has no such drawable,
	        	// and the check below then falls back to the default icon.
	        	String uri = AppNavigation.getAppState().getName().toLowerCase() + "_btn_check_on_holo_dark_bordeless";
	        	itemCheckHoloDarkBordeless = AbstractBaseApplication.resources.getIdentifier(uri, "drawable", context.getPackageName());
					
	        	if(itemCheckHoloDarkBordeless == 0) {
	        		itemCheckHoloDarkBordeless = ResourceIds2.checkOnDefault;
	        	}
				
				Drawable tintedCheckIcon = DrawableUtils.createTintedDrawable(itemCheckHoloDarkBordeless, theme.getPalette().getAccentColor());
				holder.checkIcon.setImageDrawable(tintedCheckIcon);
	        	
	        	
	        	convertView.setTag(holder);
	        } else {
	        	holder = (ChildViewHolder)convertView.getTag();
	        }
		
		// The child is cast to WorkspaceDTO, so the child map must hold only that type.
		WorkspaceDTO child = (WorkspaceDTO)getChild(groupPosition, childPosition);
		holder.label.setText(child.getDisplayName());
		// Visibility is set on both branches because a recycled row may still show the icon left
		// from the child it displayed before.
		if(child.getDisplayName().equals(selectedValue)) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
        updateChildBackground(convertView, ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
		return convertView;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		 ExpandableHeaderHolder holder;
		 if (convertView == null) {
	        	ExpandableHeaderView headerView = new ExpandableHeaderView(context);
	        	convertView = headerView;
	        	holder = new ExpandableHeaderHolder(headerView, theme);
	        	convertView.setTag(holder);
	        } else {
	        	holder = (ExpandableHeaderHolder)convertView.getTag();
	        }
		    String headerName = (String) getGroup(groupPosition);
		    holder.setTitle(headerName);
		    List children = getChildrenOf(headerName);
		
			holder.setIconExpanded(isExpanded);
			// A header counts as having children only when getChildrenOf returns a non-empty list;
			// null and empty lists both hide the icon.
			boolean showIcon = children != null && children.size() > 0;
			if(showIcon) {
				holder.showIcon();
				
			} else {
				holder.hideIcon();
			}
			// The arrow marks a selected header only when it has no children; a selected header
			// with children never shows it.
			if(headerName.equals(selectedValue) && !showIcon) {
				holder.setArrowVisible(true);
			} else {
				holder.setArrowVisible(false);
			}
	        return convertView;	 
	}
}
