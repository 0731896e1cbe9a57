/*
 * Reads and writes the app's configuration: XML files kept in an "application" folder under the
 * storage directory, copies bundled under the assets "config/" path, and a few values in
 * SharedPreferences. The constructor resolves and creates the folders, and every file method then
 * works inside appDir. The stream openers return null when a stored file is missing or empty,
 * which lets a caller fall back to the matching asset opener. Each writer replaces its file whole.
 * Chart file names come from a theme name or, when there is none, from the current account's
 * feature type. A stored application date backs an hours-based freshness check.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.core.config.application.FeatureTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class ApplicationConfigStore {

    /**
     * Used only to reach the bundled assets.
     */
    public final Context context;
    /**
     * Holds the last-modified string, the application date in epoch milliseconds, and the fallback
     * copy of the application config.
     */
    public final SharedPreferences preferences;
    /**
     * Root obtained from AppStorage; the constructor does not create it, so it must already exist
     * for appDir to be made.
     */
    public final File baseDir;
    /**
     * Parent of every file this class reads or writes.
     */
    public final File appDir;
    /**
     * Created at construction under appDir.
     */
    public final File tradingMarketsDir;

    /**
     * Creating the folders here lets the later writers assume appDir exists. The order matters
     * because ensureDirectory makes one level only, so appDir must exist before tradingMarketsDir
     * can be created inside it.
     */
    public ApplicationConfigStore(Context context)
    {
        this.context = context;
        this.preferences = UserConfigStorage.getPreferences(context);
        this.baseDir = AppStorage.getStorageDir(context);
        this.appDir = new File(baseDir, "application");
        ensureDirectory(appDir);
        this.tradingMarketsDir = new File(appDir, "tradingMarkets");
        ensureDirectory(tradingMarketsDir);
    }

    /**
     * Uses mkdir, not mkdirs, so only the last path element is created and the parent must already
     * exist. The result is ignored, so a failed creation only shows up later as a
     * FileNotFoundException from a writer. An existing plain file with the same name also counts
     * as existing.
     */
    public static void ensureDirectory(File dir)
    {
        if (!dir.exists()) {
        	@SuppressWarnings("unused")
			boolean made = dir.mkdir();
        }
    }

    /**
     * The prefix depends on the account: a live account with a user id and feature type PREMIUM
     * gives "premium_chart_database.xml"; a null account, an expired one or a missing user id
     * gives "demo_chart_database.xml".
     */
    public static String chartDatabaseFileName()
    {
        AppEnvironment2 env = AppEnvironment2.getInstance();
        UserAccount account = env.getCallback();
        String fileName = "chart_database.xml";
        if (account != null && !account.isExpired() && account.getUserId() != null)
        {
            // Any feature type other than TERMINAL or PREMIUM falls through to the "free_" prefix.
            if (account.getFeatureType().equals(FeatureTypeEnum.TERMINAL.toString()))
                fileName = "terminal_" + fileName;
            else if (account.getFeatureType().equals(FeatureTypeEnum.PREMIUM.toString()))
                fileName = "premium_" + fileName;
            else
                fileName = "free_" + fileName;
        }
        else
            fileName = "demo_" + fileName;
        return fileName;
    }

    /**
     * Uses the same name mapping as writeChartDatabase, so a file written for a theme is read back
     * under that theme. Returns null when the file is missing or empty.
     */
    public InputStream openChartDatabase(String themeName) throws FileNotFoundException
    {
        String filename = chartFileNameForTheme(themeName);
        return openChildStream(appDir, filename);
    }

    /**
     * Unlike the file opener, this never returns null: a missing asset throws IOException. The
     * console line records which asset path was opened.
     */
    public InputStream openChartDatabaseAsset(String themeName) throws IOException
    {
        String filename = chartFileNameForTheme(themeName);
        InputStream inputStream = context.getAssets().open("config/" + filename);
        System.out.println("ASSET: config/" + filename);
        return inputStream;
    }

    /**
     * Matching is exact and case-sensitive, so "black" gets the plain "chart_database.xml". Both
     * "DirectFX" and "VantageFX" map to chart_database_DirectFX.xml, and "Markets Direct" (with
     * the space) maps to chart_database_MarketsDirect.xml.
     */
    public final String chartFileNameForTheme(String themeName)
    {
        // The account-based name is used only when themeName is null. An unknown non-null theme
        // keeps the unprefixed default, since none of the branches below replaces it.
        String filename = themeName == null ? chartDatabaseFileName() : "chart_database.xml";
        if ("Black".equals(themeName))
            filename = "chart_database_Black.xml";
        else
        if ("White".equals(themeName))
            filename = "chart_database_White.xml";
        else
        if ("Blue".equals(themeName))
            filename = "chart_database_Blue.xml";
        else
        if ("Gray".equals(themeName))
            filename = "chart_database_Gray.xml";
        else
        if ("NetStationDark".equals(themeName))
            filename = "chart_database_NetStationDark.xml";
        else
        if ("CFH".equals(themeName))
            filename = "chart_database_CFH.xml";
        else
        if ("EFX".equals(themeName))
            filename = "chart_database_EFX.xml";
        else
        if ("StoneEdge".equals(themeName))
            filename = "chart_database_StoneEdge.xml";
        else
        if ("Mocaz".equals(themeName))
            filename = "chart_database_Mocaz.xml";
        else
        if ("DirectFX".equals(themeName) || "VantageFX".equals(themeName))
            filename = "chart_database_DirectFX.xml";
        else
        if ("Markets Direct".equals(themeName))
            filename = "chart_database_MarketsDirect.xml";
        else
        if ("NoorLight".equals(themeName))
            filename = "chart_database_NoorLight.xml";
        else
        if ("NoorDark".equals(themeName))
            filename = "chart_database_NoorDark.xml";
        // Because of the null default, a null theme can give a different name after the account
        // state changes, so reads and writes should happen under the same account.
        return filename;
    }

    /**
     * Prefers the file in appDir. It falls back to the text stored under CONFIG_GLOBALS_BACKUP and
     * returns null when both are absent or empty.
     */
    public InputStream openApplicationConfig() throws FileNotFoundException
    {
        InputStream inputStream = openChildStream(appDir, "applicationConfigFile.xml");
        // Null here covers both a missing file and a zero-length one.
        if (inputStream == null)
            inputStream = openPreferencesStream("CONFIG_GLOBALS_BACKUP");
        return inputStream;
    }

    /**
     * Bundled copy for callers that received null from openApplicationConfig; it throws
     * IOException if the asset is absent.
     */
    public InputStream openApplicationConfigAsset() throws IOException
    {
        InputStream inputStream = context.getAssets().open("config/applicationConfigFile.xml");
        System.out.println("ASSET: config/applicationConfigFile.xml");
        return inputStream;
    }

    /**
     * A missing or blank value gives null rather than an empty stream. The bytes use the platform
     * default charset.
     */
    public final InputStream openPreferencesStream(String key)
    {
        String contentString = preferences.getString(key, null);
        return !StringUtils3.isBlank(contentString) ? new ByteArrayInputStream(contentString.getBytes()) : null;
    }

    /**
     * Null until setLastModifiedDate has stored a value.
     */
    public String getLastModifiedDate()
    {
        return preferences.getString("last_modified_date", null);
    }

    /**
     * Zero is the "not set" marker, so a stored epoch value of exactly 0 also reads back as null.
     */
    public final Date getApplicationDate()
    {
        long x = preferences.getLong("application_date", 0);
        return x == 0 ? null : new Date(x);
    }

    public final SharedPreferences getPreferences()
    {
        return preferences;
    }

    // true while the stored application date plus the given hours has not passed yet;
    // stores the current date when none is set
    public boolean isFreshWithin(byte hours)
    {
        // Set only when a stored date exists and its window has already ended.
        boolean isOldChache = false;
        Date cacheDate = getApplicationDate();
        Date now = new Date();
        // The first call stamps now and reports fresh, so the window starts at the first check,
        // not at install.
        if (cacheDate == null)
            setApplicationDate(now);
        else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(cacheDate);
            // Adding to HOUR_OF_DAY rolls across day boundaries. For example, stored 10:00 plus 30
            // hours expires at 16:00 the next day. The byte range allows -128 to 127; a negative
            // value moves the expiry before the stored date.
            calendar.add(Calendar.HOUR_OF_DAY, hours);
            Date expireDate = calendar.getTime();
            // An expiry equal to now compares as 0 and still counts as fresh; only a strictly
            // earlier expiry marks the data as old.
            if (expireDate.compareTo(now) < 0)
                isOldChache = true;
        }
        return !isOldChache;
    }

    /**
     * Returns null when the file is missing or empty, so the caller falls back to
     * openScreencastConfigAsset.
     */
    public InputStream openScreencastConfig() throws FileNotFoundException
    {
        return openChildStream(appDir, "screencast_video.xml");
    }

    /**
     * Throws IOException if the asset is absent; the console line records the asset path.
     */
    public InputStream openScreencastConfigAsset() throws IOException
    {
        InputStream inputStream = context.getAssets().open("config/screencast_video.xml");
        System.out.println("ASSET: config/screencast_video.xml");
        return inputStream;
    }

    /**
     * Uses commit, so the removal is on disk before this returns. The next isFreshWithin call then
     * stamps a new date and reports fresh.
     */
    public void clearApplicationDate()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("application_date");
        editor.commit();
    }

    /**
     * Builds nothing at runtime and touches no storage: every call returns the same constant JSON
     * text.
     */
    public static String countryListJson()
    {
        return "{\"r\":\"0\",\"v\":[{\"n\":\"AFGHANISTAN\",\"c\":\"AF\"},{\"n\":\"\u00c5LAND ISLANDS\",\"c\":\"AX\"},{\"n\":\"ALBANIA\",\"c\":\"AL\"},{\"n\":\"ALGERIA\",\"c\":\"DZ\"},{\"n\":\"AMERICAN SAMOA\",\"c\":\"AS\"},{\"n\":\"ANDORRA\",\"c\":\"AD\"},{\"n\":\"ANGOLA\",\"c\":\"AO\"},{\"n\":\"ANGUILLA\",\"c\":\"AI\"},{\"n\":\"ANTARCTICA\",\"c\":\"AQ\"},{\"n\":\"ANTIGUA AND BARBUDA\",\"c\":\"AG\"},{\"n\":\"ARGENTINA\",\"c\":\"AR\"},{\"n\":\"ARMENIA\",\"c\":\"AM\"},{\"n\":\"ARUBA\",\"c\":\"AW\"},{\"n\":\"AUSTRALIA\",\"c\":\"AU\"},{\"n\":\"AUSTRIA\",\"c\":\"AT\"},{\"n\":\"AZERBAIJAN\",\"c\":\"AZ\"},{\"n\":\"BAHAMAS\",\"c\":\"BS\"},{\"n\":\"BAHRAIN\",\"c\":\"BH\"},{\"n\":\"BANGLADESH\",\"c\":\"BD\"},{\"n\":\"BARBADOS\",\"c\":\"BB\"},{\"n\":\"BELARUS\",\"c\":\"BY\"},{\"n\":\"BELGIUM\",\"c\":\"BE\"},{\"n\":\"BELIZE\",\"c\":\"BZ\"},{\"n\":\"BENIN\",\"c\":\"BJ\"},{\"n\":\"BERMUDA\",\"c\":\"BM\"},{\"n\":\"BHUTAN\",\"c\":\"BT\"},{\"n\":\"BOLIVIA, PLURINATIONAL STATE OF\",\"c\":\"BO\"},{\"n\":\"BONAIRE, SINT EUSTATIUS AND SABA\",\"c\":\"BQ\"},{\"n\":\"BOSNIA AND HERZEGOVINA\",\"c\":\"BA\"},{\"n\":\"BOTSWANA\",\"c\":\"BW\"},{\"n\":\"BOUVET ISLAND\",\"c\":\"BV\"},{\"n\":\"BRAZIL\",\"c\":\"BR\"},{\"n\":\"BRITISH INDIAN OCEAN TERRITORY\",\"c\":\"IO\"},{\"n\":\"BRUNEI DARUSSALAM\",\"c\":\"BN\"},{\"n\":\"BULGARIA\",\"c\":\"BG\"},{\"n\":\"BURKINA FASO\",\"c\":\"BF\"},{\"n\":\"BURUNDI\",\"c\":\"BI\"},{\"n\":\"CAMBODIA\",\"c\":\"KH\"},{\"n\":\"CAMEROON\",\"c\":\"CM\"},{\"n\":\"CANADA\",\"c\":\"CA\"},{\"n\":\"CAPE VERDE\",\"c\":\"CV\"},{\"n\":\"CAYMAN ISLANDS\",\"c\":\"KY\"},{\"n\":\"CENTRAL AFRICAN REPUBLIC\",\"c\":\"CF\"},{\"n\":\"CHAD\",\"c\":\"TD\"},{\"n\":\"CHILE\",\"c\":\"CL\"},{\"n\":\"CHINA\",\"c\":\"CN\"},{\"n\":\"CHRISTMAS ISLAND\",\"c\":\"CX\"},{\"n\":\"COCOS (KEELING) ISLANDS\",\"c\":\"CC\"},{\"n\":\"COLOMBIA\",\"c\":\"CO\"},{\"n\":\"COMOROS\",\"c\":\"KM\"},{\"n\":\"CONGO\",\"c\":\"CG\"},{\"n\":\"CONGO, THE DEMOCRATIC REPUBLIC OF THE\",\"c\":\"CD\"},{\"n\":\"COOK ISLANDS\",\"c\":\"CK\"},{\"n\":\"COSTA RICA\",\"c\":\"CR\"},{\"n\":\"C\u00d4TE D'IVOIRE\",\"c\":\"CI\"},{\"n\":\"CROATIA\",\"c\":\"HR\"},{\"n\":\"CUBA\",\"c\":\"CU\"},{\"n\":\"CURA\u00c7AO\",\"c\":\"CW\"},{\"n\":\"CYPRUS\",\"c\":\"CY\"},{\"n\":\"CZECH REPUBLIC\",\"c\":\"CZ\"},{\"n\":\"DENMARK\",\"c\":\"DK\"},{\"n\":\"DJIBOUTI\",\"c\":\"DJ\"},{\"n\":\"DOMINICA\",\"c\":\"DM\"},{\"n\":\"DOMINICAN REPUBLIC\",\"c\":\"DO\"},{\"n\":\"ECUADOR\",\"c\":\"EC\"},{\"n\":\"EGYPT\",\"c\":\"EG\"},{\"n\":\"EL SALVADOR\",\"c\":\"SV\"},{\"n\":\"EQUATORIAL GUINEA\",\"c\":\"GQ\"},{\"n\":\"ERITREA\",\"c\":\"ER\"},{\"n\":\"ESTONIA\",\"c\":\"EE\"},{\"n\":\"ETHIOPIA\",\"c\":\"ET\"},{\"n\":\"FALKLAND ISLANDS (MALVINAS)\",\"c\":\"FK\"},{\"n\":\"FAROE ISLANDS\",\"c\":\"FO\"},{\"n\":\"FIJI\",\"c\":\"FJ\"},{\"n\":\"FINLAND\",\"c\":\"FI\"},{\"n\":\"FRANCE\",\"c\":\"FR\"},{\"n\":\"FRENCH GUIANA\",\"c\":\"GF\"},{\"n\":\"FRENCH POLYNESIA\",\"c\":\"PF\"},{\"n\":\"FRENCH SOUTHERN TERRITORIES\",\"c\":\"TF\"},{\"n\":\"GABON\",\"c\":\"GA\"},{\"n\":\"GAMBIA\",\"c\":\"GM\"},{\"n\":\"GEORGIA\",\"c\":\"GE\"},{\"n\":\"GERMANY\",\"c\":\"DE\"},{\"n\":\"GHANA\",\"c\":\"GH\"},{\"n\":\"GIBRALTAR\",\"c\":\"GI\"},{\"n\":\"GREECE\",\"c\":\"GR\"},{\"n\":\"GREENLAND\",\"c\":\"GL\"},{\"n\":\"GRENADA\",\"c\":\"GD\"},{\"n\":\"GUADELOUPE\",\"c\":\"GP\"},{\"n\":\"GUAM\",\"c\":\"GU\"},{\"n\":\"GUATEMALA\",\"c\":\"GT\"},{\"n\":\"GUERNSEY\",\"c\":\"GG\"},{\"n\":\"GUINEA\",\"c\":\"GN\"},{\"n\":\"GUINEA-BISSAU\",\"c\":\"GW\"},{\"n\":\"GUYANA\",\"c\":\"GY\"},{\"n\":\"HAITI\",\"c\":\"HT\"},{\"n\":\"HEARD ISLAND AND MCDONALD ISLANDS\",\"c\":\"HM\"},{\"n\":\"HOLY SEE (VATICAN CITY STATE)\",\"c\":\"VA\"},{\"n\":\"HONDURAS\",\"c\":\"HN\"},{\"n\":\"HONG KONG\",\"c\":\"HK\"},{\"n\":\"HUNGARY\",\"c\":\"HU\"},{\"n\":\"ICELAND\",\"c\":\"IS\"},{\"n\":\"INDIA\",\"c\":\"IN\"},{\"n\":\"INDONESIA\",\"c\":\"ID\"},{\"n\":\"IRAN, ISLAMIC REPUBLIC OF\",\"c\":\"IR\"},{\"n\":\"IRAQ\",\"c\":\"IQ\"},{\"n\":\"IRELAND\",\"c\":\"IE\"},{\"n\":\"ISLE OF MAN\",\"c\":\"IM\"},{\"n\":\"ISRAEL\",\"c\":\"IL\"},{\"n\":\"ITALY\",\"c\":\"IT\"},{\"n\":\"JAMAICA\",\"c\":\"JM\"},{\"n\":\"JAPAN\",\"c\":\"JP\"},{\"n\":\"JERSEY\",\"c\":\"JE\"},{\"n\":\"JORDAN\",\"c\":\"JO\"},{\"n\":\"KAZAKHSTAN\",\"c\":\"KZ\"},{\"n\":\"KENYA\",\"c\":\"KE\"},{\"n\":\"KIRIBATI\",\"c\":\"KI\"},{\"n\":\"KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF\",\"c\":\"KP\"},{\"n\":\"KOREA, REPUBLIC OF\",\"c\":\"KR\"},{\"n\":\"KOSOVO\",\"c\":\"XK\"},{\"n\":\"KUWAIT\",\"c\":\"KW\"},{\"n\":\"KYRGYZSTAN\",\"c\":\"KG\"},{\"n\":\"LAO PEOPLE'S DEMOCRATIC REPUBLIC\",\"c\":\"LA\"},{\"n\":\"LATVIA\",\"c\":\"LV\"},{\"n\":\"LEBANON\",\"c\":\"LB\"},{\"n\":\"LESOTHO\",\"c\":\"LS\"},{\"n\":\"LIBERIA\",\"c\":\"LR\"},{\"n\":\"LIBYA\",\"c\":\"LY\"},{\"n\":\"LIECHTENSTEIN\",\"c\":\"LI\"},{\"n\":\"LITHUANIA\",\"c\":\"LT\"},{\"n\":\"LUXEMBOURG\",\"c\":\"LU\"},{\"n\":\"MACAO\",\"c\":\"MO\"},{\"n\":\"MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF\",\"c\":\"MK\"},{\"n\":\"MADAGASCAR\",\"c\":\"MG\"},{\"n\":\"MALAWI\",\"c\":\"MW\"},{\"n\":\"MALAYSIA\",\"c\":\"MY\"},{\"n\":\"MALDIVES\",\"c\":\"MV\"},{\"n\":\"MALI\",\"c\":\"ML\"},{\"n\":\"MALTA\",\"c\":\"MT\"},{\"n\":\"MARSHALL ISLANDS\",\"c\":\"MH\"},{\"n\":\"MARTINIQUE\",\"c\":\"MQ\"},{\"n\":\"MAURITANIA\",\"c\":\"MR\"},{\"n\":\"MAURITIUS\",\"c\":\"MU\"},{\"n\":\"MAYOTTE\",\"c\":\"YT\"},{\"n\":\"MEXICO\",\"c\":\"MX\"},{\"n\":\"MICRONESIA, FEDERATED STATES OF\",\"c\":\"FM\"},{\"n\":\"MOLDOVA, REPUBLIC OF\",\"c\":\"MD\"},{\"n\":\"MONACO\",\"c\":\"MC\"},{\"n\":\"MONGOLIA\",\"c\":\"MN\"},{\"n\":\"MONTENEGRO\",\"c\":\"ME\"},{\"n\":\"MONTSERRAT\",\"c\":\"MS\"},{\"n\":\"MOROCCO\",\"c\":\"MA\"},{\"n\":\"MOZAMBIQUE\",\"c\":\"MZ\"},{\"n\":\"MYANMAR\",\"c\":\"MM\"},{\"n\":\"NAMIBIA\",\"c\":\"NA\"},{\"n\":\"NAURU\",\"c\":\"NR\"},{\"n\":\"NEPAL\",\"c\":\"NP\"},{\"n\":\"NETHERLANDS\",\"c\":\"NL\"},{\"n\":\"NEW CALEDONIA\",\"c\":\"NC\"},{\"n\":\"NEW ZEALAND\",\"c\":\"NZ\"},{\"n\":\"NICARAGUA\",\"c\":\"NI\"},{\"n\":\"NIGER\",\"c\":\"NE\"},{\"n\":\"NIGERIA\",\"c\":\"NG\"},{\"n\":\"NIUE\",\"c\":\"NU\"},{\"n\":\"NORFOLK ISLAND\",\"c\":\"NF\"},{\"n\":\"NORTHERN MARIANA ISLANDS\",\"c\":\"MP\"},{\"n\":\"NORWAY\",\"c\":\"NO\"},{\"n\":\"OMAN\",\"c\":\"OM\"},{\"n\":\"PAKISTAN\",\"c\":\"PK\"},{\"n\":\"PALAU\",\"c\":\"PW\"},{\"n\":\"PALESTINIAN TERRITORY, OCCUPIED\",\"c\":\"PS\"},{\"n\":\"PANAMA\",\"c\":\"PA\"},{\"n\":\"PAPUA NEW GUINEA\",\"c\":\"PG\"},{\"n\":\"PARAGUAY\",\"c\":\"PY\"},{\"n\":\"PERU\",\"c\":\"PE\"},{\"n\":\"PHILIPPINES\",\"c\":\"PH\"},{\"n\":\"PITCAIRN\",\"c\":\"PN\"},{\"n\":\"POLAND\",\"c\":\"PL\"},{\"n\":\"PORTUGAL\",\"c\":\"PT\"},{\"n\":\"PUERTO RICO\",\"c\":\"PR\"},{\"n\":\"QATAR\",\"c\":\"QA\"},{\"n\":\"R\u00c9UNION\",\"c\":\"RE\"},{\"n\":\"ROMANIA\",\"c\":\"RO\"},{\"n\":\"RUSSIAN FEDERATION\",\"c\":\"RU\"},{\"n\":\"RWANDA\",\"c\":\"RW\"},{\"n\":\"SAINT BARTH\u00c9LEMY\",\"c\":\"BL\"},{\"n\":\"SAINT HELENA, ASCENSION AND TRISTAN DA CUNHA\",\"c\":\"SH\"},{\"n\":\"SAINT KITTS AND NEVIS\",\"c\":\"KN\"},{\"n\":\"SAINT LUCIA\",\"c\":\"LC\"},{\"n\":\"SAINT MARTIN (FRENCH PART)\",\"c\":\"MF\"},{\"n\":\"SAINT PIERRE AND MIQUELON\",\"c\":\"PM\"},{\"n\":\"SAINT VINCENT AND THE GRENADINES\",\"c\":\"VC\"},{\"n\":\"SAMOA\",\"c\":\"WS\"},{\"n\":\"SAN MARINO\",\"c\":\"SM\"},{\"n\":\"SAO TOME AND PRINCIPE\",\"c\":\"ST\"},{\"n\":\"SAUDI ARABIA\",\"c\":\"SA\"},{\"n\":\"SENEGAL\",\"c\":\"SN\"},{\"n\":\"SERBIA\",\"c\":\"RS\"},{\"n\":\"SEYCHELLES\",\"c\":\"SC\"},{\"n\":\"SIERRA LEONE\",\"c\":\"SL\"},{\"n\":\"SINGAPORE\",\"c\":\"SG\"},{\"n\":\"SINT MAARTEN (DUTCH PART)\",\"c\":\"SX\"},{\"n\":\"SLOVAKIA\",\"c\":\"SK\"},{\"n\":\"SLOVENIA\",\"c\":\"SI\"},{\"n\":\"SOLOMON ISLANDS\",\"c\":\"SB\"},{\"n\":\"SOMALIA\",\"c\":\"SO\"},{\"n\":\"SOUTH AFRICA\",\"c\":\"ZA\"},{\"n\":\"SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS\",\"c\":\"GS\"},{\"n\":\"SOUTH SUDAN\",\"c\":\"SS\"},{\"n\":\"SPAIN\",\"c\":\"ES\"},{\"n\":\"SRI LANKA\",\"c\":\"LK\"},{\"n\":\"SUDAN\",\"c\":\"SD\"},{\"n\":\"SURINAME\",\"c\":\"SR\"},{\"n\":\"SVALBARD AND JAN MAYEN\",\"c\":\"SJ\"},{\"n\":\"SWAZILAND\",\"c\":\"SZ\"},{\"n\":\"SWEDEN\",\"c\":\"SE\"},{\"n\":\"SWITZERLAND\",\"c\":\"CH\"},{\"n\":\"SYRIAN ARAB REPUBLIC\",\"c\":\"SY\"},{\"n\":\"TAIWAN\",\"c\":\"TW\"},{\"n\":\"TAJIKISTAN\",\"c\":\"TJ\"},{\"n\":\"TANZANIA, UNITED REPUBLIC OF\",\"c\":\"TZ\"},{\"n\":\"THAILAND\",\"c\":\"TH\"},{\"n\":\"TIMOR-LESTE\",\"c\":\"TL\"},{\"n\":\"TOGO\",\"c\":\"TG\"},{\"n\":\"TOKELAU\",\"c\":\"TK\"},{\"n\":\"TONGA\",\"c\":\"TO\"},{\"n\":\"TRINIDAD AND TOBAGO\",\"c\":\"TT\"},{\"n\":\"TUNISIA\",\"c\":\"TN\"},{\"n\":\"TURKEY\",\"c\":\"TR\"},{\"n\":\"TURKMENISTAN\",\"c\":\"TM\"},{\"n\":\"TURKS AND CAICOS ISLANDS\",\"c\":\"TC\"},{\"n\":\"TUVALU\",\"c\":\"TV\"},{\"n\":\"UGANDA\",\"c\":\"UG\"},{\"n\":\"UKRAINE\",\"c\":\"UA\"},{\"n\":\"UNITED ARAB EMIRATES\",\"c\":\"AE\"},{\"n\":\"UNITED KINGDOM\",\"c\":\"GB\"},{\"n\":\"UNITED STATES\",\"c\":\"US\"},{\"n\":\"UNITED STATES MINOR OUTLYING ISLANDS\",\"c\":\"UM\"},{\"n\":\"URUGUAY\",\"c\":\"UY\"},{\"n\":\"UZBEKISTAN\",\"c\":\"UZ\"},{\"n\":\"VANUATU\",\"c\":\"VU\"},{\"n\":\"VENEZUELA, BOLIVARIAN REPUBLIC OF\",\"c\":\"VE\"},{\"n\":\"VIET NAM\",\"c\":\"VN\"},{\"n\":\"VIRGIN ISLANDS, BRITISH\",\"c\":\"VG\"},{\"n\":\"VIRGIN ISLANDS, U.S.\",\"c\":\"VI\"},{\"n\":\"WALLIS AND FUTUNA\",\"c\":\"WF\"},{\"n\":\"WESTERN SAHARA\",\"c\":\"EH\"},{\"n\":\"YEMEN\",\"c\":\"YE\"},{\"n\":\"ZAMBIA\",\"c\":\"ZM\"},{\"n\":\"ZIMBABWE\",\"c\":\"ZW\"}]}";
    }

    /**
     * Truncates and rewrites the whole file using the name from chartFileNameForTheme. Throws
     * FileNotFoundException if appDir could not be created. Text is encoded with the platform
     * default charset.
     */
    public void writeChartDatabase(String chartXml, String themeName) throws IOException
    {
        String filename = chartFileNameForTheme(themeName);
        File chartFile = new File(appDir, filename);
        FileOutputStream outputStream = new FileOutputStream(chartFile);
        try {
            outputStream.write(chartXml.getBytes());
        }
        finally {
            // Closing in finally releases the file handle even when write throws. A failed write
            // can still leave a truncated file behind, which openChildStream treats as absent when
            // it is empty.
            outputStream.close();
        }
    }

    /**
     * Serialises through ConfigParser3 and overwrites applicationConfigFile.xml. Once this
     * non-empty file exists, openApplicationConfig reads it instead of the preferences fallback.
     */
    public void writeApplicationConfig(ChartConfig2 applicationConfigType) throws IOException
    {
        String configXml = ConfigParser3.serialize(applicationConfigType);
        File configFile = new File(appDir, "applicationConfigFile.xml");
        FileOutputStream outputStream = new FileOutputStream(configFile);
        try {
            outputStream.write(configXml.getBytes());
        }
        finally {
            outputStream.close();
        }
    }

    /**
     * apply updates memory at once and writes to disk in the background, unlike the blocking
     * commit used for the application date.
     */
    public void setLastModifiedDate(String date)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_modified_date", date);
        editor.apply();
    }

    /**
     * Stored as epoch milliseconds; commit blocks until the value is written. A null date throws
     * NullPointerException.
     */
    public final void setApplicationDate(Date date)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("application_date", date.getTime());
        editor.commit();
    }

    /**
     * Stamps now as the application date after a passed license check, so the grace window
     * read by isFreshWithin starts again.
     */
    public final void markLicenseValidated()
    {
        setApplicationDate(new Date());
    }

    /**
     * Serialises the tree with CategoryXmlReader and replaces screencast_video.xml whole. The
     * finally block closes the stream even when the write fails.
     */
    public void writeScreencastConfig(TreeNode screencastConfig) throws IOException
    {
        String configXml = CategoryXmlReader.serialize(screencastConfig);
        File configFile = new File(appDir, "screencast_video.xml");
        FileOutputStream outputStream = new FileOutputStream(configFile);
        try {
            outputStream.write(configXml.getBytes());
        }
        finally {
            outputStream.close();
        }
    }

    /// HELPER METHODS

    public static InputStream openChildStream(File dir, String filename) throws FileNotFoundException
    {
        // File.length returns 0 for a file that does not exist, so this one check turns missing
        // and empty files into null.
        File file = new File(dir, filename);
        long len = file.length();
        return len > 0 ? openFileStream(file) : null;
    }

    public static InputStream openFileStream(File file) throws FileNotFoundException
    {
        // Repeats the existence and size checks for direct callers. FileInputStream can still
        // throw FileNotFoundException if the file disappears or cannot be read after the check.
        return file.exists() && file.length() > 0 ? new FileInputStream(file) : null;
    }
}
