/*
 * Builds an android.sax listener tree that maps a `config` XML document onto a ChartConfig2 with
 * its skins, broker groups, packages, purchase features, ad-unit ids, hosts and trading providers.
 * createRootElement attaches each parseX method's listeners to an element path. Those listeners
 * fire only while Xml.parse walks the stream inside parse, and they fire in document order, not in
 * the order they were registered. Start listeners for parent elements create the current config,
 * skin, group and feature and keep them in fields, and listeners on nested elements write into
 * whatever object those fields hold at that moment. After the stream ends, decodeProviders runs a
 * second parser over each provider's Base64 payload.
 */
package unnamed;

import android.graphics.Color;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Base64;
import android.util.Xml;

import com.veldefen.core.trading.TradingProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigParser3 {

        /**
         * Replaced with a new ChartConfig2 each time the config start tag fires. Every other
         * listener dereferences it, so nothing can be stored before the root starts. After parsing
         * it holds the result that parse returns, and it is replaced again if this instance parses
         * another stream.
         */
        public ChartConfig2 config;

        /**
         * The skin currently being filled. It is set when a skin element starts and added to the
         * store at that same moment, so the nested lines, tabBar, gradient and other listeners
         * mutate the instance that is already stored.
         */
        public ChartStyle skin;

        /**
         * Current purchase feature, created on each feature start; item elements inside it append
         * to it. parseFeature has a local named feature, so its listener must reach this field
         * through ConfigParser3.this.
         */
        public ItemGroup2 feature;

        /**
         * Current broker account, created for each group element and registered in the cache
         * before its attributes are applied. Package elements nested in that group add their
         * instruments to it.
         */
        public BrokerAccount group;

        public final Startable context;

        /**
         * Only stores the activity. No parsing state exists until createRootElement or parse runs,
         * so config, skin, feature and group are all null until the matching start tags fire.
         */
        public ConfigParser3(Startable activity) {
            this.context = activity;
        }

        /**
         * Works in the opposite direction to parse: ConfigXmlWriter turns an already built config
         * back into XML text. It is static and uses none of this parser's fields.
         */
        public static String serialize(ChartConfig2 cfg) throws IOException {
            return new ConfigXmlWriter(cfg).toXmlString();
        }
        /**
         * Registers the gradColor child of one gradient element. The tag argument, not the
         * element, selects which of the skin's two gradient lists gets each colour. The caller
         * must therefore pass the tag that matches the element returned by parseUpGradient or
         * parseDownGradient. Each gradColor start appends one colour, so list order follows
         * document order. A gradColor without a color attribute adds nothing, and a tag other than
         * the two checked names makes the listener do nothing.
         */
        public final Element parseGradient(Element element, final String tag){
            Element element2 = element.getChild("gradColor");
            element2.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    String color = attributes.getValue("color");
                    if (color != null) {
                        if ("upGradient".equals(tag)){
                            skin.getGradientDown().add(ArgbColorUtils.parseColor(color));
                        } else if ("downGradient".equals(tag)){
                            skin.getGradientUp().add(ArgbColorUtils.parseColor(color));
                        }
                    }
                }
            });
            return element2;
        }

        /**
         * Copies the gdpr attributes onto the config's theme. Only showPhoneTextField is guarded;
         * Boolean.parseBoolean gives true only for a case-insensitive "true". The four text
         * attributes are written even when absent, so a missing one sets the matching theme value
         * to null instead of keeping an earlier value.
         */
        public final void parseGdpr(RootElement root){
            Element element = root.getChild("gdpr");

            element.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    String showPhone = attributes.getValue("showPhoneTextField");
                    if (showPhone != null){
                        config.getTheme().setEnabled(Boolean.parseBoolean(showPhone));
                    }
                    String privacyPolicyUrl = attributes.getValue("privacyPolicyUrl");
                    config.getTheme().setTitle(privacyPolicyUrl);

                    String dpoInfo = attributes.getValue("dpoInfo");
                    config.getTheme().setSubtitle(dpoInfo);

                    String controllerInfo = attributes.getValue("controllerInfo");
                    config.getTheme().setHint(controllerInfo);

                    String processorInfo = attributes.getValue("processorInfo");
                    config.getTheme().setTooltip(processorInfo);
                }
            });
        }

        /**
         * Handles each group element nested in groups. Every group start creates a new
         * BrokerAccount, replaces the group field and adds the account to the cache before reading
         * its attributes. Many absent attributes fall back to values that parseGroups stored on
         * the cache from the enclosing groups element. That always works because group is
         * reachable only as a child of groups, so the groups start has already fired.
         */
        public final Element parseGroup(Element root){
            Element element = root.getChild("group");
            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String name = attrs.getValue("name");
                    group = new BrokerAccount(name);
                    config.getCache().addAccount(group);
                    // With no config_url of its own, the account takes the value that parseGroups
                    // saved through setEmail, which is the groups element's config_url.
                    String configUrl = attrs.getValue("config_url");
                    if (configUrl != null) {
                        group.setConfigUrl(configUrl);
                    } else {
                        group.setConfigUrl(config.getCache().getEmail());
                    }
                    // Integer.parseInt throws NumberFormatException on text that is not numeric.
                    // The exception leaves the SAX callback and ends the whole parse, and the same
                    // holds for every integer attribute below.
                    String pushProto = attrs.getValue("device_push_notification_protocol");
                    if (pushProto != null){
                        group.setDevicePushNotificationProtocol(Integer.parseInt(pushProto));
                    }
                    // Falls back to the groups element's external_login_url, which parseGroups
                    // stored through setShortName.
                    String externalLoginUrl = attrs.getValue("external_login_url");
                    if (externalLoginUrl != null) {
                        group.setExternalLoginUrl(externalLoginUrl);
                    } else {
                        group.setExternalLoginUrl(config.getCache().getShortName());
                    }
                    String serverUrl = attrs.getValue("server_url");
                    if (serverUrl != null) {
                        group.setServerUrl(serverUrl);
                    }
                    String useGroup = attrs.getValue("use_group");
                    if (useGroup != null){
                        group.setUseGroup(Boolean.parseBoolean(useGroup));
                    }
                    // A missing showAds inherits the groups-level showAds, which parseGroups kept
                    // as the cache priority. If groups lacked it too, the account gets whatever
                    // value the cache already held.
                    String showAds = attrs.getValue("showAds");
                    if (showAds == null) {
                        group.setShowAds(config.getCache().getPriority());
                    } else {
                        group.setShowAds(Integer.parseInt(showAds));
                    }
                    // A missing disable_stats copies the groups-level value, which is stored as
                    // supported assets. When the attribute is present and equal to that value, no
                    // setter runs and the account keeps the value its constructor gave it. Only a
                    // differing value is written.
                    String disableStats = attrs.getValue("disable_stats");
                    if (disableStats == null) {
                        group.setDisableStats(config.getCache().getSupportedAssets());
                    } else if (!disableStats.equals(config.getCache().getSupportedAssets())) {
                        group.setDisableStats(disableStats);
                    }
                    // A missing bannerScreens inherits the groups-level value, which parseGroups
                    // stored as supported countries.
                    String showScreens = attrs.getValue("bannerScreens");
                    if (showScreens == null) {
                        group.setBannerScreens(config.getCache().getSupportedCountries());
                    } else {
                        group.setBannerScreens(showScreens);
                    }
                    // Both inter-time values fall back to numbers that parseGroups stored:
                    // interTimeDisplay to the cache rank, and interTimeReload, below, to its max
                    // leverage. For example, groups interTimeDisplay="30" with a group that lacks
                    // the attribute gives the account 30.
                    String displayTime = attrs.getValue("interTimeDisplay");
                    if (displayTime == null) {
                            group.setInterTimeDisplay(config.getCache().getRank());
                    } else {
                        group.setInterTimeDisplay(Integer.parseInt(displayTime));
                    }
                    String reloadTime = attrs.getValue("interTimeReload");
                    if (reloadTime == null) {
                        group.setInterTimeReload(config.getCache().getMaxLeverage());
                    } else {
                        group.setInterTimeReload(Integer.parseInt(reloadTime));
                    }
                    // A missing allowIAP inherits the groups-level flag, which parseGroups stored
                    // through setDemoAccount.
                    String allowIAP = attrs.getValue("allowIAP");
                    if (allowIAP == null) {
                            group.setAllowIap(config.getCache().isDemoAccount());
                    } else {
                        group.setAllowIap(Boolean.parseBoolean(allowIAP));
                    }
                    // The last three attributes are set only when present and do not inherit
                    // anything. This applies even to alertSessionGroup, which parseGroups also
                    // reads and stores as the cache display name.
                    String alertSessionGroup = attrs.getValue("alertSessionGroup");
                    if (alertSessionGroup != null){
                        group.setAlertSessionGroup(alertSessionGroup);
                    }
                    String splashScreenAnnoucement = attrs.getValue("splashScreenAnnoucement");
                    if (splashScreenAnnoucement != null){
                        group.setSplashScreenAnnouncement(new Boolean(Boolean.parseBoolean(splashScreenAnnoucement)));
                    }
                    String showNewsHeadline = attrs.getValue("showNewsHeadline");
                    if (showNewsHeadline != null){
                        group.setShowNewsHeadline(Boolean.parseBoolean(showNewsHeadline));
                    }
                }
            });
            return element;
        }

        /**
         * Stores the groups element's attributes on the config cache, where parseGroup later reads
         * several of them as defaults for each nested group. The returned element is the parent
         * that createRootElement passes to parseGroup. The first block of setters runs whether or
         * not an attribute exists, so missing ones store null.
         */
        public final Element parseGroups(RootElement root) {
            Element element = root.getChild("groups");

            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    // Attribute names and cache setters do not line up: config_url becomes the
                    // email, external_login_url the short name, showAds the priority, and so on.
                    // parseGroup relies on exactly these pairings when it falls back.
                    config.getCache().setHost(attrs.getValue("config_demo_url"));
                    config.getCache().setEmail(attrs.getValue("config_url"));
                    config.getCache().setSiteUrl(attrs.getValue("server_url"));
                    // Boolean.valueOf returns false for a null string, so a missing use_group
                    // stores false rather than failing.
                    config.getCache().setEnabled(Boolean.valueOf(attrs.getValue("use_group")));
                    config.getCache().setIconUrl(attrs.getValue("name"));
                    config.getCache().setCode(attrs.getValue("registration_group"));
                    config.getCache().setTradingUrl(attrs.getValue("login_url"));
                    config.getCache().setLicenseUrl(attrs.getValue("license_url"));
                    config.getCache().setLicenseKey(attrs.getValue("license_key"));
                    // From here on, each attribute is written only when present. Otherwise the
                    // cache keeps its current value, and several of these become per-group
                    // fallbacks.
                    String pushProto = attrs.getValue("device_push_notification_protocol");
                    if (pushProto != null) {
                        config.getCache().setStatusCode(Integer.parseInt(pushProto));
                    }
                    // parseBoolean of a missing stats attribute is false, so absent and "false"
                    // behave the same.
                    config.getCache().setFavorite(Boolean.parseBoolean(attrs.getValue("stats")));
                    config.getCache().setAppId(attrs.getValue("appID"));
                    config.getCache().setShortName(attrs.getValue("external_login_url"));
                    String alertSession = attrs.getValue("alertSessionGroup");
                    if (alertSession != null) {
                        config.getCache().setDisplayName(alertSession);
                    }
                    String qup = attrs.getValue("qup");
                    if (qup != null) {
                        config.getCache().setSortOrder(Integer.parseInt(qup));
                    }
                    String showAds = attrs.getValue("showAds");
                    if (showAds != null) {
                        config.getCache().setPriority(Integer.parseInt(showAds));
                    }
                    String allowIAP = attrs.getValue("allowIAP");
                    if (allowIAP != null) {
                        config.getCache().setDemoAccount(Boolean.parseBoolean(allowIAP));
                    }
                    String interTimeDisplay = attrs.getValue("interTimeDisplay");
                    if (interTimeDisplay != null) {
                        config.getCache().setRank(Integer.parseInt(interTimeDisplay));
                    }
                    String interTimeReload = attrs.getValue("interTimeReload");
                    if (interTimeReload != null) {
                        config.getCache().setMaxLeverage(Integer.parseInt(interTimeReload));
                    }
                    String disableStats = attrs.getValue("disable_stats");
                    if (disableStats != null) {
                        config.getCache().setSupportedAssets(disableStats);
                    }
                    String bannerScreens = attrs.getValue("bannerScreens");
                    if (bannerScreens != null) {
                        config.getCache().setSupportedCountries(bannerScreens);
                    }
                    String disclaimerType = attrs.getValue("disclaimer_type");
                    if (disclaimerType != null) {
                        config.getCache().setRegions(disclaimerType);
                    }
                }
            });
            return element;
        }

        /**
         * Header colours are bare hex digits; '#' is prepended because Color.parseColor expects
         * "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException otherwise. For example,
         * "FF0000" becomes opaque red 0xFFFF0000.
         */
        public final Element parseHeaderSkin(Element root) {
            Element element = root.getChild("headerskin");
            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String foreColor = attrs.getValue("foreColor");
                    if (foreColor != null) {
                        skin.getAxisStyle().setRadius(Color.parseColor("#" + foreColor));
                    }
                    String backColor = attrs.getValue("backColor");
                    if (backColor != null) {
                        skin.getAxisStyle().setOffset(Color.parseColor("#" + backColor));
                    }
                    String fontColor = attrs.getValue("fontColor");
                    if (fontColor != null) {
                        skin.getAxisStyle().setColor(Color.parseColor("#" + fontColor));
                    }
                }
            });
            return element;
        }

        /**
         * Collects the text of each host element under hosts into the config's filter list, in
         * document order. The start callback is empty because only the body matters, and
         * TextElementListener delivers that body at the end tag.
         */
        public final Element parseHosts(RootElement root) {
            Element element = root.getChild("hosts");
            Element host = element.getChild("host");
            host.setTextElementListener(new TextElementListener() {
                @Override
                public void start(Attributes attributes) {
                }

                public void end(String body) {
                    config.getFilter().addItem(body);
                }
            });
            return element;
        }

        /**
         * Applies the row and separator colours of the lines element to the current skin's size
         * config, each only when present. These values go through ArgbColorUtils.parseColor rather
         * than Color.parseColor, so no '#' is prepended here.
         */
        public final Element parseLines(Element root){
            Element element = root.getChild("lines");
            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String oddBackColor = attrs.getValue("oddBackColor");
                    if (oddBackColor != null) {
                        skin.getSizeConfig().setOddBackColor(ArgbColorUtils.parseColor(oddBackColor));
                    }

                    String evenBackColor = attrs.getValue("evenBackColor");
                    if (evenBackColor != null) {
                        skin.getSizeConfig().setEvenBackColor(ArgbColorUtils.parseColor(evenBackColor));
                    }

                    String normalFontColor = attrs.getValue("normalFontColor");
                    if (normalFontColor != null) {
                        skin.getSizeConfig().setNormalFontColor(ArgbColorUtils.parseColor(normalFontColor));
                    }

                    String timeFontColor = attrs.getValue("timeFontColor");
                    if (timeFontColor != null) {
                        skin.getSizeConfig().setTimeFontColor(ArgbColorUtils.parseColor(timeFontColor));
                    }

                    String separator = attrs.getValue("separator");
                    if (separator != null) {
                        skin.getSizeConfig().setSeparatorColor(ArgbColorUtils.parseColor(separator));
                    }

                    String newsSeparator = attrs.getValue("newsSeparator");
                    if (newsSeparator != null) {
                        skin.getSizeConfig().setNewsSeparatorColor(ArgbColorUtils.parseColor(newsSeparator));
                    }

                    String quoteColor = attrs.getValue("quoteColor");
                    if (quoteColor != null) {
                        skin.getSizeConfig().setQuoteColor(ArgbColorUtils.parseColor(quoteColor));
                    }
                }
            });
            return element;
        }

        /**
         * Fills the current skin's marker style from the news attributes. The four padding values
         * are parsed as integers when present. imageAlign is always written, so a news element
         * without it sets the alignment to null.
         */
        public final Element parseNews(Element root) {
            Element element = root.getChild("news");

            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    PaddingStyle style = skin.getMarkerStyle();
                    String topPadding = attrs.getValue("topPadding");
                    if (topPadding != null) {
                        style.setPaddingTop(Integer.parseInt(topPadding));
                    }
                    String bottomPadding = attrs.getValue("bottomPadding");
                    if (bottomPadding != null) {
                        style.setPaddingRight(Integer.parseInt(bottomPadding));
                    }
                    String leftPadding = attrs.getValue("leftPadding");
                    if (leftPadding != null) {
                        style.setPaddingBottom(Integer.parseInt(leftPadding));
                    }
                    String rightPadding = attrs.getValue("rightPadding");
                    if (rightPadding != null) {
                        style.setPaddingLeft(Integer.parseInt(rightPadding));
                    }
                    String imageAlign = attrs.getValue("imageAlign");
                    style.setAlignment(imageAlign);
                }
            });
            return element;
        }

        /**
         * Registers package elements inside a group, together with their config_url and chartdb
         * children. A one-element array holds the package being built because anonymous listeners
         * can capture only final locals. The package start replaces the entry and adds it to the
         * current group before any child fires, so children always write into their own enclosing
         * package.
         */
        public final void parsePackages(Element root){
            Element element = root.getChild("package");
            // holds the package currently being parsed so child elements can fill it
            final InstrumentEntry2 rules[] = new InstrumentEntry2[1];
            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    // A new entry for every package start. It joins the group immediately, so a
                    // package without children is still recorded.
                    rules[0] = new InstrumentEntry2();
                    rules[0].setFeatureType((attrs.getValue("featureType")));
                    group.addInstrument(rules[0]);
                }
            });

            Element configUrl = element.getChild("config_url");
            configUrl.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // All three values are stored as raw strings, null when absent. Unlike
                    // parseGroup, the push protocol is not parsed as an integer here.
                    rules[0].setUrl(attributes.getValue("url"));
                    rules[0].setPushProtocol(attributes.getValue("device_push_notification_protocol"));
                    rules[0].setVersion(attributes.getValue("version"));
                }
            });
            // This chartdb is the one nested in a package, separate from the root-level chartdb
            // that parseChartDb handles. android.sax matches elements by path, so neither listener
            // sees the other's elements.
            Element chartDb = element.getChild("chartdb");
            chartDb.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    StringPair entry = new StringPair();
                    entry.setFirst(attributes.getValue("url"));
                    entry.setSecond(attributes.getValue("version"));
                    rules[0].setChartDb(entry);
                }
            });
        }

        /**
         * Each item inside a feature becomes an (id, expireIn) string pair appended to the feature
         * whose start fired most recently. Both values stay text and are null when absent.
         */
        public final void parseItems(Element root){
            Element items = root.getChild("item");
            items.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    StringPair5 item = new StringPair5();
                    item.setFirst(attributes.getValue("id"));
                    item.setSecond(attributes.getValue("expireIn"));
                    feature.addItem(item);
                }
            });
        }

        /**
         * Each purchase_items start hands the config a new layout node holding daysToAnnounce and
         * server as text. parseCategory and parseFeature attach their entries through
         * config.getLayout(), so they rely on this start having fired first, which the nesting
         * guarantees.
         */
        public final Element parsePurchaseItems(RootElement root){
            Element element = root.getChild("purchase_items");

            element.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    TreeNode2 item = new TreeNode2();
                    item.setTitle(attributes.getValue("daysToAnnounce"));
                    item.setSubtitle(attributes.getValue("server"));
                    config.setLayout(item);
                }
            });
            return element;
        }

        /**
         * Builds a new QuoteSnapshot for each ribbon and sets it as the skin's series style.
         * Colours get a '#' prefix for Color.parseColor. The font attributes use the form
         * name|size: "sans|14.5" splits into ["sans", "14.5"] and gives a FontSpec named sans with
         * value 14.5f. The text must contain '|'; with no '|' the split has one element and
         * reading splits[1] throws ArrayIndexOutOfBoundsException.
         */
        public final Element parseRibbon(Element root){
            Element element = root.getChild("ribbon");

            element.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String normalFontColor = attrs.getValue("normalFontColor");
                    QuoteSnapshot item = new QuoteSnapshot();
                    if (normalFontColor != null) {
                        item.setLastPrice(Color.parseColor("#" + normalFontColor));
                    }
                    String smallFontColor = attrs.getValue("smallFontColor");
                    if (smallFontColor != null) {
                        item.setAskPrice(Color.parseColor("#" + smallFontColor));
                    }
                    String bannerHeight = attrs.getValue("bannerHeight");
                    if (bannerHeight != null) {
                        item.setVolume(Integer.parseInt(bannerHeight));
                    }
                    String bannerPosition = attrs.getValue("bannerPosition");
                    if (bannerPosition != null) {
                        item.setSymbol(bannerPosition);
                    }
                    String fontNormal = attrs.getValue("fontNormal");
                    if (fontNormal != null) {
                        // split takes a regular expression, so the pipe must be escaped. An
                        // unescaped "|" is an empty alternation and would split between every
                        // character.
                        String[] splits = fontNormal.split("\\|");
                        FontSpec font = new FontSpec(splits[0]);
                        String fontSize = splits[1];
                        if (fontSize != null)
                            font.setValue(Float.parseFloat(fontSize));
                        item.setBidInfo(font);
                    }
                    String fontSmall = attrs.getValue("fontSmall");
                    if (fontSmall != null) {
                        String[] splits = fontSmall.split("\\|");
                        FontSpec font = new FontSpec(splits[0]);
                        String fontSize = splits[1];
                        if (fontSize != null)
                            font.setValue(Float.parseFloat(fontSize));
                        item.setAskInfo(font);
                    }

                    // bannerColor is applied after the fonts, but order within this callback does
                    // not matter because each attribute writes a different field.
                    String bannerColor = attrs.getValue("bannerColor");
                    if (bannerColor != null) {
                        item.setBidPrice(Color.parseColor("#" + bannerColor));
                    }
                    skin.setSeriesStyle(item);
                }
            });
            return element;
        }

        /**
         * Builds the whole listener tree and returns its root without parsing anything. Each
         * parseX call attaches listeners to a path, and several return their element so that
         * deeper paths can hang beneath it, such as skins/skin/upGradient/gradColor,
         * groups/group/package and purchase_items/feature/item. A second call builds an
         * independent tree, but every tree writes to the same fields of this instance.
         */
        public final RootElement createRootElement() {
            RootElement root = new RootElement("config");

            root.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    // A fresh config per config start, so each parse begins from the defaults of a
                    // new ChartConfig2. The default version is read from it before being
                    // overwritten.
                    config = new ChartConfig2();

                    float baseVersion = config.getMarginLeft();
                    String version = attrs.getValue("version");
                    String versionUser = attrs.getValue("versionUser");
                    String versionDemo = attrs.getValue("versionDemo");
                    // Float.parseFloat throws NullPointerException for a missing attribute and
                    // NumberFormatException for text that is not numeric. All three version
                    // attributes are therefore required, and a bad one aborts the parse.
                    float contentVersion = Float.parseFloat(version);
                    float userVersion = Float.parseFloat(versionUser);
                    float demoVersion = Float.parseFloat(versionDemo);
                    // A document whose version parses to the same float as getMarginLeft() on a
                    // newly built ChartConfig2 is rejected. The IllegalArgumentException leaves
                    // Xml.parse, so parse throws instead of returning a config.
                    if (contentVersion == baseVersion) {
                        throw new IllegalArgumentException("The version " + contentVersion + " from the configuration file matches the default version.");
                    }
                    // The three versions are kept in the margin fields: version in left,
                    // versionUser in top, versionDemo in right.
                    config.setMarginLeft(contentVersion);
                    config.setMarginTop(userVersion);
                    config.setMarginRight(demoVersion);
                }
            });
            // The order of these registration calls does not affect parsing; only the parent and
            // child structure they build matters, because elements are dispatched as the document
            // reaches them.
            parseApp(root);

            Element skins = parseSkins(root);
            Element skinElement = parseSkin(skins);

            // Each gradient element first creates its named list on the skin. parseGradient then
            // registers gradColor beneath it, and the tag string tells that listener which list to
            // fill.
            Element upGradientElement = parseUpGradient(skinElement);
            parseGradient(upGradientElement, "upGradient");
            Element downGradientElement = parseDownGradient(skinElement);
            parseGradient(downGradientElement, "downGradient");
            parseHeaderSkin(skinElement);
            parseLines(skinElement);
            parseAlerts(skinElement);
            parseChart(skinElement);
            parseActionBar(skinElement);
            parseButton(skinElement);
            parseTabBar(skinElement);
            parseTrading(skinElement);
            parseStudies(skinElement);
            parseCalendar(skinElement);
            parseAnalysis(skinElement);
            parseNews(skinElement);
            parseRibbon(skinElement);
            parseWidget(skinElement);
            parseHosts(root);

            // groups must be registered before group because group is its child, and the returned
            // group element is in turn the parent for package.
            Element group = parseGroup(parseGroups(root));
            parsePackages(group);
            parseTutorials(root);
            // The root-level chartdb is the parent of chartSkin, so skin infos are collected only
            // inside it.
            Element chartDbElement = parseChartDb(root);
            parseChartSkin(chartDbElement);
            // purchase_items is the parent for both category and feature, and feature is the
            // parent for item. Categories, features and their items are therefore tied to the
            // layout node the purchase_items start created.
            Element purchaseRoot = parsePurchaseItems(root);
            parseCategory(purchaseRoot);
            Element feature = parseFeature(purchaseRoot);
            parseItems(feature);

            parseAdUnits(root);
            parseGdpr(root);

            final String default_version = "0.0";
            // A separate parser registers the provider elements under this root. Each provider it
            // produces is passed, through this override, to config.addProvider. The listener reads
            // config when a provider arrives, so it uses the config of the parse that is running.
            new TradingBrokerParser("default", default_version) {
                @Override
                public void addProvider(TradingProvider provider) {
                    config.addProvider(provider);
                }
            }.bindBrokerElement(root);

            return root;
        }

        /**
         * Each skin element creates a new ChartStyle, makes it the current skin and adds it to the
         * store immediately, so every nested element parsed afterwards mutates the stored
         * instance. Colour attributes are optional, use lowercase names and go through
         * ArgbColorUtils.parseColor. displayname goes to the skin's symbol.
         */
        public final Element parseSkin(Element root){
            Element element = root.getChild("skin");
            element.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    skin = new ChartStyle();
                    config.getStore().addItem(skin);
                    String name = attrs.getValue("name");
                    if (name != null) {
                        skin.setName(name);
                    }
                    String backgroundColor = attrs.getValue("backgroundcolor");
                    if (backgroundColor != null) {
                        skin.setDecimals(ArgbColorUtils.parseColor(backgroundColor));
                    }
                    String foregroundColor = attrs.getValue("foregroundcolor");
                    if (foregroundColor != null) {
                        skin.setScale(ArgbColorUtils.parseColor(foregroundColor));
                    }
                    String upColor = attrs.getValue("up");
                    if (upColor != null) {
                        skin.setUpColor(ArgbColorUtils.parseColor(upColor));
                    }
                    String downColor = attrs.getValue("down");
                    if (downColor != null) {
                        skin.setUpColorAlt(ArgbColorUtils.parseColor(downColor));
                    }
                    String containerColor = attrs.getValue("containercolor");
                    if (containerColor != null) {
                        skin.setLineWidth(ArgbColorUtils.parseColor(containerColor));
                    }
                    String shadowColor = attrs.getValue("shadowcolor");
                    if (shadowColor != null) {
                        skin.setPrimaryColor(ArgbColorUtils.parseColor(shadowColor));
                    }
                    String viewColor = attrs.getValue("viewpagercolor");
                    if (viewColor != null) {
                        skin.setFillColor(ArgbColorUtils.parseColor(viewColor));
                    }
                    String buttonColor = attrs.getValue("buttoncolor");
                    if (buttonColor != null) {
                        skin.setBorderWidth(ArgbColorUtils.parseColor(buttonColor));
                    }
                    String crosstxtColor = attrs.getValue("crosshairtextcolor");
                    if (crosstxtColor != null) {
                        skin.setLabelColor(ArgbColorUtils.parseColor(crosstxtColor));
                    }
                    String crossBgColor = attrs.getValue("crosshairbgcolor");
                    if (crossBgColor != null) {
                        skin.setBorderColor(ArgbColorUtils.parseColor(crossBgColor));
                    }
                    String switchthumbchecked = attrs.getValue("switchthumbchecked");
                    if (switchthumbchecked != null) {
                        skin.setGridColor(ArgbColorUtils.parseColor(switchthumbchecked));
                    }
                    String switchthumbunchecked = attrs.getValue("switchthumbunchecked");
                    if (switchthumbunchecked != null) {
                        skin.setVolumeColor(ArgbColorUtils.parseColor(switchthumbunchecked));
                    }
                    String switchTrack = attrs.getValue("switchtrack");
                    if (switchTrack != null) {
                        skin.setVolumeLabelColor(ArgbColorUtils.parseColor(switchTrack));
                    }
                    String viewPagerSelected = attrs.getValue("viewpagerselectedcolor");
                    if (viewPagerSelected != null) {
                        skin.setFillMode(ArgbColorUtils.parseColor(viewPagerSelected));
                    }

                    String displayname = attrs.getValue("displayname");
                    if (displayname != null) {
                        skin.setSymbol(displayname);
                    }
                }
            });
            // Runs at the skin's end tag, after every nested element including tabBar and
            // actionBar has fired, so the check sees the final grid colour. A zero primary colour,
            // whether never set or parsed as zero, triggers the copy from the action bar's
            // indicator style. The mapping is: near black to primary, gray to secondary, black to
            // quinary, dark text to quaternary, light text to tertiary. The fallback colour is not
            // copied.
            element.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // without tab bar colours the skin falls back to its action bar colours
                    int gridColor = skin.getGridStyle().getPrimaryColor();
                    if (gridColor == 0) {
                        ColorScheme colorScheme = skin.getIndicatorStyle();
                        skin.getGridStyle().setPrimaryColor(colorScheme.getNearBlack());
                        skin.getGridStyle().setSecondaryColor(colorScheme.getGray());
                        skin.getGridStyle().setQuinaryColor(colorScheme.getBlack());
                        skin.getGridStyle().setQuaternaryColor(colorScheme.getDarkText());
                        skin.getGridStyle().setTertiaryColor(colorScheme.getLightText());
                    }
                }
            });
            return element;
        }

        /**
         * The default attribute names the store itself, presumably which skin to select; missing
         * means the store's name is left unchanged.
         */
        public final Element parseSkins(RootElement root){
            Element skins = root.getChild("skins");
            skins.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attrs) {
                    String name = attrs.getValue("default");
                    if (name != null) {
                        config.getStore().setName(name);
                    }
                }
            });
            return skins;
        }
        /**
         * colors is required: without it, colorString is null and split throws
         * NullPointerException. The comma-separated entries become the skin's point colours in the
         * same order, so three entries give a three-element list. No trimming is done, so spaces
         * next to commas stay part of each entry passed to ArgbColorUtils.
         */
        public final Element parseStudies(Element root){
            Element studies = root.getChild("studies");
            studies.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String colorString = attrs.getValue("colors");
                    String[] colors = colorString.split(",");
                    ArrayList<Integer> pointColors = new ArrayList<Integer>();
                    for (int i = 0; i < colors.length; i++) {
                        pointColors.add(ArgbColorUtils.parseColor(colors[i]));
                    }
                    skin.setPoints(pointColors);
                }
            });
            return studies;
        }

        /**
         * Sets the six grid colours from the tabBar element with '#' prepended. Only the presence
         * of tabBarColor decides whether the skin's end listener later overwrites five of them
         * with action bar colours, because that listener tests the primary colour alone.
         */
        public final Element parseTabBar(Element root){
            Element tabBar = root.getChild("tabBar");

            tabBar.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String backColor = attrs.getValue("tabBarColor");
                    if (backColor != null) {
                        skin.getGridStyle().setPrimaryColor(Color.parseColor("#" + backColor));
                    }
                    String foreColor = attrs.getValue("tabBarFontColor");
                    if (foreColor != null) {
                        skin.getGridStyle().setSecondaryColor(Color.parseColor("#" + foreColor));
                    }
                    String tabIconColor = attrs.getValue("tabIconColor");
                    if (tabIconColor != null) {
                        skin.getGridStyle().setTertiaryColor(Color.parseColor("#" + tabIconColor));
                    }
                    String tabSecondaryColor = attrs.getValue("tabIconSecondaryColor");
                    if (tabSecondaryColor != null) {
                        skin.getGridStyle().setQuaternaryColor(Color.parseColor("#" + tabSecondaryColor));
                    }
                    String separatorColor = attrs.getValue("tabSeparatorColor");
                    if (separatorColor != null) {
                        skin.getGridStyle().setQuinaryColor(Color.parseColor("#" + separatorColor));
                    }
                    String tabStateColor = attrs.getValue("tabStateColor");
                    if (tabStateColor != null) {
                        skin.getGridStyle().setFallbackColor(Color.parseColor("#" + tabStateColor));
                    }
                }
            });
            return tabBar;
        }

    /**
     * Reads only the lowercase normalfontcolor spelling, unlike the camel-case names in sibling
     * elements. The value is a bare hex string given a '#' prefix for Color.parseColor.
     */
    public final Element parseTrading(Element root) {
        Element trading = root.getChild("trading");
        if (trading != null) {
            trading.setStartElementListener(new StartElementListener() {
                public void start(Attributes attrs) {
                    String normalFontColor = attrs.getValue("normalfontcolor");
                    // an all-zero colour value is skipped
                    if (normalFontColor != null && !"00000000".equals(normalFontColor)) {
                        skin.getShapeStyle().setColor(Color.parseColor("#" + normalFontColor));
                    }
                }
            });
        }
        return trading;
    }

    /**
     * The adUnits start listener does nothing. Each named child is registered through parseAdUnit,
     * which routes its id to a different settings field, and adaptiveListBanners gets its own
     * nested handling. The registration order here does not decide which listener fires first.
     */
    public final void parseAdUnits(RootElement root){
        Element adUnits = root.getChild("adUnits");
        adUnits.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
            }
        });
        parseAdUnit(adUnits, "startTrading");
        parseAdUnit(adUnits, "banner");
        parseAdUnit(adUnits, "innerArticleBanner");
        parseAdUnit(adUnits, "interstitial");
        parseAdaptiveListBanners(adUnits);
        parseAdUnit(adUnits, "mediumBanner");
        parseAdUnit(adUnits, "startTradingNew");
    }

    /**
     * The attributes of adaptiveListBanners are passed to ignoreAttributes, which does nothing.
     * Only its adaptiveBanner children contribute data, one id each.
     */
    public final void parseAdaptiveListBanners(Element root) {
        final Element element = root.getChild("adaptiveListBanners");
        element.setStartElementListener(attrs -> {
            ignoreAttributes(attrs);
        });
        parseAdaptiveBanner(element);
    }


    /**
     * Registers one child of adUnits; at parse time, the captured tag decides which settings field
     * receives the id. The routing is startTrading to label, banner to description, mediumBanner
     * to raw values, interstitial to tag and innerArticleBanner to unit. startTradingNew builds a
     * TextPair of templateId and id for the settings layout. A tag matching none of these still
     * registers a child, whose listener reads id and discards it.
     */
    public final void parseAdUnit(Element root, final String tag){
        root.getChild(tag).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String id = attrs.getValue("id");
                if ("startTrading".equals(tag)){
                    config.getSettings().setLabel(id);
                } else if ("startTradingNew".equals(tag)){
                    TextPair item = new TextPair();
                    String templateId = attrs.getValue("templateId");
                    item.setText1(templateId);
                    item.setText2(id);
                    config.getSettings().setLayout(item);
                } else if ("banner".equals(tag)){
                    config.getSettings().setDescription(id);
                } else if ("mediumBanner".equals(tag)){
                    config.getSettings().setRawValues(id);
                } else if ("interstitial".equals(tag)){
                    config.getSettings().setTag(id);
                } else if ("innerArticleBanner".equals(tag)){
                    config.getSettings().setUnit(id);
                }

            }
        });
    }

    /**
     * Each adaptiveBanner start hands its attributes to onAdaptiveBanner, so several banners
     * accumulate ids in document order.
     */
    public final void parseAdaptiveBanner(Element root) {
        final Element element = root.getChild("adaptiveBanner");
        element.setStartElementListener(attrs -> {
            onAdaptiveBanner(attrs);
        });
    }

    /**
     * The unread colour is passed to ArgbColorUtils.parseColor without a presence check, unlike
     * sibling parsers, and the result is stored as the skin's level count.
     */
    public final Element parseAlerts(Element root){
        Element alerts = root.getChild("alerts");
        alerts.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String foreColor = attrs.getValue("unreadcolor");
                skin.setLevelCount(ArgbColorUtils.parseColor(foreColor));
            }
        });
        return alerts;
    }

    /**
     * Maps the four analysis colours (last, pivot, resistance, support) onto the skin's shadow
     * style, each only when present.
     */
    public final Element parseAnalysis(Element root){
        Element element = root.getChild("analysis");
        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                    String lastColor = attrs.getValue("lastColor");
                    if (lastColor != null)
                        skin.getShadowStyle().setDefaultColor(ArgbColorUtils.parseColor(lastColor));
                    String pivotColor = attrs.getValue("pivotColor");
                    if (pivotColor != null)
                        skin.getShadowStyle().setLineColor(ArgbColorUtils.parseColor(pivotColor));
                    String resistanceColor = attrs.getValue("resistanceColor");
                    if (resistanceColor != null)
                        skin.getShadowStyle().setUpColor(ArgbColorUtils.parseColor(resistanceColor));
                    String supportColor = attrs.getValue("supportColor");
                    if (supportColor != null)
                        skin.getShadowStyle().setDownColor(ArgbColorUtils.parseColor(supportColor));
                }
        });
        return element;
    }

    /**
     * versioncode is parsed as an integer into the config's request count and forceUpdate as a
     * boolean into its enabled flag. Both are optional, and a non-numeric versioncode aborts the
     * parse.
     */
    public final Element parseApp(RootElement root) {
        Element app = root.getChild("app");

        app.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String versionCode = attrs.getValue("versioncode");
                if (versionCode != null)
                    config.setRequestCount(Integer.parseInt(versionCode));
                String forceUpdate = attrs.getValue("forceUpdate");
                if (forceUpdate != null)
                    config.setEnabled(Boolean.parseBoolean(forceUpdate));
            }
        });
        return app;
    }

    /**
     * Only roundButtonColor is read, and it is stored as the index of the skin's text style when
     * present.
     */
    public final Element parseButton(Element root){
        Element button = root.getChild("button");

        button.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String roundButtonColor = attrs.getValue("roundButtonColor");
                if (roundButtonColor != null) {
                    skin.getTextStyle().setIndex(ArgbColorUtils.parseColor(roundButtonColor));
                }
            }
        });
        return button;
    }

    /**
     * The calendar's three foreground colours and three background colours go to the skin's line
     * style, each only when present; for example, highColor is stored as the red colour and
     * lowColor as the green one.
     */
    public final Element parseCalendar(Element root) {
        Element element = root.getChild("calendar");

        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String mediumForeColor = attrs.getValue("mediumForeColor");
                if (mediumForeColor != null) {
                    skin.getLineStyle().setSelectedColor(ArgbColorUtils.parseColor(mediumForeColor));
                }
                String lowForeColor = attrs.getValue("lowForeColor");
                if (lowForeColor != null) {
                    skin.getLineStyle().setHoverColor(ArgbColorUtils.parseColor(lowForeColor));
                }
                String highForeColor = attrs.getValue("highForeColor");
                if (highForeColor != null) {
                    skin.getLineStyle().setDefaultColor(ArgbColorUtils.parseColor(highForeColor));
                }
                String mediumColor = attrs.getValue("mediumColor");
                if (mediumColor != null) {
                    skin.getLineStyle().setBlueColor(ArgbColorUtils.parseColor(mediumColor));
                }
                String lowColor = attrs.getValue("lowColor");
                if (lowColor != null) {
                    skin.getLineStyle().setGreenColor(ArgbColorUtils.parseColor(lowColor));
                }
                String highColor = attrs.getValue("highColor");
                if (highColor != null) {
                    skin.getLineStyle().setRedColor(ArgbColorUtils.parseColor(highColor));
                }
            }
        });
        return element;
    }

    /**
     * features is required, because split on a null string throws NullPointerException. Each
     * comma-separated token becomes one feature string in order: "a,b,c" gives three. String.split
     * drops trailing empty strings, so "a,b," gives two, while an empty attribute gives a single
     * empty string. The category is added to the layout created by the enclosing purchase_items
     * start.
     */
    public final Element parseCategory(Element root){
        Element element = root.getChild("category");
        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                    String attr = attrs.getValue("type");
                    PurchaseCategory item = new PurchaseCategory(attr);
                    String featureContent = attrs.getValue("features");
                ArrayList<String> features = new ArrayList<String>();
                String[] splits = featureContent.split(",");
                for (int i = 0; i < splits.length; ++i) {
                    features.add(splits[i]);
                }
                item.setFeatures(features);
                config.getLayout().addEntry(item);
            }
        });
        return element;
    }

    /**
     * Each chartSkin inside the root-level chartdb adds one info object carrying name, url and
     * version as raw strings, which may be null.
     */
    public final void parseChartSkin(Element root) {
        Element element = root.getChild("chartSkin");

        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                ChartSkinInfo chartSkinInfo = new ChartSkinInfo();
                chartSkinInfo.setName(attrs.getValue("name"));
                chartSkinInfo.setUrl(attrs.getValue("url"));
                chartSkinInfo.setVersion(attrs.getValue("version"));
                config.addItem(chartSkinInfo);
            }
        });
    }

    /**
     * url and version always become the defaults. The parent is the demo pair when demo_url
     * exists; otherwise it is the same StringPair object as the defaults, so both share one
     * instance. For example, url=a, version=1, demo_url=b, demo_version=2 gives defaults (a,1) and
     * parent (b,2); without demo_url, both are (a,1).
     */
    public final Element parseChartDb(RootElement root) {
        Element element = root.getChild("chartdb");

        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                StringPair entry = new StringPair();
                entry.setFirst(attrs.getValue("url"));
                entry.setSecond(attrs.getValue("version"));
                if (attrs.getValue("demo_url") != null) {
                    StringPair entry2 = new StringPair();
                    entry2.setFirst(attrs.getValue("demo_url"));
                    entry2.setSecond(attrs.getValue("demo_version"));
                    config.setParent(entry2);
                } else {
                    config.setParent(entry);
                }
                config.setDefaults(entry);
            }
        });
        return element;
    }

    /**
     * alertColor becomes the price style's positive colour and defaultLineColor its negative
     * colour, each parsed only when present.
     */
    public final Element parseChart(Element root){
        Element element = root.getChild("chart");

        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String foreColor = attrs.getValue("alertColor");
                if (foreColor != null)
                    skin.getPriceStyle().setPositiveColor(ArgbColorUtils.parseColor(foreColor));
                String defaultLineColor = attrs.getValue("defaultLineColor");
                if (defaultLineColor != null)
                    skin.getPriceStyle().setNegativeColor(ArgbColorUtils.parseColor(defaultLineColor));
            }
        });
        return element;
    }

    /**
     * Each downGradient start adds a new list named downGradient to the current skin before any of
     * its gradColor children fire.
     */
    public final Element parseDownGradient(Element root){
        Element downGradient = root.getChild("downGradient");

        downGradient.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                skin.addGradient(new NamedIntList("downGradient"));
            }
        });
        return downGradient;

    }

    /**
     * Same as parseDownGradient, but the list is named upGradient; a skin with repeated gradient
     * elements gets one list per occurrence.
     */
    public final Element parseUpGradient(Element root){
        Element upGradient = root.getChild("upGradient");

        upGradient.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                skin.addGradient(new NamedIntList("upGradient"));
            }
        });
        return upGradient;
    }

    /**
     * Builds a new ColorTheme for each widget element and sets it as the skin's band style.
     * Colours get a '#' prefix. The three fonts use the name|size form described for parseRibbon,
     * so each must contain '|'.
     */
    public final Element parseWidget(Element root){
        Element element = root.getChild("widget");

        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String foreColor = attrs.getValue("foreColor");
                ColorTheme style = new ColorTheme();
                if (foreColor != null) {
                    style.setForeColor(Color.parseColor("#" + foreColor));
                }
                String oddBackColor = attrs.getValue("oddBackColor");
                if (oddBackColor != null) {
                    style.setOddBackColor(Color.parseColor("#" + oddBackColor));
                }
                String evenBackColor = attrs.getValue("evenBackColor");
                if (evenBackColor != null) {
                    style.setEvenBackColor(Color.parseColor("#" + evenBackColor));
                }
                String detailFontForeColor = attrs.getValue("detailFontForeColor");
                if (detailFontForeColor != null) {
                    style.setDetailFontForeColor(Color.parseColor("#" + detailFontForeColor));
                }
                String fontNormal = attrs.getValue("fontNormal");
                if (fontNormal != null) {
                    String[] splits = fontNormal.split("\\|");
                    FontSpec font = new FontSpec(splits[0]);
                    String fontSize = splits[1];
                    if (fontSize != null)
                        font.setValue(Float.parseFloat(fontSize));
                    style.setFontNormal(font);
                }
                String fontHeader = attrs.getValue("fontHeader");
                if (fontHeader != null) {
                    String[] splits = fontHeader.split("\\|");
                    FontSpec font = new FontSpec(splits[0]);
                    String fontSize = splits[1];
                    if (fontSize != null)
                        font.setValue(Float.parseFloat(fontSize));
                    style.setFontHeader(font);
                }
                String detailFont = attrs.getValue("detailFont");
                if (detailFont != null) {
                    String[] splits = detailFont.split("\\|");
                    FontSpec font = new FontSpec(splits[0]);
                    String fontSize = splits[1];
                    if (fontSize != null)
                        font.setValue(Float.parseFloat(fontSize));
                    style.setDetailFont(font);
                }
                skin.setBandStyle(style);
            }
        });
        return element;
    }

    /**
     * Each feature start creates a new ItemGroup2, makes it the current feature for nested items
     * and adds it as a child of the layout that purchase_items created. type is stored
     * unconditionally, shortId is parsed as an integer when present, and demoId and demoPeriod
     * stay text.
     */
    public final Element parseFeature(Element root) {
        Element feature = root.getChild("feature");
        feature.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                ConfigParser3.this.feature = new ItemGroup2();
                ConfigParser3.this.feature.setCode(attrs.getValue("type"));
                if (attrs.getValue("shortId") != null)
                    ConfigParser3.this.feature.setPriority(Integer.parseInt(attrs.getValue("shortId")));
                if (attrs.getValue("demoId") != null)
                    ConfigParser3.this.feature.setLabel(attrs.getValue("demoId"));
                if (attrs.getValue("demoPeriod") != null)
                    ConfigParser3.this.feature.setDescription(attrs.getValue("demoPeriod"));
                config.getLayout().addChild(ConfigParser3.this.feature);
            }
        });
        return feature;
    }

    /**
     * Writes tutorials_url and version into the config's provider key and value, null when absent;
     * no nested elements are read.
     */
    public final void parseTutorials(RootElement root){
        Element tutorials = root.getChild("tutorials");
        tutorials.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                config.getProvider().setKey(attrs.getValue("tutorials_url"));
                config.getProvider().setValue(attrs.getValue("version"));
            }
        });
    }

    /**
     * Stores the action bar colours on the skin's indicator style with '#' prepended. The skin's
     * end listener copies five of these (all but stateColor) into the grid style when tabBar left
     * the primary grid colour at zero.
     */
    public final Element parseActionBar(Element root) {
        Element element = root.getChild("actionBar");
        element.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                    String accentColor = attrs.getValue("actionBarColor");
                    if (accentColor != null) {
                        skin.getIndicatorStyle().setNearBlack(Color.parseColor("#" + accentColor));
                    }

                    String actionBarFont = attrs.getValue("actionBarFontColor");
                    if (actionBarFont != null) {
                        skin.getIndicatorStyle().setGray(Color.parseColor("#" + actionBarFont));
                    }
                    String iconColor = attrs.getValue("iconColor");
                    if (iconColor != null) {
                        skin.getIndicatorStyle().setLightText(Color.parseColor("#" + iconColor));
                    }
                    String stateColor = attrs.getValue("stateColor");
                    if (stateColor != null) {
                        skin.getIndicatorStyle().setFaintText(Color.parseColor("#" + stateColor));
                    }
                    String iconSecondaryColor = attrs.getValue("iconSecondaryColor");
                    if (iconSecondaryColor != null) {
                        skin.getIndicatorStyle().setDarkText(Color.parseColor("#" + iconSecondaryColor));
                    }
                    String abSeparatorColor = attrs.getValue("abSeparatorColor");
                    if (abSeparatorColor != null) {
                        skin.getIndicatorStyle().setBlack(Color.parseColor("#" + abSeparatorColor));
                    }
                }
        });
        return element;
    }

    /**
     * Passes the id exactly as read, including null when the attribute is missing, to the settings
     * list.
     */
    public final void onAdaptiveBanner(Attributes attrs){
        String id = attrs.getValue("id");
        config.getSettings().addEntry(id);
    }

    /**
     * Builds a new listener tree, parses the stream as UTF-8 and then decodes the embedded
     * provider documents. The returned object is the one created at the config start tag; this
     * parser reuses its fields, so callers should keep the returned reference rather than reading
     * the field later.
     */
    public ChartConfig2 parse(InputStream inputStream) throws IOException, SAXException {
        RootElement root = createRootElement();
        Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        decodeProviders();
        return config;
    }

    /**
     * Must run after the main parse so that every provider has been added. For each provider whose
     * minVersion text is not blank, the text is Base64-decoded, turned into a string with the
     * platform default charset and given to a ProviderConfigParser bound to that provider.
     * Base64.decode throws IllegalArgumentException on malformed input, and that exception leaves
     * this method.
     */
    public final void decodeProviders() throws SAXException {
        List<TradingProvider> providers = config.getListeners();
        for (int i = 0; i < providers.size(); i++) {
            TradingProvider provider = (TradingProvider) providers.get(i);
            // each provider may carry its own Base64-encoded configuration document
            String minVersion = provider.getMinVersion();
            if (!StringUtils3.isBlank(minVersion)) {
                byte[] decoded = Base64.decode(minVersion, Base64.DEFAULT);
                String xml = new String(decoded);
                new ProviderConfigParser(provider).parse(xml);
            }
        }
    }

    /**
     * Does nothing with the attributes; adaptiveListBanners uses it as its start callback, so
     * those attributes go unread.
     */
    public static void ignoreAttributes(Attributes attributes){
    }
}
