/*
 * Name-entry dialog that, once a name is confirmed, builds a locked quote-list workspace and
 * queues navigation to AddQuoteListTabActivity. The entered text becomes the alias, and the id
 * comes from the session's provider registry. The workspace is stored as pending in the session,
 * and the returned id, plus a handle to the dialog's quote if there is one, goes into the intent.
 * The application starts the activity later through setPendingNavigation rather than right away.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.quotelist.AddQuoteListTabActivity;

import java.util.Collection;

public class CreateQuoteListAction extends NameInputDialog {
    /**
     * Applied to the new workspace through setEnabled.
     */
    public boolean shared;

    public void setShared(boolean z) {
        this.shared = z;
    }

    public CreateQuoteListAction(Activity activity, Quote2 quote) {
        super(activity, quote);
    }

    @Override
    public String getDialogMessage() {
        return getResources().getString(R.string.dialogQuoteListNameSubtitle);
    }

    @Override
    public String getDialogTitle() {
        return getResources().getString(R.string.dialogQuoteListNameTitle);
    }

    @Override
    public String getErrorMessage() {
        return getResources().getString(R.string.dialogQuoteListNameError);
    }

    @Override
    public String getCurrentValue() {
        return "com.veldefen.quotelist.create_user_list";
    }

    @Override
    public void onValueEntered(String str) {
        AbstractBaseApplication abstractQuoteApplication = getApp();
        BaseTradingSession currentSession = abstractQuoteApplication.getCurrentSession();
        // The registry builds the id from the entered text, while the unchanged text is kept as
        // the alias below.
        String createId = currentSession.getProviderRegistry().uniqueTabName(str);
        WorkspaceModel appConfig = currentSession.getAppConfig();
        WorkspaceDTO workspaceDTO = new WorkspaceDTO(createId, true, false);
        workspaceDTO.setAlias(str);
        workspaceDTO.setIndex(2);
        // The comment field is filled with the config's date pattern, and the parent with a string
        // resource.
        workspaceDTO.setComment(appConfig.getDatePattern());
        workspaceDTO.setParent(abstractQuoteApplication.getResources().getString(R.string.news_records_hidden));
        DateFormatter dateFormatter = appConfig.getContext().getQuoteData();
        Quote2 basicQuoteAction = this.validator;
        Collection fullKeys;
        Collection primaryKeys;
        // Only a quote with instrument type 0 takes its key lists from the config's formatter. No
        // quote, or any other type, uses the WorkspaceDTO defaults.
        if (basicQuoteAction != null && basicQuoteAction.getBasicQuote().getInstrumentType() == 0) {
            fullKeys = dateFormatter.getListA();
            primaryKeys = dateFormatter.getListB();
        } else {
            fullKeys = WorkspaceDTO.defaultFullKeys();
            primaryKeys = WorkspaceDTO.defaultPrimaryKeys();
        }
        workspaceDTO.addQuotesByIds(fullKeys, dateFormatter);
        workspaceDTO.addSecondaryQuotesByIds(primaryKeys, dateFormatter);
        workspaceDTO.setLocked(true);
        Workspace workspace = new QuoteListItem(workspaceDTO);
        workspace.setEnabled(this.shared);
        // The session keeps the workspace and returns an int id. The target activity receives that
        // id through the intent, not the object.
        int pendingWorkspace = currentSession.setPendingWorkspace(workspace);
        Intent intent = new Intent(this.activity, AddQuoteListTabActivity.class);
        Quote2 basicQuoteAction2 = this.validator;
        if (basicQuoteAction2 != null) {
            // The quote is registered with the session and only its handle is put in the extras.
            intent.putExtra("quote.id", currentSession.addHandle(basicQuoteAction2));
        }
        intent.putExtra("workspace.id", pendingWorkspace);
        abstractQuoteApplication.setPendingNavigation(new ActivityLauncher(this.activity, intent, 0, 0, false, false));
    }
}
