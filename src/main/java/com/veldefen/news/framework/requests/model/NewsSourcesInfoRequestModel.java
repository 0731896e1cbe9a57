/*
 * Sources-info request model whose query, label and settings come from one spec.
 */
package com.veldefen.news.framework.requests.model;

import unnamed.NewsRequestSpec;

public class NewsSourcesInfoRequestModel extends SourcesRequestModel {

	public NewsSourcesInfoRequestModel(NewsRequestSpec source) {
		super(Type.NEWS_SOURCES_INFO, source);
	}
}
