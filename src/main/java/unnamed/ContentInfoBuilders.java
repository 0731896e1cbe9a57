package unnamed;

import android.view.ContentInfo;

/**
 * The ContentInfo.Builder copy constructor needs API level 31 or later.
 */
public abstract class ContentInfoBuilders {
    public static ContentInfo.Builder toBuilder(ContentInfo contentInfo) {
        // Create a new builder based on the existing ContentInfo
        return new ContentInfo.Builder(contentInfo);
    }
}
