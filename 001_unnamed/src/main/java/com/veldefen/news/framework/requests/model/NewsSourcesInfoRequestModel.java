package com.veldefen.news.framework.requests.model;

import unnamed.DataRequest2;

public class NewsSourcesInfoRequestModel extends SourcesRequestModel {

	/**
	 * The type is fixed, so two such models differ only by source.
	 */
	public NewsSourcesInfoRequestModel(DataRequest2 source) {
		super(Type.NEWS_SOURCES_INFO, source);
	}
}
