/*
 * Serializes a ChartConfig2 into one XML string. toXmlString opens a config root, writes its
 * version attributes, then calls each section writer in a fixed order and ends with the brokers
 * list written by TradingBrokersXml. The section writers share the serializer field and each
 * closes every tag it opens, so their output nests cleanly inside config. Most optional values are
 * written only when non-null, and the groups section leaves out some per-group attributes that
 * repeat the groups-level value. XmlSerializer accepts attributes only right after startTag, so
 * every writer puts all attributes of an element before its children.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a ChartConfig2 as an XML document. serializer is created only in toXmlString, so the write
 * methods work only during that call and fail on a null serializer before it.
 */
public class ConfigXmlWriter {
    /**
     * Source of every value written; this class only calls its getters.
     */
    public final ChartConfig2 data;
    public XmlSerializer serializer;

    public ConfigXmlWriter(final ChartConfig2 data) {
        this.data = data;
    }

    /**
     * Each ad unit becomes its own child element with an id attribute and is left out when its
     * getter returns null, so adUnits may be written with no children at all.
     */
    public final void writeAdUnits() throws IOException {
        serializer.startTag("", "adUnits");
        // The settings object supplies every ad unit id below, each getter paired with one fixed
        // element name.
        final ColumnDescriptor adUnits = data.getSettings();
        if (null != adUnits.getLabel()) {
            serializer.startTag("", "startTrading");
            serializer.attribute("", "id",  adUnits.getLabel());
            serializer.endTag("", "startTrading");
        }
        if (null != adUnits.getDescription()) {
            serializer.startTag("", "banner");
            serializer.attribute("", "id", adUnits.getDescription());
            serializer.endTag("", "banner");
        }
        if (null != adUnits.getUnit()) {
            serializer.startTag("", "innerArticleBanner");
            serializer.attribute("", "id", adUnits.getUnit());
            serializer.endTag("", "innerArticleBanner");
        }
        if (null != adUnits.getTag()) {
            serializer.startTag("", "interstitial");
            serializer.attribute("", "id",  adUnits.getTag());
            serializer.endTag("", "interstitial");
        }
        if (null != adUnits.getRawValues()) {
            serializer.startTag("", "mediumBanner");
            serializer.attribute("", "id",  adUnits.getRawValues());
            serializer.endTag("", "mediumBanner");
        }

        // A non-null list always yields the adaptiveListBanners wrapper, even with no entries,
        // holding one adaptiveBanner per id in list order.
        final List<String> bannerLists = adUnits.getEntries();
        if (null != bannerLists) {
            serializer.startTag("", "adaptiveListBanners");
            for (String bannerId : bannerLists) {
                serializer.startTag("", "adaptiveBanner");
                serializer.attribute("", "id",  bannerId);
                serializer.endTag("", "adaptiveBanner");
            }
            serializer.endTag("","adaptiveListBanners");
        }

        // The layout object supplies two attributes of one element: getText2 becomes id and
        // getText1 becomes templateId.
        if (null != adUnits.getLayout()) {
            serializer.startTag("", "startTradingNew");
            serializer.attribute("", "id",  adUnits.getLayout().getText2());
            serializer.attribute("", "templateId", adUnits.getLayout().getText1());
            serializer.endTag("", "startTradingNew");
        }

        serializer.endTag("", "adUnits");
    }

    /**
     * versioncode is optional, but forceUpdate is always written, as the text true or false.
     */
    public final void writeApp() throws IOException {
        serializer.startTag("", "app");
        if (null != data.getRequestCount()) {
            serializer.attribute("", "versioncode", data.getRequestCount().toString());
        }
        serializer.attribute("", "forceUpdate", String.valueOf(data.isEnabled()));

        serializer.endTag("", "app");
    }

    /**
     * Every attribute of chartdb is written before the first chartSkin child, as the serializer
     * requires. The main pair is written whole whenever it is present, while each half of the demo
     * pair is checked on its own.
     */
    public final void writeChartDb() throws IOException {
        serializer.startTag("", "chartdb");
        final StringPair chartDB = data.getDefaults();
        final StringPair demoChartDB = data.getParent();
        if (null != chartDB) {
            serializer.attribute("", "url", chartDB.getFirst());
            serializer.attribute("", "version", chartDB.getSecond());
        }
        if (null != demoChartDB) {
            if (null != demoChartDB.getFirst()) {
                serializer.attribute("", "demo_url", demoChartDB.getFirst());
            }
            if (null != demoChartDB.getSecond()) {
                serializer.attribute("", "demo_version", demoChartDB.getSecond());
            }
        }

        // One chartSkin element per item, in list order, each carrying name, url and version.
        final List<ChartSkinInfo> items = data.getItems();
        for (int i = 0 ; i < items.size(); i++) {
            serializer.startTag("", "chartSkin");
            serializer.attribute("", "name", items.get(i).getName());
            serializer.attribute("", "url", items.get(i).getUrl());
            serializer.attribute("", "version", items.get(i).getVersion());
            serializer.endTag("", "chartSkin");
        }

        serializer.endTag("", "chartdb");
    }

    /**
     * The whole gdpr element is skipped when there is no theme object; when written, it always
     * carries showPhoneTextField and only those text attributes whose values are non-null.
     */
    public final void writeGdpr() throws IOException {

        final TextOptions gdpr = data.getTheme();
        if (null != gdpr) {
            serializer.startTag("", "gdpr");
            serializer.attribute("", "showPhoneTextField", String.valueOf(gdpr.isEnabled()));

            if (null != gdpr.getTitle()) {
                serializer.attribute("", "privacyPolicyUrl", gdpr.getTitle());
            }
            if (null != gdpr.getSubtitle()) {
                serializer.attribute("", "dpoInfo", gdpr.getSubtitle());
            }
            if (null != gdpr.getHint()) {
                serializer.attribute("", "controllerInfo", gdpr.getHint());
            }
            if (null != gdpr.getTooltip()) {
                serializer.attribute("", "processorInfo", gdpr.getTooltip());
            }
            serializer.endTag("", "gdpr");
        }
    }

    /**
     * Writes the group-wide values as attributes of groups, then one group element per account in
     * list order.
     */
    public final void writeGroups() throws IOException {
        final BrokerInfo2 cache = data.getCache();
        serializer.startTag("", "groups");

        // Attribute names are fixed by the output format and paired here with getters whose names
        // differ; the pairing is what defines the output, so each pair must stay as written.
        serializer.attribute("", "qup", String.valueOf(cache.getSortOrder()));
        serializer.attribute("", "stats", String.valueOf(cache.isFavorite()));
        // These string attributes are passed from the getters without a null check, unlike the
        // guarded optional ones further down.
        serializer.attribute("", "config_demo_url", cache.getHost());
        serializer.attribute("", "config_url", cache.getEmail());
        serializer.attribute("", "server_url", cache.getSiteUrl());
        serializer.attribute("", "name", cache.getIconUrl());
        serializer.attribute("", "use_group", String.valueOf(cache.isEnabled()));
        serializer.attribute("", "registration_group", cache.getCode());
        serializer.attribute("", "device_push_notification_protocol", String.valueOf(cache.getStatusCode()));
        if (null != cache.getTradingUrl()) {
            serializer.attribute("", "login_url", cache.getTradingUrl());
        }
        if (null != cache.getShortName()) {
            serializer.attribute("", "external_login_url", cache.getShortName());
        }
        // Numbers and booleans go through String.valueOf, so 3 becomes "3" and true becomes
        // "true".
        serializer.attribute("", "showAds", String.valueOf(cache.getPriority()));
        serializer.attribute("", "interTimeDisplay", String.valueOf(cache.getRank()));
        serializer.attribute("", "interTimeReload", String.valueOf(cache.getMaxLeverage()));
        serializer.attribute("", "allowIAP", String.valueOf(cache.isDemoAccount()));
        if (null != cache.getSupportedCountries()) {
            serializer.attribute("", "bannerScreens", cache.getSupportedCountries());
        }
        if (null != cache.getSupportedAssets()) {
            serializer.attribute("", "disable_stats", cache.getSupportedAssets());
        }
        if (null != cache.getRegions()) {
            serializer.attribute("", "disclaimer_type", cache.getRegions());
        }
        if (null != cache.getDisplayName()) {
            serializer.attribute("", "alertSessionGroup", cache.getDisplayName());
        }

        final List<BrokerAccount> accounts = cache.getAccounts();

        // Every attribute of a group is written before writePackages, because the serializer
        // rejects attributes once a child element has started.
        for (BrokerAccount account : accounts) {

            serializer.startTag("", "group");
            if (null != account.getConfigUrl() && account.getConfigUrl() != cache.getEmail()) {
                serializer.attribute("", "config_url", account.getConfigUrl());
            }
            if (null != account.getExternalLoginUrl() && account.getExternalLoginUrl() != cache.getShortName()) {
                serializer.attribute("", "external_login_url", account.getExternalLoginUrl());
            }
            // server_url is not compared with the groups-level value and is written whenever
            // present.
            if (null != account.getServerUrl()) {
                serializer.attribute("", "server_url", account.getServerUrl());
            }
            serializer.attribute("", "name", account.getAccountType());
            serializer.attribute("", "use_group", String.valueOf(account.isUseGroup()));
            serializer.attribute("", "device_push_notification_protocol", String.valueOf(account.getDevicePushNotificationProtocol()));
            serializer.attribute("", "showAds", String.valueOf(account.isShowAds()));
            serializer.attribute("", "allowIAP", String.valueOf(account.isAllowIap()));
            // Zero counts as unset: interTimeDisplay and interTimeReload are left out when 0
            // instead of being written as "0".
            if (0 != account.getInterTimeDisplay()) {
                serializer.attribute("", "interTimeDisplay", String.valueOf(account.getInterTimeDisplay()));
            }
            if (0 != account.getInterTimeReload()) {
                serializer.attribute("", "interTimeReload", String.valueOf(account.getInterTimeReload()));
            }
            // These three are written only when non-null and not equal to the groups-level value,
            // so a group repeats only the values that differ.
            if (null != account.getDisableStats() && !account.getDisableStats().equals(cache.getSupportedAssets())) {
                serializer.attribute("", "disable_stats", account.getDisableStats());
            }
            if (null != account.getBannerScreens() && !account.getBannerScreens().equals(cache.getSupportedCountries())) {
                serializer.attribute("", "bannerScreens", account.getBannerScreens());
            }
            if (null != account.getAlertSessionGroup() && !account.getAlertSessionGroup().equals(cache.getDisplayName())) {
                serializer.attribute("", "alertSessionGroup", account.getAlertSessionGroup());
            }
            // Written as the toString text of the announcement object.
            if (null != account.getSplashScreenAnnouncement()) {
                serializer.attribute("", "splashScreenAnnoucement", account.getSplashScreenAnnouncement().toString());
            }
            // showNewsHeadline is always written, as true or false.
            serializer.attribute("", "showNewsHeadline", String.valueOf(account.isShowNewsHeadline()));

            // A null instruments list writes no package elements; an empty list also writes none,
            // because the loop does not run.
            if (null != account.getInstruments()) {
                writePackages(account);
            }
            serializer.endTag("", "group");
        }

        serializer.endTag("", "groups");
    }

    /**
     * Each host string becomes the text content of its own host element, and the serializer
     * escapes it.
     */
    public final void writeHosts() throws IOException {
        serializer.startTag("", "hosts");
        final List<String> hosts = data.getFilter().getItems();
        for (String host : hosts) {
            serializer.startTag("", "host");
            serializer.text(host);
            serializer.endTag("", "host");
        }
        serializer.endTag("", "hosts");
    }

    /**
     * Writes item elements into the feature element the caller has open and has already given its
     * attributes; the pair's first value is the id and its second is expireIn.
     */
    public final void writeFeatureItems(final ItemGroup2 feature) throws IOException {
        final List<StringPair5> items = feature.getItems();
        for (int i = 0; i < items.size(); i++) {
            serializer.startTag("", "item");
            serializer.attribute("", "id",  items.get(i).getFirst());
            serializer.attribute("", "expireIn", items.get(i).getSecond());
            serializer.endTag("", "item");
        }
    }

    /**
     * Each instrument yields one package with an optional featureType attribute and two children,
     * config_url and chartdb, which are always written even when none of their attributes are set.
     */
    public final void writePackages(final BrokerAccount account) throws IOException {
        final List<InstrumentEntry2> packages = account.getInstruments();
        for (InstrumentEntry2 item : packages) {
            serializer.startTag("", "package");
            if (null != item.getFeatureType()) {
                serializer.attribute("", "featureType", item.getFeatureType());
            }
            // featureType must already be written at this point, because opening config_url ends
            // the attribute list of package.
            serializer.startTag("", "config_url");
            if (null != item.getUrl()) {
                serializer.attribute("", "url", item.getUrl());
            }
            if (null != item.getDevicePushNotificationProtocol()) {
                serializer.attribute("", "device_push_notification_protocol", item.getDevicePushNotificationProtocol());
            }
            if (null != item.getVersion()) {
                serializer.attribute("", "version", item.getVersion());
            }
            serializer.endTag("", "config_url");
            serializer.startTag("", "chartdb");
            // Each half of the chartdb pair is checked separately, so a package can carry a url
            // without a version.
            final StringPair chartDb = item.getChartDb();
            if (null != chartDb) {
                if (null != chartDb.getFirst()) {
                    serializer.attribute("", "url", chartDb.getFirst());
                }
                if (null != chartDb.getSecond()) {
                    serializer.attribute("", "version", chartDb.getSecond());
                }
            }
            serializer.endTag("", "chartdb");
            serializer.endTag("", "package");
        }
    }

    /**
     * daysToAnnounce and server are written only when the layout and its title are both present;
     * categories and then features follow as children.
     */
    public final void writePurchaseItems() throws IOException {
        serializer.startTag("", "purchase_items");
        final TreeNode2 layout = data.getLayout();
        if (null != layout && null != layout.getTitle()) {
            String fontUrl = layout.getTitle();
            serializer.attribute("", "daysToAnnounce",  fontUrl);
            serializer.attribute("", "server", layout.getSubtitle());
        }
        final List<PurchaseCategory> types = layout.getEntries();
        for (int i = 0; i <types.size(); i++) {
            serializer.startTag("", "category");
            serializer.attribute("", "type", types.get(i).getType());
            final List<String> features = types.get(i).getFeatures();
            // Joins the category's features with commas and no trailing separator: ["a", "b", "c"]
            // gives "a,b,c".
            final StringBuilder sb = new StringBuilder();
            sb.append(features.get(0));
            for (int j = 1; j < features.size(); j++) {
                sb.append("," + features.get(j));
            }
            serializer.attribute("", "features", sb.toString());
            serializer.endTag("", "category");
        }
        final List<ItemGroup2> features = layout.getChildren();
        // Each feature gets type, a shortId from its priority and optional demoId and demoPeriod,
        // all before writeFeatureItems adds its items.
        for (int i = 0; i < features.size(); i++) {
            serializer.startTag("", "feature");
            final ItemGroup2 feature = features.get(i);
            serializer.attribute("", "type", feature.getCode());
            serializer.attribute("", "shortId", String.valueOf(feature.getPriority()));
            if (null != feature.getLabel()) {
                serializer.attribute("", "demoId", feature.getLabel());
            }
            if (null != feature.getDescription()) {
                serializer.attribute("", "demoPeriod", feature.getDescription());
            }
            writeFeatureItems(feature);
            serializer.endTag("", "feature");
        }
        serializer.endTag("", "purchase_items");
    }

    /**
     * The store's name becomes the default attribute of skins. Each skin writes all of its own
     * attributes first, then its child elements in a fixed order.
     */
    public final void writeSkins() throws IOException {
        final ThemeCollection store = data.getStore();
        final List<ChartStyle> skins = store.getItems();
        serializer.startTag("", "skins");
        serializer.attribute("", "default", store.getName());

        for (ChartStyle skin : skins) {
            serializer.startTag("", "skin");
            serializer.attribute("", "name", skin.getName());
            if (null != skin.getSymbol()) {
                serializer.attribute("", "displayname", skin.getSymbol());
            }
            // The color attributes take the text forms the skin getters return; no formatting
            // happens here.
            serializer.attribute("", "backgroundcolor", skin.getScaleText());
            serializer.attribute("", "foregroundcolor",  skin.getScaleTextValue());
            serializer.attribute("", "up", skin.getDownColorText());
            serializer.attribute("", "down", skin.getUpColorAltText());
            serializer.attribute("", "containercolor",  skin.getLineWidthText());
            serializer.attribute("", "shadowcolor", skin.getPrimaryColorText());
            serializer.attribute("", "viewpagercolor", skin.getHighlightColorText());
            serializer.attribute("", "viewpagerselectedcolor", skin.getFillColorText());
            serializer.attribute("", "buttoncolor", skin.getUpColorText());
            serializer.attribute("", "crosshairtextcolor", skin.getLabelColorText());
            serializer.attribute("", "crosshairbgcolor", skin.getBorderColorText());
            serializer.attribute("", "switchthumbchecked", skin.getFillHeightText());
            // These two are written only when the numeric value is non-zero, using the text form
            // of that same value.
            if (0 != skin.getVolumeHeight()) {
                serializer.attribute("", "switchthumbunchecked", skin.getVolumeHeightText());
            }
            if (0 != skin.getVolumeLabelColor()) {
                serializer.attribute("", "switchtrack", skin.getVolumeLabelColorText());
            }
            // button carries a single roundButtonColor attribute.
            serializer.startTag("", "button");
            serializer.attribute("", "roundButtonColor", skin.getTextStyleText());
            serializer.endTag("", "button");

            serializer.startTag("", "upGradient");
            // Each gradient color is formatted with ArgbColorUtils.formatColor into its own
            // gradColor element, keeping list order.
            final List<Integer> upGradient = skin.getGradientDown().getValues();
            for (int j = 0; j < upGradient.size(); j++) {
                serializer.startTag("", "gradColor");
                serializer.attribute("", "color", ArgbColorUtils.formatColor(upGradient.get(j)));
                serializer.endTag("", "gradColor");
            }
            serializer.endTag("", "upGradient");


            serializer.startTag("", "downGradient");
            final List<Integer> downGradient = skin.getGradientUp().getValues();
            for (int j = 0; j < downGradient.size(); j++) {
                serializer.startTag("", "gradColor");
                serializer.attribute("", "color", ArgbColorUtils.formatColor(downGradient.get(j)));
                serializer.endTag("", "gradColor");
            }
            serializer.endTag("", "downGradient");

            // lines, alerts, headerskin and chart are always written, and each holds only
            // attributes.
            serializer.startTag("", "lines");
            serializer.attribute("", "oddBackColor", skin.getSizeConfigBText());
            serializer.attribute("", "evenBackColor",  skin.getSizeConfigHText());
            serializer.attribute("", "normalFontColor", skin.getSizeConfigAText());
            serializer.attribute("", "timeFontColor",  skin.getSizeConfigFText());
            serializer.attribute("", "separator", skin.getSizeConfigDText());
            serializer.attribute("", "newsSeparator",  skin.getSizeConfigEText());
            serializer.attribute("", "quoteColor", skin.getSizeConfigCText());
            serializer.endTag("", "lines");

            serializer.startTag("", "alerts");
            serializer.attribute("", "unreadcolor", skin.getLevelCountText());
            serializer.endTag("", "alerts");

            serializer.startTag("", "headerskin");
            serializer.attribute("", "foreColor", skin.getAxisPrecisionText());
            serializer.attribute("", "backColor",  skin.getAxisSpacingText());
            serializer.attribute("", "fontColor", skin.getAxisDecimalsText());
            serializer.endTag("", "headerskin");

            serializer.startTag("", "chart");
            serializer.attribute("", "alertColor", skin.getGridTextSizeText());
            serializer.attribute("", "defaultLineColor", skin.getSizeConfigGText());
            serializer.endTag("", "chart");

            // news, widget, ribbon and trading are each written only when their style object is
            // present.
            if (null != skin.getMarkerStyle()) {
                serializer.startTag("", "news");
                serializer.attribute("", "topPadding", String.valueOf(skin.getMarkerStyle().getPaddingTop()));
                serializer.attribute("", "bottomPadding", String.valueOf(skin.getMarkerStyle().getPaddingRight()));
                serializer.attribute("", "leftPadding", String.valueOf(skin.getMarkerStyle().getPaddingBottom()));
                serializer.attribute("", "rightPadding", String.valueOf(skin.getMarkerStyle().getPaddingLeft()));
                serializer.attribute("", "imageAlign", skin.getMarkerStyle().getAlignment());
                serializer.endTag("", "news");
            }

            if (null != skin.getBandStyle()) {
                serializer.startTag("", "widget");
                serializer.attribute("", "foreColor", skin.getBandStyle().getForeColor());
                serializer.attribute("", "oddBackColor",  skin.getBandStyle().getOddBackColor());
                serializer.attribute("", "evenBackColor", skin.getBandStyle().getEvenBackColor());
                serializer.attribute("", "detailFontForeColor", skin.getBandStyle().getDetailFontForeColor());
                final FontSpec fontNormal = skin.getBandStyle().getFontNormal();
                // Fonts are written as name and value joined by a pipe, so a font named sans with
                // value 12 gives "sans|12".
                final String fontNormalText = fontNormal.getName() + "|" + fontNormal.getValue();
                serializer.attribute("", "fontNormal", fontNormalText);
                final FontSpec fontHeader = skin.getBandStyle().getFontHeader();
                final String fontHeaderText = fontHeader.getName() + "|" + fontHeader.getValue();
                serializer.attribute("", "fontHeader", fontHeaderText);
                final FontSpec detailFont = skin.getBandStyle().getDetailFont();
                final String detailFontText = detailFont.getName() + "|" + detailFont.getValue();
                serializer.attribute("", "detailFont", detailFontText);

                serializer.endTag("", "widget");
            }

            if (null != skin.getSeriesStyle()) {
                serializer.startTag("", "ribbon");
                serializer.attribute("", "normalFontColor", skin.getSeriesStyle().getLastPriceText());
                serializer.attribute("", "smallFontColor",  skin.getSeriesStyle().getAskPriceText());
                // bannerHeight is a numeric value converted with String.valueOf.
                serializer.attribute("", "bannerHeight", String.valueOf(skin.getSeriesStyle().getVolume()));
                serializer.attribute("", "bannerPosition", skin.getSeriesStyle().getSymbol());

                final FontSpec fontNormal = skin.getSeriesStyle().getBidInfo();
                final String fontNormalText = fontNormal.getName() + "|" + fontNormal.getValue();
                serializer.attribute("", "fontNormal", fontNormalText);

                final FontSpec fontSmall = skin.getSeriesStyle().getAskInfo();
                final String fontSmallText = fontSmall.getName() + "|" + fontSmall.getValue();
                serializer.attribute("", "fontSmall", fontSmallText);

                serializer.attribute("", "bannerColor", skin.getSeriesStyle().getBidPriceText());

                serializer.endTag("", "ribbon");
            }

            // actionBar and tabBar are always written, taking six hex strings each from the
            // indicator and grid styles.
            serializer.startTag("", "actionBar");
            serializer.attribute("", "actionBarColor", skin.getIndicatorStyle().getNearBlackHex());
            serializer.attribute("", "actionBarFontColor",  skin.getIndicatorStyle().getGrayHex());
            serializer.attribute("", "iconColor", skin.getIndicatorStyle().getLightTextHex());
            serializer.attribute("", "stateColor", skin.getIndicatorStyle().getFaintTextHex());
            serializer.attribute("", "iconSecondaryColor", skin.getIndicatorStyle().getDarkTextHex());
            serializer.attribute("", "abSeparatorColor", skin.getIndicatorStyle().getBlackHex());
            serializer.endTag("", "actionBar");

            serializer.startTag("", "tabBar");
            serializer.attribute("", "tabBarColor", skin.getGridStyle().getPrimaryColorHex());
            serializer.attribute("", "tabBarFontColor",  skin.getGridStyle().getSecondaryColorHex());
            serializer.attribute("", "tabIconColor", skin.getGridStyle().getTertiaryColorHex());
            serializer.attribute("", "tabIconSecondaryColor", skin.getGridStyle().getQuaternaryColorHex());
            serializer.attribute("", "tabStateColor", skin.getGridStyle().getFallbackColorHex());
            serializer.attribute("", "tabSeparatorColor", skin.getGridStyle().getQuinaryColorHex());

            serializer.endTag("", "tabBar");

            if (null != skin.getShapeStyle())  {
                serializer.startTag("", "trading");
                serializer.attribute("", "normalfontcolor",  skin.getShapeStyle().getColorHex());
                serializer.endTag("", "trading");
            }

            final List<Integer> points = skin.getPoints();
            // studies appears only for a non-empty list; its colors are converted with
            // ArgbColorUtils.colorToString and joined by commas with no trailing separator.
            if ((null != points) && points.size() > 0) {
                serializer.startTag("", "studies");
                final StringBuilder sb = new StringBuilder();
                sb.append(ArgbColorUtils.colorToString(points.get(0).intValue()));
                for (int j = 1; j < points.size(); j++) {
                    sb.append("," + ArgbColorUtils.colorToString(points.get(j).intValue()));
                }
                serializer.attribute("", "colors", sb.toString());
                serializer.endTag("", "studies");
            }

            // calendar and analysis are always written, using the color strings returned by the
            // line and shadow styles.
            serializer.startTag("", "calendar");
            serializer.attribute("", "mediumForeColor", skin.getLineStyle().getSelectedColorString());
            serializer.attribute("", "lowForeColor",  skin.getLineStyle().getHoverColorString());
            serializer.attribute("", "highForeColor", skin.getLineStyle().getDefaultColorString());
            serializer.attribute("", "mediumColor", skin.getLineStyle().getBlueColorString());
            serializer.attribute("", "lowColor", skin.getLineStyle().getGreenColorString());
            serializer.attribute("", "highColor", skin.getLineStyle().getRedColorString());
            serializer.endTag("", "calendar");

            serializer.startTag("", "analysis");
            serializer.attribute("", "lastColor", skin.getShadowStyle().getDefaultColorHex());
            serializer.attribute("", "pivotColor",  skin.getShadowStyle().getLineColorHex());
            serializer.attribute("", "resistanceColor", skin.getShadowStyle().getUpColorHex());
            serializer.attribute("", "supportColor", skin.getShadowStyle().getDownColorHex());
            serializer.endTag("", "analysis");

            serializer.endTag("", "skin");
        }

        serializer.endTag("", "skins");
    }

    /**
     * The tutorials element is always written; its two attributes appear only when the provider
     * and its key are both present.
     */
    public final void writeTutorials() throws IOException {
        serializer.startTag("", "tutorials");
        if (null != data.getProvider() && null != data.getProvider().getKey()) {
            serializer.attribute("", "tutorials_url", data.getProvider().getKey());
            serializer.attribute("", "version", data.getProvider().getValue());
        }
        serializer.endTag("", "tutorials");

    }

    /**
     * Creates a new serializer and StringWriter on every call, so no output from an earlier call
     * is carried over.
     */
    public String toXmlString() throws IOException {
        serializer = Xml.newSerializer();
        final StringWriter xml = new StringWriter();

        serializer.setOutput(xml);
        // Declares UTF-8 encoding and standalone="yes" in the XML declaration.
        serializer.startDocument("UTF-8", Boolean.TRUE);

        serializer.startTag("", "config");
        // The root's three version attributes must be written here, before writeApp opens the
        // first child element.
        serializer.attribute("", "version", String.valueOf(data.getMarginLeft()));
        serializer.attribute("", "versionUser", String.valueOf(data.getMarginTop()));
        serializer.attribute("", "versionDemo", String.valueOf(data.getMarginRight()));
        // The order of these calls sets the order of the elements in the output, so moving a call
        // moves its element.
        writeApp();
        writeSkins();
        writeGroups();
        writeTutorials();
        writeChartDb();
        writePurchaseItems();
        writeAdUnits();
        writeHosts();
        writeGdpr();
        // The brokers writer gets the same serializer, so its elements land inside config, after
        // gdpr.
        TradingBrokersXml.writeBrokers(
                serializer,
                data.getListeners()
                );

        serializer.endTag("", "config");

        // endDocument closes any tags still open and flushes the serializer, so the StringWriter
        // holds the complete document before it is read.
        serializer.endDocument();
        return xml.toString();
    }
}
