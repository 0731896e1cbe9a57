package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The news lists find their news config by fragment key: a keyword search by the label of one of
 * the config's news series, every other key by the config title.
 */
public class QuoteListHelperTest {

    private static NewsSourceGroup config(String title, String... seriesLabels) {
        NewsSourceGroup config = new NewsSourceGroup();
        config.title = title;
        List<RequestOptions> series = new ArrayList<>();
        for (String label : seriesLabels) {
            series.add(new RequestOptions().setLabel(label));
        }
        config.series = series;
        return config;
    }

    @Test
    public void keywordSearchFindsTheConfigHoldingTheSeries() {
        NewsSourceGroup markets = config("MARKETS", "dj", "rtr");
        NewsSourceGroup videos = config("VIDEOS", "tv");
        List configs = Arrays.asList(markets, videos);
        QuoteListHelper helper = new QuoteListHelper(configs);

        assertSame(videos, helper.findByKeyType(configs, "NEWS_SEARCH_KEYWORD", "tv"));
        assertNull(helper.findByKeyType(configs, "NEWS_SEARCH_KEYWORD", "afp"));
    }

    @Test
    public void otherKeysFindTheConfigByTitle() {
        NewsSourceGroup markets = config("MARKETS", "dj");
        List configs = Arrays.asList(markets);
        QuoteListHelper helper = new QuoteListHelper(configs);

        assertSame(markets, helper.findByKeyType(configs, "MARKETS", "ignored"));
    }
}
