// Stand-in for Glide's GlideException (Glide is not served here): a failed load with the causes behind it.
package com.bumptech.glide.load.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GlideException extends Exception {
    public final List<Throwable> causes;

    public GlideException(String message) {
        this(message, Collections.<Throwable>emptyList());
    }

    public GlideException(String message, Throwable cause) {
        this(message, Collections.singletonList(cause));
    }

    public GlideException(String message, List<Throwable> causes) {
        super(message);
        this.causes = new ArrayList<>(causes);
    }

    public List<Throwable> getCauses() {
        return causes;
    }
}
