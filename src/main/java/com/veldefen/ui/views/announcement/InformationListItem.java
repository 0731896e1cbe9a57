package com.veldefen.ui.views.announcement;

import android.view.View;

public class InformationListItem {

	public enum TYPE {
		CONNECTION, LOGIN, UNDEFINED;
	}

	final public TYPE type;
	public CharSequence text;
	public ItemActionListener listener;
	/**
	 * New items can be dismissed unless this is changed.
	 */
	public boolean closable = true;
	static public int nextId = 0;
	public final int id;

	public InformationListItem(CharSequence aText, TYPE aType) {
		this.text = aText;
		// Ids come from a shared static counter that is pre-incremented, so the first item gets 1.
		// The counter is never reset.
		this.id = ++nextId;
		this.type = aType;
	}

	/**
	 * get type.
	 * 
	 * @return the type for the item. Views are recycled based on the item type
	 */
	public TYPE getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	/**
	 * get the action listener. use this listener to handle mouse events for the created view.
	 * 
	 * @return callbacks for view events bound to the item
	 */
	public ItemActionListener getListener() {
		return listener;
	}

	/**
	 * the text of the item.
	 * 
	 * @return the text
	 */
	public CharSequence getText() {
		return text;
	}

	public boolean isClosable() {
		return closable;
	}

	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InformationListItem other = (InformationListItem) obj;
		
		// Equality depends on the id alone. Two items with the same text and type are still
		// unequal, and the adapter's indexOf relies on this.
		return id == other.id;
	}
	
	
	/**
	 * set the listener for the events of the view bound to this item.
	 * 
	 * The listener is notified when the view is clicked or dismissed.
	 * 
	 * @param mouseActionListener event handler
	 */
	public void setListener(ItemActionListener mouseActionListener) {
		this.listener = mouseActionListener;
	}

	/**
	 * Determines if a view item can be dismissed.
	 * 
	 * Listener is notified of view dismissal.
	 * 
	 * @param closable
	 *            item can be removed when true
	 */
	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	/**
	 * The id and type are kept, so the item keeps its identity and its view type. Only the
	 * contents change.
	 */
	public void copyFrom(InformationListItem item) {
		this.text = item.text;
		this.listener = item.listener;
		this.closable = item.closable;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This gives 31 + id, which matches equals since both use only the id.
		result = prime * result + id;
		return result;
	}

	@Override
	public String toString() {
		return "InformationListItem [text=" + text + ", listener=" + listener + ", infoType=" + type + ", id=" +  id + "]";
	}
	

	/**
	 * Interface for view events. Provides callbacks for view bound to this item.
	 */
	public interface ItemActionListener {
		/**
		 * Handle when the view is closed
		 * 
		 * @param view current view
		 * @param id id associated with item.
		 */
		void onItemDismissed(View view, int id);

		/**
		 * Handle click events on the Information Item view.
		 * 
		 * @param view clicked for this item
		 * @param id id associated with item.
		 */
		void onItemClicked(View view, int id);
	}
}
