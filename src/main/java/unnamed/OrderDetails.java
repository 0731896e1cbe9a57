/*
 * Mutable order record whose list fields start as shared empty immutable lists and are replaced by
 * read-only views when set. Getters for alerts and notes return copies, so callers can edit what
 * they receive. Builder fills one instance through the setters and returns it from build.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetails {
	
	/**
	 * Shared immutable defaults; every new instance points at them until a setter replaces the
	 * list, so no instance ever starts with a null list.
	 */
	public static final List EMPTY_ALERTS = Collections.emptyList();
	public static final List EMPTY_NOTES = Collections.emptyList();
	public static final List EMPTY_TAGS = Collections.emptyList();
	
	@SuppressWarnings("unchecked")
	public List tags = EMPTY_TAGS; 
	@SuppressWarnings("unchecked")
	public List notes = EMPTY_NOTES;
	public String currency;
	public String symbol;
	public String status;
	@SuppressWarnings("unchecked")
	public List alerts=EMPTY_ALERTS;
	public byte side;
	public String name;
	public boolean active;
	public int count;
	/**
	 * Builds a new ArrayList on each call, so a caller may add to the result even while the stored
	 * list is the immutable default.
	 */
	public List getAlerts() {
		return new ArrayList(this.alerts);
	}
	public boolean getActive() {
		return active;
	}
	public String getName() {
		return name;
	}
	public List getNotes() {
		return new ArrayList(this.notes);
	}
	public String getCurrency() {
		return currency;
	}
	public String getSymbol() {
		return symbol;
	}
	public int getCount() {
		return count;
	}
	public String getStatus() {
		return status;
	}
	@SuppressWarnings("unchecked")
	public void setAlerts(List alerts) {
		// Wraps instead of copying, so later changes to the caller's list show through this view;
		// a null argument throws NullPointerException.
		this.alerts = Collections.unmodifiableList(alerts);
	}
	@SuppressWarnings("unchecked")
	public void setTags(List tags) {
		this.tags = Collections.unmodifiableList(tags);
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setName(String name) {
		this.name = name;
	}
	@SuppressWarnings("unchecked")
	public void setNotes(List notes) {
		this.notes = Collections.unmodifiableList(notes);
	}
	public void setSide(byte side) {
		this.side = side;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * All with-calls change the single OrderDetails created with the builder; build returns that
	 * same object every time, so with-calls made after build still change it.
	 */
	public static final class Builder {
    	
    	public OrderDetails orderDetails = new OrderDetails();
    	
    	public static Builder create(){
    		return new Builder();
    	}
    	
    	public OrderDetails build(){
    		return this.orderDetails;
    	}
    	
    	@SuppressWarnings("unchecked")
		public Builder withAlerts(List alerts) {
    		orderDetails.setAlerts(alerts);
			return this;
		}

    	@SuppressWarnings("unchecked")
		public Builder withTags(List tags) {
    		orderDetails.setTags(tags);
			return this;
		}

    	public Builder withActive(boolean active) {
    		orderDetails.setActive(active);
			return this;
		}

    	public Builder withName(String name) {
    		orderDetails.setName(name);
			return this;
		}

    	@SuppressWarnings("unchecked")
		public Builder withNotes(List notes) {
    		orderDetails.setNotes(notes);
			return this;
		}

    	public Builder withSide(byte side) {
    		orderDetails.setSide(side);
			return this;
		}

    	public Builder withCurrency(String currency) {
    		orderDetails.setCurrency(currency);
			return this;
		}

		public Builder withSymbol(String symbol) {
			orderDetails.setSymbol(symbol);
			return this;
		}

		public Builder withCount(int count) {
			orderDetails.setCount(count);
			return this;
		}

		public Builder withStatus(String status) {
			orderDetails.setStatus(status);
			return this;
		}
    }

}
