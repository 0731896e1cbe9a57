/*
 * Parameters for an activity log request: an integer category, a timestamp range, a paging window
 * given as a start row index and a maximum row count, and a search substring. All values are set
 * once in the constructor and exposed only through getters, so an instance cannot be changed after
 * it is built.
 */
package com.veldefen.trade.api.log;

import java.sql.Timestamp;

public class ActivityLogRequestObject {
	public ActivityLogRequestObject(int category, Timestamp fromDate,
			Timestamp toDate, int startRowIndex, int maximumRows,
			String searchSubString) {
		super();
		this.category = category;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.startRowIndex = startRowIndex;
		this.maximumRows = maximumRows;
		this.searchSubString = searchSubString;
	}

	public int getCategory() {
		return category;
	}

	public Timestamp getFromDate() {
		return fromDate;
	}

	public int getMaximumRows() {
		return maximumRows;
	}

	public String getSearchSubString() {
		return searchSubString;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}

	public Timestamp getToDate() {
		return toDate;
	}

	private int category;

	private Timestamp fromDate;

	private Timestamp toDate;

	private int startRowIndex;

	private int maximumRows;

	private String searchSubString;

}
