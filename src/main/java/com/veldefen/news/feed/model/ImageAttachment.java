/*
 * Image attachment made of one or more size variants, each a URL with width and height, collected
 * by a builder that refuses an empty set.
 */
package com.veldefen.news.feed.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageAttachment implements NewsAttachment {

	public final List variants;

	private ImageAttachment(List variants) {
		// Read-only wrapper, so holders cannot add or remove variants through it.
		this.variants = Collections.unmodifiableList(variants);
	}

	public List getVariants() {
		return variants;
	}

	public static class Builder {
		public List variants = new ArrayList<>();

		public static Builder create() {
			return new Builder();
		}

		public Builder addVariant(ImageVariant imageVariant) {
			if (imageVariant == null) {
				throw new NullPointerException("ImageVariant cannot be null");
			}
			variants.add(imageVariant);
			return this;
		}

		public ImageAttachment build() {
			if (variants.isEmpty()) {
				// An empty builder fails here, so every built attachment has at least one variant.
				throw new RuntimeException("Must have at least one ImageVariant");
			}
			return new ImageAttachment(variants);
		}
	}

	@Override
	public Type getType() {
		return Type.IMAGE;
	}

	public static class ImageVariant {

		public final String url;
		public final int width;
		public final int height;

		public ImageVariant(String urlArg, int widthArg, int heightArg) {

			// Only the URL is null-checked; any width or height, including zero, is stored.
			if (urlArg == null) {
				throw new NullPointerException("url");
			}
			url = urlArg;
			width = widthArg;
			height = heightArg;
		}
	}
}
