/*
 * Saves a workspace as XML in shared preferences under a key built from its name. Any exception is
 * swallowed, so a failed save leaves nothing written by this call.
 */
package unnamed;

import android.content.SharedPreferences;

import com.veldefen.core.data.model.Workspace;

public abstract class WorkspacePrefs
{
    /**
     * Does nothing, so messages passed to it are built but never shown.
     */
    public static void log(final String message) {
    }
    
    public static void saveWorkspace(final Workspace workspace, final SharedPreferences.Editor editor, final String keyPart, final boolean commit) {
        final WorkspaceDTO dto = workspace.getBasicWorkspace();
        try {
            final StringBuilder sb = new StringBuilder();
            final String prefix = "saving ";
            final String separator = " with ";
            log(sb.append(prefix).append(dto.getName3()).append(separator).append(workspace.getEntries().getUnselected().getSize()).append(" hidden quotes").toString());
            final String workspaceToXml = WorkspaceXmlWriter.workspaceToXml(workspace);
            // With keyPart "_a" and name "Main" the key is "workspaces_a_Main"; with no keyPart it
            // is "workspaces_Main".
            if (keyPart != null) {
                editor.putString("workspaces" + keyPart + "_" + dto.getName3(), workspaceToXml);
            }
            else {
                editor.putString("workspaces_" + dto.getName3(), workspaceToXml);
            }
            // When commit is false the caller must commit or apply the editor itself, or the value
            // is never stored.
            if (commit) {
                log("saved workspace " + dto.getName3() + "? " + editor.commit());
            }
        }
        catch (final Exception ex) {}
    }
    
    /**
     * Saves under the key without a keyPart and commits at once.
     */
    public static void saveWorkspaceDefault(final Workspace workspace, final SharedPreferences sharedPreferences) {
        saveWorkspace(workspace, sharedPreferences.edit(), null, true);
    }
}
