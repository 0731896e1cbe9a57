/*
 * An expandable list adapter that groups alerts by group id. populateGroups turns a Vector of
 * AlertRequest into an ordered map whose key is a group's header alert and whose value is its
 * child set. Every lookup chooses allGroups or filteredGroups by the same test (no filter result
 * and not filtering, or loading) and then finds the entry by position with getEntryAt. Rows come
 * from AlertRowBinder and are reused through the view tag. Icon clicks either delete alerts
 * through Alert.deleteAlerts and then refresh, or open the editor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.bridge.Alert;
import com.veldefen.ui.alert.AlertManagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AlertGroupExpandableAdapter extends AlertExpandableAdapter {

    public Context context5;
	public BaseTradingSession listener;
	
	/**
	 * Keys are header alerts and values are LinkedHashSets of children; insertion order gives the
	 * display order of the groups.
	 */
	public LinkedHashMap allGroups = new LinkedHashMap();
	public LinkedHashMap filteredGroups = new LinkedHashMap();
	
	public AlertGroupExpandableAdapter(Vector alerts, Alert.AlertType alertType, Context context, BaseTradingSession listener) {
		super(alerts, alertType, context, listener);
		this.context5 = context;
		this.listener = listener;
		
		// Only one map is filled here; the other stays empty until refresh.
		if ((filteredAlerts.isEmpty() && !filtering)) {
			populateGroups(allGroups, alerts);
		} else {
			populateGroups(filteredGroups, filteredAlerts);
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AlertRowBinder binder5;
		Map.Entry group;

		// A binder is created only when no recycled view is available; the alert is rebound below
		// in both cases, which is why the lookup runs again.
		if (convertView == null) {
			
			Set children;
			if ((filteredAlerts.isEmpty() && !filtering) || loading) {
				group= getEntryAt(allGroups, groupPosition);
			} else {
				group = getEntryAt(filteredGroups, groupPosition);
			}
			children = (Set)group.getValue();
			
			ArrayList alerts = new ArrayList(children);
			AlertRequest alert = (AlertRequest) alerts.get(childPosition);

			binder5 = new AlertRowBinder(context5, alert,
					Alert.AlertType.ACTIVE, true, parent, listener);
			binder5.rootView.setTag(binder5);
		} else
			binder5 = (AlertRowBinder) convertView.getTag();

		Set children;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
		
		ArrayList alerts = new ArrayList(children);
		// The child index follows LinkedHashSet order, so childPosition 1 is the second alert
		// added to that group.
		binder5.alertData = (AlertRequest) alerts.get(childPosition);

		// bind may return an entry, which is added to workspaceEntries only if it is not already
		// there.
		Quote2 entry = (Quote2)binder5.bind(workspaceEntries);
          
          if (entry != null && !workspaceEntries.contains(entry)) {
                 workspaceEntries.add(entry);
          }
          
		binder5.setLeftIconClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendChildAlert(groupPosition, childPosition);
			}
		});
		binder5.setRightIconClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectChild(groupPosition, childPosition);
			}
		});
		
		// Child rows get 30-pixel side padding; group rows set none.
		binder5.rootView.setPadding(30, 0, 30, 0);
		convertView = binder5.rootView;
		
		applyRowColor(groupPosition, convertView);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		// getEntryAt returns null for a position past the end, which gives zero children here.
		if (group == null) {
			return 0;
		}
		
		Set children = (Set)group.getValue();
		return children.size();
	}

	@Override
	public int getGroupCount() {
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			return allGroups.size();
		} else {
			return filteredGroups.size();
		}
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		AlertRowBinder binder5;
		Map.Entry group;

		if (convertView == null) {
			if ((filteredAlerts.isEmpty() && !filtering) || loading) {
				group= getEntryAt(allGroups, groupPosition);
			} else {
				group = getEntryAt(filteredGroups, groupPosition);
			}
				AlertRequest alert = (AlertRequest) group.getKey();
				binder5 = new AlertRowBinder(context5, alert,
						Alert.AlertType.ACTIVE, false, parent, listener);
			
			binder5.rootView.setTag(binder5);

		} else
			binder5 = (AlertRowBinder) convertView.getTag();
		// The full description is shown only for headers that have children; stand-alone alerts
		// have an empty set.
		binder5.setFullDescription(getChildrenCount(groupPosition) > 0);
		
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
			binder5.alertData = (AlertRequest) group.getKey();
			
		Quote2 entry = (Quote2)binder5.bind(workspaceEntries);
          
          if (entry != null && !workspaceEntries.contains(entry)) {
                 workspaceEntries.add(entry);
          }
          
		binder5.setLeftIconClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendGroupAlert(groupPosition);
			}
		});
		binder5.setRightIconClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectGroupChildren(groupPosition);
			}
		});
		convertView = binder5.rootView;
		
		
		applyRowColor(groupPosition, convertView);
		
		

		return convertView;
	}

	@Override
	public void refresh() {
		if (emptyText != null) {
			// An index of -1 selects the no-alerts text; any other index uses the
			// no-matching-alerts text.
			if (AlertManagerActivity.selectedTabIndex != -1) {
				emptyText.setText(StringRes.noMatchingAlerts);
			} else {
				emptyText.setText(StringRes.noAlerts);
			}
		}
		
		// An empty source list also clears the filter results; filteredGroups is rebuilt only when
		// lookups would read it, and otherwise it keeps its previous contents.
		if (alerts.isEmpty()) {
			filteredAlerts.clear();
		}
		populateGroups(allGroups, alerts);
		if (!(filteredAlerts.isEmpty() && !filtering)) {
			populateGroups(filteredGroups, filteredAlerts);
		}
		
		// Makes the list re-query the group counts, child counts and views.
		this.getDataSetObservable().notifyChanged();

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Walks the entries in insertion order until it reaches position, so the cost grows with
	 * position; a negative position or one at or past the size returns null.
	 */
	public final Map.Entry getEntryAt(LinkedHashMap map, int position) {
		Set entries = map.entrySet();
		int count=0;
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (count == position) {
				return entry;
			}
			count++;
		}
		return null;
	}
	
    public void sendChildAlert(int groupPosition, int childPosition) {
    	Set children;
    	Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
		
		ArrayList alerts = new ArrayList(children);
		AlertRequest alert = (AlertRequest) alerts.get(childPosition);
		
		Alert.deleteAlerts(new int[] {alert.getAlertId()}, (byte)1, true);
		
		refresh();
	}
    
    public void sendGroupAlert(int groupPosition) {
    	Set children;
    	Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
			
		// A header with an empty set stands alone, so its own id is deleted. Otherwise the set
		// already contains the header, because populateGroups stores the whole group as the value
		// and uses its first member as the key.
		if (children.isEmpty()) {
			Alert.deleteAlerts(new int[] {((AlertRequest)group.getKey()).getAlertId()}, (byte)1, true);
		} else {
			// For example, a group of three alerts yields a length-3 id array in set order,
			// deleted in a single call.
			int[] selection = new int[children.size()];
			Iterator iterator= children.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				AlertRequest alert = (AlertRequest) iterator.next();
				selection[count] = alert.getAlertId();
				count++;
			}
			
			Alert.deleteAlerts(selection, (byte)1, true);
		}
		
		refresh();
	}
    
    public void selectGroupChildren(int groupPosition) {
    	Set children;
    	Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
			
		if (children.isEmpty()) {
			HashSet groupSet = new HashSet();
			groupSet.add((AlertRequest) group.getKey());
			openEditor(groupSet, false, false);
		} else {
			// The cast holds because populateGroups stores LinkedHashSet values, a subclass of
			// HashSet.
			openEditor((HashSet) children, false, false);	
		}
	}
    
    public void selectChild(int groupPosition, int childPosition) {
    	Set children;
    	Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
		
		ArrayList alerts = new ArrayList(children);
		AlertRequest alert = (AlertRequest) alerts.get(childPosition);
		
		HashSet groupSet = new HashSet();
		groupSet.add(alert);
		// The second flag is true for a single child and false in selectGroupChildren.
		openEditor(groupSet, true, false);
	}
	
	public boolean hasMultipleChildren(int groupPosition) {
    	Set children;
    	Map.Entry group;
		if ((filteredAlerts.isEmpty() && !filtering) || loading) {
			group= getEntryAt(allGroups, groupPosition);
		} else {
			group = getEntryAt(filteredGroups, groupPosition);
		}
		children = (Set)group.getValue();
		
		// Stand-alone headers have empty sets, so this is true only for groups with at least two
		// members.
		return children.size()>1;
	}

	
	/**
	 * Pass one buckets alerts by group id, folding ids of zero or below into 0, with buckets kept
	 * in first-appearance order. Pass two makes each group-0 alert and each one-member group a
	 * header with an empty set, and for larger groups makes the first alert the header with the
	 * whole set as the value. Example: A(0), B(5), C(5), D(7) gives A→{}, B→{B,C}, D→{}.
	 */
	public final void populateGroups(LinkedHashMap allGroups, Vector input) {
		HashMap groups = new LinkedHashMap();
		
		// This parameter shadows the field of the same name; callers pass either allGroups or
		// filteredGroups, and it is emptied before refilling.
		allGroups.clear();
		

		for (int i=0;i<input.size();i++) {
			AlertRequest alert = (AlertRequest) input.get(i);
			int grouId = ((AlertRequest) input.get(i)).getGroupId();
			if (grouId <= 0) {
				grouId = 0;
			}
			
			// Group ids are autoboxed to Integer keys; the LinkedHashMap instance keeps the
			// buckets in first-appearance order.
			Object items = groups.get(grouId);
			if (items == null) {
				Set newItem = new LinkedHashSet();
				newItem.add(alert);
				groups.put(grouId, newItem);
			} else {
				((Set)items).add(alert);
			}
		}
		
		Set groupFinal = groups.entrySet();
		
		Iterator iter = groupFinal.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			int groupId = ((Integer)entry.getKey()).intValue();
			if (groupId == 0) {
				Set alerts = (Set) entry.getValue();
				Iterator iter2 = alerts.iterator();
				while (iter2.hasNext()) {
					AlertRequest item = (AlertRequest) iter2.next();
					allGroups.put(item, new LinkedHashSet());
				}
			} else {
				Set items = (Set)entry.getValue();
				if (items.size()==1) {
					Set singleitem = new LinkedHashSet();
					Iterator iter2 = items.iterator();
					AlertRequest item = (AlertRequest) iter2.next();
					allGroups.put(item, singleitem);
				} else if (!items.isEmpty()) {
					Iterator iter2 = items.iterator();
					AlertRequest item = (AlertRequest) iter2.next();
					allGroups.put(item, items);
				}
			}
		}
		
	}
    
}
