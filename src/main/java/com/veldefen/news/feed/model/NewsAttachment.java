/*
 * Attachment kinds and their byte codes; fromCode maps code 1 to IMAGE and every other byte,
 * including 0, to OTHER.
 */
package com.veldefen.news.feed.model;

public interface NewsAttachment {

	enum Type {
		IMAGE(1),
		OTHER(0);

		private final int type;

		Type(int type) {
			this.type = type;
		}

		public static Type fromCode(byte code) {
			if (code == IMAGE.type) {
				return IMAGE;
			}
			return OTHER;
		}
	}

	Type getType();
}
