/*
 * Common paging, ordering and time-window settings for search-style requests, with defaults of 20
 * per page, popularity ordering and since of 0.
 */
package com.veldefen.news.framework.app2.requests;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;

public abstract class SearchRequestBase extends GeneralRequest {
	public int pageSize;
	public AdvancedSearchQuery.ResultsOrderBy orderBy;
	public long since;

	public SearchRequestBase(Type type) {
		// No callback is passed, so subclasses start with a null callback until setCallback is
		// called.
		super(type);
		pageSize = 20;
		orderBy = AdvancedSearchQuery.ResultsOrderBy.POPULARITY;
	}

	public int getPageSize() {
		return pageSize;
	}

	public AdvancedSearchQuery.ResultsOrderBy getOrderBy() {
		return orderBy;
	}

	public long getSince() {
		return since;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setOrderBy(AdvancedSearchQuery.ResultsOrderBy orderBy) {
		this.orderBy = orderBy;
	}

	public void setSince(long since) {
		this.since = since;
	}
}
