/*
 * Process-wide factory for parser and serializer objects; the shared instance is built once, when
 * the holder class is first initialized, and its type defaults to JSON.
 */
package com.veldefen.news.framework.model.send.source;

import unnamed.HeadlineSource;
import unnamed.JsonEventListener;
import unnamed.NewsSourceFactory;

public abstract class SourceFactory {

	public enum Type {
		JSON
	}

	public static SourceFactory getInstance() {
		return DefaultHolder.instance;
	}

	public static abstract class DefaultHolder {
		public static final SourceFactory instance = new NewsSourceFactory();
	}

	public Type type;

	public SourceFactory() {
		type = Type.JSON;
	}

	public abstract HeadlineSource createParser();
	public abstract JsonEventListener createSerializer();
}
