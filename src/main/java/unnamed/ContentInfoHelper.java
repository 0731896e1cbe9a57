/*
 * Creates an Android ContentInfo.Builder for a clip and its source through one static call.
 */
package unnamed;

import android.content.ClipData;

public abstract class ContentInfoHelper
{
    public static android.view.ContentInfo.Builder newContentInfoBuilder(
        ClipData clip,
        int source
        )
    {
        return ( new android.view.ContentInfo.Builder( clip, source ) );
    }
}
