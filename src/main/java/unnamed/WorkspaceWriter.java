package unnamed;

import com.veldefen.core.data.model.Workspace;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Fills a workspace with the quotes saved for it in a config store (the file or preference entry
 * that ConfigFileStore.saveWorkspaceFile writes).
 */
public abstract class WorkspaceWriter {

    /**
     * Reads the saved quotes of the workspace into its entries; the update element of the saved
     * list goes to the workspace's settings. Without a saved list the workspace gets empty entries.
     */
    public static void write(Workspace workspace, ConfigFileStore store, Sized defaults, boolean demoMode,
                             ShortMapping fields) throws IOException, SAXException {
        final WorkspaceDTO dto = workspace.getBasicWorkspace();
        final InputStream in = store.openWorkspaceStream(dto.getName3(), demoMode);
        if (in == null) {
            workspace.setEntries(new WorkspaceCollection());
            return;
        }
        try {
            workspace.setEntries(new QuotesConfigParser(dto, defaults, fields).parseStream(in));
        } finally {
            in.close();
        }
    }
}
