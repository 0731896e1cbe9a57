package unnamed;

import com.veldefen.stocks.R;

/**
 * The views of a Celltick news row (Layouts.newsListItem): each field points at R.id.
 */
public final class Ids {
    public static final int newsImage = R.id.newsImage;
    public static final int newsImageFrame = R.id.newsImageFrame;
    public static final int newsContent = R.id.newsContent;
    public static final int newsTitle = R.id.newsTitle;
    public static final int newsSummary = R.id.newsSummary;
    public static final int newsSource = R.id.newsSource;
    public static final int newsTime = R.id.newsTime;

    private Ids() {
    }
}
