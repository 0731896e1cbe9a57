/*
 * Request model identified by kind, query source and label; equality requires the queries to
 * match, the kinds to be equal and the labels to be equal.
 */
package com.veldefen.news.framework.requests.model;

import unnamed.HeadlineSource;

public abstract class BaseNewsRequestModel {

	public final Type type;
	public final HeadlineSource query;
	public final String label;

	public BaseNewsRequestModel(Type type, HeadlineSource query, String label) {
		this.type = type;
		this.query = query;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public HeadlineSource getQuery() {
		return query;
	}

	public Type getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof BaseNewsRequestModel)) {
			return false;
		}

		BaseNewsRequestModel r = (BaseNewsRequestModel) obj;

		// Uses matches rather than equals for the query; query and label must be non-null, or
		// equals and hashCode throw NullPointerException.
		if (!query.matches(r.query)) {
			return false;
		}

		if (type != r.type) {
			return false;
		}

		return label.equals(r.label);
	}

	@Override
	public int hashCode() {
		int hash = query.hashCode();
		hash = hash * 31 + type.hashCode();
		hash = hash * 31 + label.hashCode();
		return hash;
	}

	public enum Type {
		SIMPLE_NEWS_SEARCH,
		ADVANCED_NEWS_SEARCH,
		NEWS_SOURCES_INFO,
		NEWS_TYPES_INFO,
		MONITOR
	}
}
