package unnamed;

import com.veldefen.stocks.R;

/**
 * Views of the themed dialog layout (ThemeRes.dialogLayout) by the names WebPageDialog reads: each field
 * points at R.id.
 */
public final class ViewIds3 {
    /** The content area that holds the message and the web page. */
    public static final int dialogLayout = R.id.contentLayout;
    /** The message part, hidden while a page is shown. */
    public static final int messageView = R.id.messageLayout;

    private ViewIds3() {
    }
}
