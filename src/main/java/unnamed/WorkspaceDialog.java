/*
 * Dialog that hosts a workspace view for a given Workspace and hands the chosen asset's id, title
 * and type to the subclass's onSubmit.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

public abstract class WorkspaceDialog extends ThemedAlertDialog
{
    public final Workspace workspace;
    public Context context;
    public final AbstractBaseApplication application;

    public WorkspaceDialog(Activity context, Workspace workspace)
    {
        super(context);
        this.context = context;
        // The activity's application must be an AbstractBaseApplication, or this cast throws
        // ClassCastException.
        this.application = (AbstractBaseApplication) context.getApplication();
        this.workspace = workspace;
        // Called last because the view built there needs context, application and workspace
        // already assigned.
        initView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void initView()
    {
        View inflate = new WorkspaceViewBase(context, application, workspace) {
            @Override
            public void openWorkspace(String assetId, String title, String type)
            {
                // Dismisses before calling onSubmit, so the dialog is already closed when the
                // subclass reacts.
                WorkspaceDialog.this.dismiss();
                WorkspaceDialog.this.onSubmit(assetId, title, type);
            }
        }.onCreateView(LayoutInflater.from(context), null, null);
        setView(inflate, 0, 0, 0, 0);
        setTitle(StringRes.workspace_dialog_title);
        // Cancel only dismisses; onSubmit is not called.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringRes.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }

    public abstract void onSubmit(String assetId, String title, String type);

}
