/*
 * Advanced search request model built from a search request source.
 */
package com.veldefen.news.framework.requests.model;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;

import unnamed.NewsSearchRequest;

public class AdvancedSearchRequestModel extends SourcedRequestModel {

	public AdvancedSearchRequestModel(NewsSearchRequest source) {
		super(Type.ADVANCED_NEWS_SEARCH, source);
	}

	@Override
	public AdvancedSearchQuery getSearchQuery() {
		// Narrowing cast; fails with ClassCastException if the source's instrument is another
		// type.
		return (AdvancedSearchQuery) super.getSearchQuery();
	}
}
