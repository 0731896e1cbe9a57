package unnamed;

/**
 * One webPage entry of the config's webPages element: the page's name and its url. The name is
 * also the tab's name (display name, key and icon lookup name of the web tab).
 */
public class WebTabSource {

    public final String name;
    public final String url;

    public WebTabSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTabName() {
        return name;
    }
}
