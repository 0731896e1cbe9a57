/*
 * Checks the JSON text of two news search queries by parsing their toJson output with org.json and
 * reading the short keys from it.
 */
package com.veldefen.news.framework.requests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.NewsSourcesQuery;

/** The search queries that go to the news server as JSON text. */
public class NewsQueryJsonTest {

    @Test
    public void advancedSearchSendsTypeKeywordsAndOrder() throws Exception {
        AdvancedSearchQuery query = new AdvancedSearchQuery(Arrays.asList("oil", "opec"), AdvancedSearchQuery.ResultsOrderBy.POPULARITY);

        JSONObject json = new JSONObject(query.toJson());

        // An advanced search is expected to send type 0 under "t", its keywords in order under "k"
        // and 1 under "o" for POPULARITY.
        assertEquals(0, json.getInt("t"));
        assertEquals("opec", json.getJSONArray("k").getString(1));
        assertEquals(1, json.getInt("o"));
    }

    @Test
    public void noKeywordsAndNoOrderLeaveTheirKeysOut() throws Exception {
        // An empty keyword list and a null order are expected to leave out "k" and "o" altogether.
        JSONObject json = new JSONObject(new AdvancedSearchQuery(Collections.emptyList(), null).toJson());

        assertFalse(json.has("k"));
        assertFalse(json.has("o"));
    }

    @Test
    public void symbolSearchSendsTermsAndPaths() throws Exception {
        // A symbol search sends its type under "t", its terms under "l" and its paths under "pbl".
        JSONObject json = new JSONObject(new NewsSourcesQuery(Arrays.asList("AAPL"), 2, new String[] {"us"}).toJson());

        assertEquals(2, json.getInt("t"));
        assertEquals("AAPL", json.getJSONArray("l").getString(0));
        assertEquals("us", json.getJSONArray("pbl").getString(0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void symbolSearchTakesOnlyTypesOneAndTwo() {
        // Type 0 is refused in the constructor, before any JSON is built.
        new NewsSourcesQuery(Arrays.asList("AAPL"), 0, null);
    }
}
