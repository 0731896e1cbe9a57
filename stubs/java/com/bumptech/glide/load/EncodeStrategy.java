// Stand-in for Glide's EncodeStrategy enum (Glide is not served here): what a resource encoder writes to the
// disk cache.
package com.bumptech.glide.load;

public enum EncodeStrategy {
    SOURCE,
    TRANSFORMED,
    NONE
}
