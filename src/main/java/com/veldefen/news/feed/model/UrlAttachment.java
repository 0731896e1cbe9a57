/*
 * Attachment carrying a single non-empty URL, reported as kind OTHER; a null or empty URL is
 * rejected with IllegalArgumentException.
 */
package com.veldefen.news.feed.model;

public class UrlAttachment implements NewsAttachment {

	public final String url;

	public UrlAttachment(String url) {

		if (url == null || url.isEmpty()) {
			throw new IllegalArgumentException("attachmentUrl cannot be null or empty");
		}

		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public Type getType() {
		return Type.OTHER;
	}
}
