/*
 * A serializable page of quote rows under a title. Rows are appended with addRow and come back in
 * insertion order from getRows. Equality and hash code combine the title and the row list, so two
 * pages match only when their titles match and their rows match in the same order.
 */
package com.veldefen.core.config.user.quotelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullQuotePageDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String title;
	private final List<FullQuoteRowDTO> rowsList;
	
	public FullQuotePageDTO(String title) {
		// A null title is stored as the empty string, so title is never null after construction.
		this.title = (title == null) ? "" : title;
		this.rowsList = new ArrayList<FullQuoteRowDTO>();
	}
	
	public void addRow(FullQuoteRowDTO row) {
		rowsList.add(row);
	}
	
	public List getRows() {
		// Returns the live list, so rows added later show up here and change the page's hash code.
		return rowsList;
	}

	public String getTitle() {
		return title;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FullQuotePageDTO other = (FullQuotePageDTO) obj;
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		if (rowsList == null) {
			if (other.rowsList != null) {
				return false;
			}
		} else if (!rowsList.equals(other.rowsList)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rowsList == null) ? 0 : rowsList.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}
	
	
}
