/*
 * Per-user storage for workspaces, alert templates, portfolio files and SharedPreferences. The
 * constructor resolves a user directory under storageDir/users, optionally inside a tenant folder,
 * named by the secondary text or else by the primary text. It points the inherited base directory
 * at that directory's workspaces subfolder, with alerts and portfolios beside it. Preferences are
 * opened through openPreferences, which builds the name from a fixed prefix and the tenant key.
 * Config loads try the user config file before the default one, while saves write the default one;
 * resetUserData clears preferences, related per-user stores and then the user directory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class UserWorkspaceStore extends ConfigFileStore {

    public final File userDir;
    public final File portfoliosDir;
    public final CalendarSettings settings;
    public final File alertsDir;

    /**
     * Preferences are opened before any field is set because super needs them; the directory
     * layout is built afterwards. Example: tenant "t1", primary "a/b" and a blank secondary give
     * storageDir/users/t1/a_b.
     */
    public UserWorkspaceStore(Context context, CalendarSettings settings) {
        super(context, openUserPreferences(context, settings));
        this.settings = settings;
        File workspacesParent = new File(storageDir, "users");
        if (!workspacesParent.exists()) {
            workspacesParent.mkdir();
        }
        // A blank tenant text becomes the literal folder "null", so every user without one shares
        // that folder.
        if (settings.usesTenantDirectory()) {
            String tenantKey = settings.getTertiaryText();
            if (StringUtils3.isBlank(tenantKey)) {
                tenantKey = "null";
            }
            workspacesParent = new File(workspacesParent, tenantKey);
            if (!workspacesParent.exists()) {
                workspacesParent.mkdir();
            }
        }
        // Slashes are replaced so the account name stays a single path segment; a blank name maps
        // to the folder "null".
        String accName = settings.getPrimaryText();
        if (!StringUtils3.isBlank(accName)) {
            accName = accName.replaceAll("/", "_");
        } else {
            accName = "null";
        }
        String usersCsId = settings.getSecondaryText();
        if (StringUtils3.isBlank(usersCsId)) {
            userDir = new File(workspacesParent, accName);
        } else {
            // Move data from the account-named folder to the user id folder
            File oldDir = new File(workspacesParent, accName);
            userDir = new File(workspacesParent, usersCsId);
            // The move happens only when the old folder exists and renameTo succeeds; otherwise
            // the old folder is left in place and userDir is used or created below.
            if (oldDir.exists() && oldDir.renameTo(userDir)) {
                FileUtils.deleteRecursively(oldDir);
            }
        }
        if (!userDir.exists()) {
            userDir.mkdir();
        }
        // ensureDirectories needs baseDir, alertsDir and portfoliosDir all assigned, so it runs
        // last.
        setBaseDir(new File(userDir, "workspaces"));
        alertsDir = new File(userDir, "alerts");
        portfoliosDir = new File(userDir, "portfolios");
        ensureDirectories();
    }

    /**
     * Unlike the constructor, these defaults test only for null, so an empty tenant or account
     * string is kept as is. A null account becomes "null" once AppEnvironment2 is initialized and
     * "demo" before that; a null tenant becomes "demo".
     */
    private static SharedPreferences openUserPreferences(Context context, CalendarSettings settings) {
        String tenantKey = settings.getTertiaryText();
        if (tenantKey == null) {
            tenantKey = "demo";
        } else {
            tenantKey = settings.getTertiaryText();
        }
        String accountKey = settings.getPrimaryText();
        if (accountKey == null) {
            if (AppEnvironment2.getInstance().isInitialized()) {
                accountKey = "null";
            } else {
                accountKey = "demo";
            }
        } else {
            accountKey = settings.getPrimaryText();
        }
        String usersCsId = settings.getSecondaryText();
        return UserWorkspaceStore.openPreferences("netdaniafx_", context, tenantKey, accountKey, usersCsId);
    }

    /**
     * Same key rules as openUserPreferences, read from any TextSource; a null source returns null
     * instead of preferences.
     */
    public static SharedPreferences getUserPreferences(Context context, TextSource credentials) {
        if (credentials == null) {
            return null;
        } else {
            String tenantKey = credentials.getTertiaryText();
            if (tenantKey == null) {
                tenantKey = "demo";
            } else {
                tenantKey = credentials.getTertiaryText();
            }
            String accountKey = credentials.getPrimaryText();
            if (accountKey == null) {
                if (AppEnvironment2.getInstance().isInitialized()) {
                    accountKey = "null";
                } else {
                    accountKey = "demo";
                }
            } else {
                accountKey = credentials.getPrimaryText();
            }
            String usersCsId = credentials.getSecondaryText();
            return UserWorkspaceStore.openPreferences("netdaniafx_", context, tenantKey, accountKey, usersCsId);
        }
    }


    /**
     * Uses the default prefix with caller-supplied keys, without the null defaults applied above.
     */
    public static SharedPreferences preferencesFor(Context context, String tenantKey, String accountKey, String usersCsId) {
        return openPreferences("netdaniafx_", context, tenantKey, accountKey, usersCsId);
    }

    /**
     * The name passed on is the prefix, the tenant key and an underscore; the account key and user
     * id go separately to PreferencesMigration. Example: prefix "p_" and tenant "t1" give "p_t1_",
     * and account "a/b" is passed as "a_b". A null tenant key is appended as the text "null" by
     * string concatenation.
     */
    public static SharedPreferences openPreferences(String preferenceName, Context context, String tenantKey, String accountKey, String usersCsId) {
        if (accountKey != null) {
            accountKey = accountKey.replaceAll("/", "_");
        }
        return PreferencesMigration.getPreferences(
            context, preferenceName + tenantKey + "_", accountKey, usersCsId);
    }

    /**
     * Prefers the user config file over the default one in userDir, and throws
     * FileNotFoundException when neither exists; openConfig follows the same order but returns a
     * stream.
     */
    public File findConfigFile() throws FileNotFoundException {
        File configFile = new File(userDir, getUserConfigFileName());
        if (!configFile.exists()) {
            configFile = new File(userDir, getDefaultConfigFileName());
            if (!configFile.exists()) {
                throw new FileNotFoundException("Configuration file not found.");
            }
        }
        return configFile;
    }

    public InputStream openPathsFile() {
        return openChildStream(portfoliosDir, "Paths.xml");
    }

    public InputStream openPortfoliosFile() {
        return openChildStream(portfoliosDir, "Portfolios.xml");
    }

    public boolean isUserChangedNews() {
        return preferences.getBoolean("user_changed_news", false);
    }

    /**
     * Parses the stored text as lines of "flag=key". The flag is the text before the first "=", so
     * keys may themselves contain "=", but every line must contain one or substring fails.
     * Example: "true=alpha\nfalse=beta" maps alpha to true and beta to false. An absent string
     * gives an empty map.
     */
    public Map getModifiedNewsProviders() {
        Map output = new HashMap();
        String providersMap = preferences.getString("modifiedNewsProviders", null);
        if (providersMap != null) {
            StringTokenizer tokenizer = new StringTokenizer(providersMap, "\n");
            while (tokenizer.hasMoreTokens()) {
                String element = tokenizer.nextToken();
                int separatorTokenPosition = element.indexOf("=");
                String isActive = element.substring(0, separatorTokenPosition);
                output.put(element.substring(separatorTokenPosition + 1), Boolean.parseBoolean(isActive));
            }
        }
        return output;
    }

    public String getUserCountryCode() {
        return preferences.getString("USER_COUNTRY_CODE", null);
    }

    /**
     * Removes the "workspaces_" key of each workspace in the primary list, then, in the finally
     * block, deletes every entry under baseDir, so the files are removed even if the preference
     * edit throws.
     */
    public void deleteWorkspaces(WorkspaceModel workspaces) {
        try {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            for (Iterator it = workspaces.getPrimaryList().iterator(); it.hasNext(); ) {
                QuoteListItem li = (QuoteListItem) it.next();
                prefsEditor.remove("workspaces_" + li.getBasicWorkspace().getName3());
            }
            prefsEditor.commit();
        } finally {
            File[] files = baseDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    FileUtils.deleteRecursively(files[i]);
                }
            }
        }
    }

    /**
     * Like deleteWorkspaces but limited to one workspace: the key whose name equals missionKey and
     * the file named missionKey plus ".xml". missionKey must not be null, since equals is called
     * on it.
     */
    public void deleteWorkspace(WorkspaceModel workspaces, String missionKey) {
        try {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            for (Iterator it = workspaces.getPrimaryList().iterator(); it.hasNext(); ) {
                QuoteListItem li = (QuoteListItem) it.next();
                WorkspaceDTO wdto = li.getBasicWorkspace();
                if (missionKey.equals(wdto.getName3())) {
                    prefsEditor.remove("workspaces_" + wdto.getName3());
                }
            }
            prefsEditor.commit();
        } finally {
            File[] files = baseDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().equals(missionKey + ".xml")) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds under the refresh timestamp key.
     */
    public void updateNewsProvidersTimestamp() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong("refresh_ctr_news_providers_ts", System.currentTimeMillis());
        edit.commit();
    }

    public void saveAlertTemplates(SingleSelectionList alerts) throws IOException {
        super.writeFormattedOptions(alertsDir, "alertTemplatesFile.xml", alerts);
    }

    /**
     * Always replaces the default config file with the serialized config; the bytes use the
     * platform default charset.
     */
    public void saveWorkspaces(WorkspaceModel workspaces, boolean writeFiles, ShortMapping workspacesContext) throws IOException {
        String workspacesCfg = ConfigSerializer.serialize(workspaces.getContext(), workspacesContext);
        File localFile = new File(userDir, getDefaultConfigFileName());
        FileOutputStream fos = new FileOutputStream(localFile);
        try {
            fos.write(workspacesCfg.getBytes());
        } finally {
            fos.close();
        }
        if (writeFiles) {
            for (Iterator<QuoteListItem> it = workspaces.getPrimaryList().iterator(); it.hasNext(); ) {
                QuoteListItem missionGroup = it.next();
                WorkspaceDTO mDto = missionGroup.getBasicWorkspace();
                String missionName = mDto.getName3();
                // Since && binds tighter than ||, a group is written when it is neither a dummy
                // market nor customized, or when it is customized and its level equals the size of
                // its main list. Example: a customized group with level 3 and 2 main entries is
                // skipped.
                if (!mDto.isDummyMarket() && !mDto.isCustomized()
                        || mDto.isCustomized() && mDto.getLevel() == missionGroup.getEntries().getMainList().getSize()) {
                    File missionFile = resolveFile(missionName, false);
                    WorkspaceCollection content = missionGroup.getEntries();
                    writeWorkspaceXml(missionGroup.getBasicWorkspace(), content.getMainList(), content.getSecondaryList(), missionFile);
                }
            }
        }
    }

    /**
     * Delegates to the inherited saver with userDir and the default config file name.
     */
    public void saveConfig(WorkspaceModel workspaces, boolean chartsOnly, ShortMapping workspacesContext, boolean writeFiles) {
        saveWorkspaceAndStudies(userDir, getDefaultConfigFileName(), workspaces, chartsOnly, workspacesContext, writeFiles);
    }

    public void setUserCountryCode(String isoCountryCode) {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString("USER_COUNTRY_CODE", isoCountryCode);
        prefsEditor.commit();
    }

    /**
     * Merges the given flags over the stored ones, so a key present in both takes the new value,
     * then rewrites the whole list in the "flag=key" line format that getModifiedNewsProviders
     * reads back. Line order follows HashMap iteration and is not fixed. Values must be Booleans,
     * since a null value fails on unboxing.
     */
    public void saveNewsProviders(Map newsProviders) {
        Map saved = getModifiedNewsProviders();
        for (Iterator it = newsProviders.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            boolean p = (Boolean) entry.getValue();
            saved.put((String) entry.getKey(), p);

        }
        StringBuilder sb = new StringBuilder();
        for (Iterator i = saved.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            boolean p = (Boolean) entry.getValue();
            String key = (String) entry.getKey();
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(Boolean.toString(p));
            sb.append("=");
            sb.append(key);
        }
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Marks that the user has edited providers, which isUserChangedNews then reports.
        prefsEditor.putBoolean("user_changed_news", true);
        prefsEditor.putString("modifiedNewsProviders", sb.toString());
        prefsEditor.commit();
    }

    /**
     * Writes Paths.xml and then Portfolios.xml into portfoliosDir, each stream closed in its own
     * finally; if the first write throws, the second file is not touched.
     */
    public void saveTradingConfigs(String paths, String portfolios) throws IOException {
        File localFile = new File(portfoliosDir, "Paths.xml");
        FileOutputStream fos = new FileOutputStream(localFile);
        try {
            fos.write(paths.getBytes());
        } finally {
            fos.close();
        }

        localFile = new File(portfoliosDir, "Portfolios.xml");
        fos = new FileOutputStream(localFile);
        try {
            fos.write(portfolios.getBytes());
        } finally {
            fos.close();
        }
    }

    /**
     * Clears this store's preferences, then the chart, saved-chart, favorite-study and recent
     * stores for the same account and user id. After that it clears each purchase cache keyed by a
     * layout child's code and the premium prompt preferences; clearAll wipes userDir last.
     */
    public void resetUserData() {
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.clear();
        prefsEditor.commit();

        Context context = getContext();
        new DefaultChartPreferences(getContext(), settings).clearPreferences();
        new ChartSaver(context, settings).clearSavedCharts();
        new FavoriteStudiesStore(context, settings.getPrimaryText(), settings.getSecondaryText()).clearAll();
        RecentStore rs = new RecentStore(context, settings.getPrimaryText(), settings.getSecondaryText());
        rs.clear();
        // Purchase caches are kept per group code, so the layout's top-level children are walked;
        // a missing layout or child list skips this step.
        TreeNode2 itemTree = AppEnvironment2.getInstance().getConfig().getLayout();
        if (itemTree != null) {
            List it = itemTree.getChildren();
            if (it != null) {
                for (Iterator iterator = it.iterator(); iterator.hasNext(); ) {
                    ItemGroup2 ic = (ItemGroup2) iterator.next();
                    PurchaseCache pc = new PurchaseCache(context, settings.getPrimaryText(), settings.getSecondaryText(), ic.getCode());
                    pc.clearAll();
                }
            }
        }
        PremiumPromptHelper.Companion.clearPremiumPreferences(context);
        clearAll();
    }

    /**
     * Uses mkdir, not mkdirs, so userDir must already exist; the constructor creates it before
     * calling here.
     */
    public final void ensureDirectories() {
        if (!baseDir.exists()) {
            baseDir.mkdir();
        }
        if (!alertsDir.exists()) {
            alertsDir.mkdir();
        }
        if (!portfoliosDir.exists()) {
            portfoliosDir.mkdir();
        }
    }

    /**
     * Empties userDir and recreates the workspaces, alerts and portfolios folders so later saves
     * can write into them.
     */
    public void clearAll() {
        FileUtils.clearDirectory(userDir);
        ensureDirectories();
    }

    public InputStream openAlertTemplates() {
        return openChildStream(alertsDir, "alertTemplatesFile.xml");
    }

    /**
     * A null stream for the user config file falls back to the default config file.
     */
    public InputStream openConfig() {
        InputStream input = openChildStream(userDir, getUserConfigFileName());
        if (input == null) {
            return openChildStream(userDir, getDefaultConfigFileName());
        } else {
            return input;
        }
    }

    /**
     * Reads the stored "CONFIG" entry through the inherited helper rather than from a file in
     * userDir.
     */
    public InputStream openConfigStream() {
        return readPreferenceStream("CONFIG");
    }
}
