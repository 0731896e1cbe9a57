/*
 * Adapter behind the information message list. It keeps InformationListItem objects in insertion
 * order and builds one of three row view kinds for each item TYPE. Each row's tag is its bound
 * item, and both row clicks and close-icon clicks read that tag. Close clicks go through
 * dispatchDismiss, which may ask the ItemSwipeListener before removing the item. Every change to
 * the list calls notifyDataSetChanged so the ListView redraws.
 */
package com.veldefen.ui.views.announcement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class InformationListAdapter extends BaseAdapter {

	public List items = new ArrayList();

	public InformationMessageListView.ItemSwipeListener swipeListener;

	public void addItem(InformationListItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns null when no item has the id.
	 */
	public final InformationListItem findItemById(int id) {
		for (int i = 0; i < items.size(); i++) {
			InformationListItem item = (InformationListItem) items.get(i);
			if (item.getId() == id)
				return item;
		}
		return null;
	}

	public List getItems() {
		return items;
	}

	public final InformationListItemView createConnectionView(Context ctx) {
		return new ConnectionListItemView(ctx) {
			@Override
			public void onContentClick(View view) {
				// The tag is the item set in bindView, so it is whichever item was last bound to
				// this recycled row.
				final InformationListItem li = (InformationListItem) getTag();
				if (li.getListener() != null) {
					li.getListener().onItemClicked(view, li.getId());
				}
			}

			@Override
			public void onRightIconClick() {
				dispatchDismiss((InformationListItemView) this);
			}

		};
	}

	public final InformationListItemView createInfoView(Context ctx) {
		return new InformationListItemView(ctx) {
			@Override
			public void onContentClick(View view) {
				final InformationListItem li = (InformationListItem) getTag();
				if (li.getListener() != null) {
					li.getListener().onItemClicked(view, li.getId());
				}
			}

			@Override
			public void onRightIconClick() {
				dispatchDismiss((InformationListItemView) this);
			}

		};
	}

	public final InformationListItemView createLoginView(Context ctx) {
		return new LoginListItemView(ctx) {
			@Override
			public void onContentClick(View view) {
				final InformationListItem li = (InformationListItem) getTag();
				if (li.getListener() != null) {
					li.getListener().onItemClicked(view, li.getId());
				}
			}

			@Override
			public void onRightIconClick() {
				dispatchDismiss((InformationListItemView) this);
			}
		};
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((InformationListItem) items.get(position)).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// Ordinals 0 to 2 match getViewTypeCount. The ListView only hands back a convertView of
		// the same type, so the cast and rebinding in getView fit.
		return (((InformationListItem) items.get(position)).getType()).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			InformationListItem li = (InformationListItem) items.get(position);
			// A view is created only when none is recycled. Binding always runs so that reused
			// rows show the current item.
			convertView = createView(parent, li.getType());
		}
		bindView((InformationListItemView) convertView, position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return InformationListItem.TYPE.values().length;
	}

	public void bindView(InformationListItemView view, int position) {
		InformationListItem li = (InformationListItem) items.get(position);
		view.setText(li.getText());
		view.setClosable(li.isClosable());
		view.setTag(li);
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from each item's id, which a static counter hands out, so an id stays tied to
		// its item across list changes.
		return true;
	}

	public InformationListItemView createView(ViewGroup parent, InformationListItem.TYPE infoType) {
		InformationListItemView view;
		switch (infoType) {
		case CONNECTION:
			view = createConnectionView(parent.getContext());
			break;
		case LOGIN:
			view = createLoginView(parent.getContext());
			break;
		default:
			view = createInfoView(parent.getContext());
		}
		view.setOnClickListener(null);

		return view;
	}

	public final void dispatchDismiss(InformationListItemView view) {
		// indexOf uses the item's id-based equals. A negative result means the item was already
		// removed.
		int pos = items.indexOf(view.getTag());

		if (pos < 0) {
			return;
		}

		if (swipeListener != null) {
			// With a swipe listener, the item is removed only if canDismissItem agrees. Without
			// one, it is removed unconditionally.
			if (swipeListener.canDismissItem(pos, ((InformationListItem) items.get(pos)).getId(), view)) {
				removeItem(pos);
				swipeListener.onItemDismissed(pos, view);
			}
		} else {
			removeItem(pos);
		}

		// forward dismiss event to item listener
		InformationListItem item = (InformationListItem) view.getTag();
		if (item.getListener() != null)
			item.getListener().onItemDismissed(view, item.getId());
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public void removeItemById(int id) {
		for (Object item : items) {
			if (((InformationListItem) item).getId() == id) {
				items.remove(item);
				notifyDataSetChanged();
				// Stopping right after the removal keeps the for-each loop from touching the
				// modified list. Only the first matching item is removed.
				break;
			}
		}
	}

	public void setSwipeListener(InformationMessageListView.ItemSwipeListener listener) {
		this.swipeListener = listener;
	}

	public void updateItem(int id, InformationListItem li, ListView parent) {
		InformationListItem item = findItemById(id);
		if (item != null) {
			// copyFrom takes text, listener and closable but keeps id and type, so the existing
			// row view still fits.
			item.copyFrom(li);

			int pos = items.indexOf(item);
			// Converts the adapter position to a child index: position 7 with first visible 5
			// gives child 2. For an off-screen row getChildAt yields null, and getView then builds
			// a fresh view that is never shown.
			View childView = parent.getChildAt(pos - parent.getFirstVisiblePosition());
			getView(pos, childView, parent);
		}
	}
}
