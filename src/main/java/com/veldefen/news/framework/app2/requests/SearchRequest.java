/*
 * Keyword search request with a timestamp that defaults to 0.
 */
package com.veldefen.news.framework.app2.requests;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest extends SearchRequestBase {

	public List keywords;
	public long timestamp;

	public SearchRequest() {
		super(Type.SEARCH);
	}

	public void addKeyword(String keyword) {
		// Created lazily, so getKeywords returns null until the first keyword is added.
		if (keywords == null) {
			keywords = new ArrayList<>();
		}
		keywords.add(keyword);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public List getKeywords() {
		return keywords;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
