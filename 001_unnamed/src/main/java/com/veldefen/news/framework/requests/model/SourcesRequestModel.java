package com.veldefen.news.framework.requests.model;

import unnamed.DataRequest2;

/**
 * Adds nothing to SourcedRequestModel; it only groups the source-info models.
 */
public abstract class SourcesRequestModel extends SourcedRequestModel {

	public SourcesRequestModel(Type type, DataRequest2 source) {
		super(type, source);
	}
}
