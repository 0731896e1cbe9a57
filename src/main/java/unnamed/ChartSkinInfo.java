package unnamed;

/**
 * A chart skin of the app config: its name, and the URL and version of the chart data that the
 * skin is loaded from.
 */
public class ChartSkinInfo {
    public String name;
    public String url;
    public String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
