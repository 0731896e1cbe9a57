/*
 * Holds one news article: id, title, source, url and tag name/value pairs, all set once in the
 * constructor. The tags array is stored as passed in and has no getter; EMPTY is a shared
 * zero-length array for articles without tags.
 */
package unnamed;

public class NewsArticle {
    public static final ArticleTag[] EMPTY = new ArticleTag[0];

    public final String id;
    public final String title;
    public final String source;
    public final String url;
    public final ArticleTag[] tags;

    public static class ArticleTag {
        public final String name, value;

        public ArticleTag(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public NewsArticle(String id, String title, String source, String url, ArticleTag[] tags) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.url = url;
        this.tags = tags;
    }


    // Properties ===================================================================================

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

}
