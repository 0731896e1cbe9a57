/*
 * Search query with keywords and result ordering, serialized to a compact JSON object with short
 * keys t, k and o.
 */
package com.veldefen.news.framework.model.send.query;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SourceMarker;

public class AdvancedSearchQuery implements SourceMarker {

	public final int type;		// always 0
	public List keywords;
	public ResultsOrderBy orderBy;

	public AdvancedSearchQuery(List keywords, ResultsOrderBy orderBy) {
		this.type = 0;
		this.keywords = keywords;
		this.orderBy = orderBy;
	}

	public ResultsOrderBy getOrderBy() {
		return orderBy;
	}

	public enum ResultsOrderBy {
		MOST_RECENT,
		POPULARITY,
		BEST_MATCH;

		/**
		 * Numeric order codes written to JSON: MOST_RECENT 0, POPULARITY 1, BEST_MATCH 2.
		 */
		public int getCode() {
			if (this == MOST_RECENT) {
				return 0;
			} else if (this == POPULARITY) {
				return 1;
			} else if (this == BEST_MATCH) {
				return 2;
			} else {
				return -1;
			}
		}
	}

	@Override
	public String toJson() {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("t", type);
			// Null or empty keywords omit k, and a null orderBy omits o. Example: keywords [a, b]
			// with POPULARITY give t 0, k [a, b], o 1.
			if (keywords != null && !keywords.isEmpty()) {
				final JSONArray keyArray = new JSONArray();
				for (String s : (List<String>) keywords) {
					keyArray.put(s);
				}
				jsonObject.put("k", keyArray);
			}
			if (orderBy != null) {
				jsonObject.put("o", orderBy.getCode());
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			// A JSONException is printed and the method returns null instead of throwing.
			e.printStackTrace();
		}
		return null;
	}
}
