// Stand-in for Glide's GlideBuilder (Glide is not served here): the builder that a Glide module is handed in
// applyOptions/configure. The app's modules call none of its members.
package com.bumptech.glide;

public class GlideBuilder {
}
