/*
 * Headline formats with integer codes: TEXT_NORMAL 0, JSON_EXTENDED 1.
 */
package com.veldefen.news.framework.model.send.source;

public enum HeadlineFormat {
	TEXT_NORMAL(0),
	JSON_EXTENDED(1);

	private final int type;

	HeadlineFormat(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
