/*
 * Request model backed by a spec that supplies the query, label, paging depth and start and end
 * times on each call.
 */
package com.veldefen.news.framework.requests.model;

import unnamed.NewsRequestSpec;
import unnamed.JsonConvertible;

public abstract class SourcedRequestModel extends BaseNewsRequestModel {

	public final NewsRequestSpec source;

	public SourcedRequestModel(Type type, NewsRequestSpec source) {
		// The source must be non-null, because it is dereferenced before any field is set.
		super(type, source.getMarket(), source.getLabel());
		this.source = source;
	}

	public long getOffset() {
		return source.getEndTime();
	}

	public int getPageSize() {
		return source.getDepth();
	}

	public JsonConvertible getSearchQuery() {
		return source.getInstrument();
	}

	public long getTimestamp() {
		return source.getStartTime();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SourcedRequestModel)) {
			return false;
		}

		SourcedRequestModel r = (SourcedRequestModel) obj;

		// Replaces the base rule: only kind and source decide equality, so query and label are not
		// compared.
		if (getType() != r.getType()) {
			return false;
		}

		return source.equals(r.source);
	}

	@Override
	public int hashCode() {
		int hash = type.hashCode();
		hash = hash * 31 + source.hashCode();
		return hash;
	}
}
