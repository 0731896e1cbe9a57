/*
 * Intermediate base for sources request models; adds nothing to its parent.
 */
package com.veldefen.news.framework.requests.model;

import unnamed.NewsRequestSpec;

public abstract class SourcesRequestModel extends SourcedRequestModel {

	public SourcesRequestModel(Type type, NewsRequestSpec source) {
		super(type, source);
	}
}
