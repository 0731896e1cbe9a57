/*
 * Request for source listings with a fixed limit; names and filters stay null until set, and only
 * setFilters returns the request for chaining.
 */
package com.veldefen.news.framework.app2.requests;

import java.util.List;

import unnamed.AlertResultListener;

public class GetSourcesRequest extends GeneralRequest {

	public final int limit;
	public String[] names;
	public List filters;

	public GetSourcesRequest(AlertResultListener listener, int limit) {
		// The listener becomes the request callback.
		super(Type.GET_SOURCES, listener);
		this.limit = limit;
	}

	public List getFilters() {
		return filters;
	}

	public String[] getNames() {
		return names;
	}

	public int getLimit() {
		return limit;
	}

	public GetSourcesRequest setFilters(List filters) {
		this.filters = filters;
		return this;
	}

	public void setNames(String[] names) {
		this.names = names;
	}
}
