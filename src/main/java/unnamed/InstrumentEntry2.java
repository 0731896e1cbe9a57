package unnamed;

/**
 * One package of an account group in the app config: the feature type that unlocks it, the config
 * URL with its push protocol and version, and the chart database (URL and version) that users of
 * the package load their charts from.
 */
public class InstrumentEntry2 {
    public String featureType;
    public String url;
    public String pushProtocol;
    public String version;
    public StringPair chartDb;

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    /**
     * The feature type, which is the code that a user's features are matched against.
     */
    public String getCode() {
        return featureType;
    }

    public String getFeature() {
        return featureType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDevicePushNotificationProtocol() {
        return pushProtocol;
    }

    public void setPushProtocol(String pushProtocol) {
        this.pushProtocol = pushProtocol;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public StringPair getChartDb() {
        return chartDb;
    }

    public void setChartDb(StringPair chartDb) {
        this.chartDb = chartDb;
    }

    /**
     * The chart database of the package, the source that its users' charts are loaded from.
     */
    public StringPair getPair() {
        return chartDb;
    }

    public StringPair getPricingProvider() {
        return chartDb;
    }

    public StringPair getAddress() {
        return chartDb;
    }
}
