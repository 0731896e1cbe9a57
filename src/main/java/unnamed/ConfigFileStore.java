/*
 * Reads and writes XML configuration and workspace files under a base directory, with a
 * SharedPreferences fallback for workspaces that have no file. resolveFile turns a slash-separated
 * name into a file path, creating parent folders along the way, and adds a "demo_" prefix when the
 * demo flag is set. The write methods serialize a model to a string and write its default-charset
 * bytes to a file, replacing any earlier content. Config file names depend on the AppEnvironment2
 * singleton's initialized flag and on the current account's mode and feature type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.core.config.events.EventXmlParser;
import com.veldefen.core.data.model.Workspace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

public abstract class ConfigFileStore extends AppStorage {
    public final SharedPreferences preferences;
    public File baseDir;

    public ConfigFileStore(Context context, SharedPreferences sharedPreferences) {
        super(context);
        // The starting directory is the storageDir taken from the superclass.
        this.baseDir = storageDir;
        this.preferences = sharedPreferences;
    }

    /**
     * Returns null when the file does not exist rather than throwing. A FileNotFoundException that
     * still occurs, for example on a directory, is rethrown unchecked.
     */
    public static InputStream openStream(File file) {
        try {
            return file.exists() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    public static InputStream openChildStream(File file, String str) {
        return openStream(new File(file, str));
    }

    /**
     * The flag adds a prefix. For example, ("main", true) gives "demo_main.xml" and ("main",
     * false) gives "main.xml".
     */
    public static String buildConfigFileName(String str, boolean z) {
        StringBuilder sb = new StringBuilder();
        if (z) {
            sb.append("demo_");
        }
        sb.append(str);
        sb.append(".xml");
        return sb.toString();
    }

    public static void writeWorkspaceXml(WorkspaceDTO workspaceDTO, Iterable iterable, Iterable iterable2, File file) throws IOException {
        String xml = WorkspaceXmlWriter.toXml(workspaceDTO, iterable, iterable2);
        // The debug log holds the complete XML of the workspace.
        Log.d("WorkspaceSave", "ws name si file: " + workspaceDTO + " " + file + " xml: " + xml);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(xml.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    public static void saveWorkspace(Workspace workspace, File file) throws IOException {
        WorkspaceCollection collection = workspace.getEntries();
        writeWorkspaceXml(workspace.getBasicWorkspace(), collection.getMainList(), collection.getSecondaryList(), file);
    }

    /**
     * Every token except the last becomes a subfolder, created one level at a time. The last token
     * becomes the file name. For example, "lists/main" with the demo flag gives
     * baseDir/lists/demo_main.xml and creates baseDir/lists if it is missing. StringTokenizer
     * skips empty tokens, so "/lists//main" resolves the same way.
     */
    public final File resolveFile(String str, boolean z) {
        File file = this.baseDir;
        StringTokenizer stringTokenizer = new StringTokenizer(str, "/");
        while (stringTokenizer.hasMoreTokens()) {
            str = stringTokenizer.nextToken();
            if (stringTokenizer.hasMoreTokens()) {
                file = new File(file, str);
                file.mkdir();
            }
        }
        return new File(file, buildConfigFileName(str, z));
    }

    /**
     * When the environment is initialized, the name is always userConfigFile.xml. Otherwise a live
     * account (not demo, with a user id) gets a name by feature type, and any other feature type
     * keeps the userConfigFile.xml default. A missing session, demo mode or a null user id gives
     * the demo file.
     */
    public String getUserConfigFileName() {
        UserAccount session = AppEnvironment2.getInstance().getCallback();
        boolean initialized = AppEnvironment2.getInstance().isInitialized();
        String fileName = "userConfigFile.xml";
        if (initialized) {
            return "userConfigFile.xml";
        }
        if (session != null && !session.isDemoMode() && session.getUserId() != null) {
            if (session.getFeatureType().equals(FeatureTypeEnum.TERMINAL.toString())) {
                fileName = "terminalUserConfigFile.xml";
            } else if (session.getFeatureType().equals(FeatureTypeEnum.PREMIUM.toString())) {
                fileName = "premiumUserConfigFile.xml";
            } else if (session.getFeatureType().equals(FeatureTypeEnum.FREE.toString())) {
                fileName = "freeUserConfigFile.xml";
            }
        } else {
            fileName = "demo_UserConfigFile.xml";
        }
        return fileName;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Same decision as getUserConfigFileName without the feature-type split, so a live account and
     * an initialized environment both give userConfigFile.xml.
     */
    public String getDefaultConfigFileName() {
        UserAccount session = AppEnvironment2.getInstance().getCallback();
        if (AppEnvironment2.getInstance().isInitialized()) {
            return "userConfigFile.xml";
        }
        if (session != null && !session.isDemoMode() && session.getUserId() != null) {
            return "userConfigFile.xml";
        }
        return "demo_UserConfigFile.xml";
    }

    /**
     * Returns null when no preference is stored under the key. The string is turned back into
     * bytes with the default charset, which matches how the write methods encode.
     */
    public final InputStream readPreferenceStream(String str) {
        String string = this.preferences.getString(str, null);
        if (string != null) {
            return new ByteArrayInputStream(string.getBytes());
        }
        return null;
    }

    public final SharedPreferences getPreferences() {
        return this.preferences;
    }

    /**
     * Falls back to preferences only when the workspace file is missing. The key is "workspaces_"
     * plus the name, or "workspaces_demo" plus the name in demo mode. For example, "main" gives
     * "workspaces_main" or "workspaces_demomain". The result is null when neither source has the
     * workspace.
     */
    public final InputStream openWorkspaceStream(String str, boolean z) {
        InputStream openStream = openStream(resolveFile(str, z));
        if (openStream == null) {
            String str2 = "_";
            StringBuilder sb = new StringBuilder();
            if (z) {
                str2 = "_demo";
            }
            sb.append("workspaces");
            sb.append(str2);
            openStream = readPreferenceStream(sb.toString() + str);
        }
        return openStream;
    }

    public final File getBaseDir() {
        return this.baseDir;
    }

    public void writeFormattedConfig(File file, String str, ItemBatch eventList) throws IOException {
        String serialize = EventXmlParser.serialize(eventList);
        File file2 = new File(file, str);
        FileOutputStream fileOutputStream = new FileOutputStream(file2);
        try {
            fileOutputStream.write(serialize.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    public void writeFormattedOptions(File file, String str, SingleSelectionList scrollItemList) throws IOException {
        String serializeConfig = AlertTemplateListParser.serializeConfig(scrollItemList);
        File file2 = new File(file, str);
        FileOutputStream fileOutputStream = new FileOutputStream(file2);
        try {
            fileOutputStream.write(serializeConfig.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Writes the serialized configuration to file/str first, then, if the first flag is set, saves
     * the primary and then the secondary workspace list. The second flag is passed on as the demo
     * flag. IOException escapes through sneakyThrow even though no throws clause declares it.
     */
    public final void saveWorkspaceAndStudies(File file, String str, WorkspaceModel appConfig, boolean z, ShortMapping errorHandler, boolean z2) {
        try {
            String serialize = ConfigSerializer.serialize(appConfig.getContext(), errorHandler);
            FileOutputStream fileOutputStream = new FileOutputStream(new File(file, str));
            try {
                fileOutputStream.write(serialize.getBytes());
            } finally {
                fileOutputStream.close();
            }
            if (z) {
                saveWorkspaces(appConfig.getPrimaryList(), z2);
                saveWorkspaces(appConfig.getSecondaryList(), z2);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final void saveWorkspaceFile(Workspace workspace, boolean z) throws IOException {
        // The workspace's getName3 value is the path given to resolveFile, so slashes in it create
        // subfolders.
        saveWorkspace(workspace, resolveFile(workspace.getBasicWorkspace().getName3(), z));
    }

    /**
     * Each list element is cast to Workspace. Only simple items whose main or nested list is
     * non-empty are written, and nothing is deleted for the rest, so their older files stay on
     * disk.
     */
    public final void saveWorkspaces(List list, boolean z) throws IOException {
        for (Workspace workspace : (List<Workspace>) list) {
            WorkspaceDTO dto = workspace.getBasicWorkspace();
            if (WorkspaceModel.isSimpleItem(workspace)) {
                List items = dto.getItems();
                List nestedItems = dto.getNestedItems();
                if (items.size() > 0 || nestedItems.size() > 0) {
                    File resolveFile = resolveFile(dto.getName3(), z);
                    writeWorkspaceXml(workspace.getBasicWorkspace(), items, nestedItems, resolveFile);
                }
            }
        }
    }

    /**
     * mkdir creates only the last folder, so this fails quietly and returns false when the parent
     * folder is missing too.
     */
    public final void setBaseDir(File file) {
        this.baseDir = file;
        if (!file.exists()) {
            this.baseDir.mkdir();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
