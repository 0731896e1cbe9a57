// Stand-in for Glide's Registry (Glide is not served here): the registry of loaders, decoders and encoders
// that a Glide module is handed in registerComponents. The app's modules call none of its members.
package com.bumptech.glide;

public class Registry {
}
