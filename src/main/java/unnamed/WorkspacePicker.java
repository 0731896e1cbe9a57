/*
 * On click, lets the user open one of the workspaces together with the stored items. With no
 * workspaces it shows a toast, with exactly one it opens it directly, and with more it shows a
 * single-choice dialog of workspace tags. selectedIndex tracks the choice and starts at 0 to match
 * the preselected first row. The OK button opens the workspace at that index after a range check,
 * and Cancel only dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Arrays;
import java.util.List;

public class WorkspacePicker extends ListActionListener {
    public final List workspaces;
    public int selectedIndex;

    public WorkspacePicker(Activity context, List items, List workspaces2) {
        super(context, items, null);
        this.workspaces = workspaces2;
        // -1 means no choice has been made; onClick sets it to 0 whenever the dialog is shown.
        this.selectedIndex = -1;
    }

    public final Resources resources() {
        return this.context.getResources();
    }

    @Override
    public final void onClick(View v) {
        int number = this.workspaces.size();
        CharSequence[] workspaceNames = new CharSequence[number];
        for (int i = 0; i < this.workspaces.size(); i++) {
            workspaceNames[i] = ((Workspace) this.workspaces.get(i)).getTag();
        }
        if (number == 0) {
            Toast.makeText(this.context, AbstractBaseApplication.resources.getString(StringRes.noWorkspaces), Toast.LENGTH_LONG).show();
        } else if (number == 1) {
            // A single workspace skips the dialog entirely.
            openWorkspace(this.items, (Workspace) this.workspaces.get(0));
        } else {
            ThemedArrayAdapter arrayAdapter = new ThemedArrayAdapter(this.context, ResourceIds4.choiceListItem, Arrays.asList(workspaceNames));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, ThemedAlertDialog.getThemeResId()));
            // The 0 preselects the first row, which is why selectedIndex is set to 0 below instead
            // of staying at -1.
            builder.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WorkspacePicker.this.selectedIndex = which;
                }
            });
            this.selectedIndex = 0;
            builder.setNegativeButton(resources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(resources().getString(StringRes.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The index is checked against the current list size, so -1 or an index past
                    // the end opens nothing.
                    if (WorkspacePicker.this.selectedIndex >= 0 && WorkspacePicker.this.selectedIndex < WorkspacePicker.this.workspaces.size()) {
                        Workspace workspace = (Workspace) WorkspacePicker.this.workspaces.get(WorkspacePicker.this.selectedIndex);
                        WorkspacePicker.this.openWorkspace(WorkspacePicker.this.items, workspace);
                    }
                }
            });
            builder.create().show();
        }
    }
}
