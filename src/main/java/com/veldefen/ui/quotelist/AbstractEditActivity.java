/*
 * Base for edit screens that guard leaving with a save prompt. Back and up both go through
 * confirmExit, which exits at once when nothing changed. Otherwise it shows a dialog whose
 * positive button saves and whose negative button discards, both handed a runnable that finishes
 * the activity. Saving either starts the subclass's async task on the application executor or,
 * when direct saving isn't allowed, fires the item key on the config store and runs the callback
 * immediately. Subclasses supply the item, the task, the key and the dirty check.
 */
package com.veldefen.ui.quotelist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import com.veldefen.utils.AbstractAsyncTask;

import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.TreeChartAdapter;

public abstract class AbstractEditActivity<SavingItemType> extends BaseActivity {
    
    public abstract SavingItemType getSavingItem();
    public abstract AbstractAsyncTask startSaveTask(final SavingItemType object, final Runnable callback);
    public abstract boolean hasUnsavedChanges();

    public abstract int getItemKey(SavingItemType item);
    
    public interface Callback {
        void onComplete();
    }
    
    /**
     * Default discard runs the action straight away; subclasses may replace this, and
     * AbstractAddItemTabActivity finishes instead.
     */
    public void discardChanges(final Runnable action) { 
        action.run();
    }

    @Override
    public final void goUp(final View view) {
        this.confirmExit();
    }

    @Override
    public void onBackPressed() {
        this.confirmExit();
    }

    public static void exitActivity(final AbstractEditActivity activity) {
        activity.exitScreen();
    }

    public static void scrollToSavedPosition(final TreeChartAdapter adapter, final TreeViewList parent) {
        // A negative selected position means nothing is selected, and no scroll happens.
        final int scrollPos = adapter.getTreeState().getSelectedPosition();

        if (scrollPos >= 0) {
            parent.smoothScrollToPosition(scrollPos);
        }
    }

    public final void exitScreen() {
        this.finish();
    }

    public final boolean canSaveDirectly() {
        final AbstractBaseApplication app = this.getAppInstance();
        // Direct saving is allowed for any non-guest session, and for guests only when the
        // application can save remotely.
        return (!app.getCurrentSession().getSettings().isGuest() || app.canSaveRemotely());
    }

    public final void confirmExit() {
        if (this.hasUnsavedChanges()) {
                this.showSaveDialog(new Runnable() {

                    @Override
                    public void run() {
                        AbstractEditActivity.exitActivity(AbstractEditActivity.this);
                    }
                });
        } else {
            this.exitScreen();
        }
    }

    public final void saveChanges(final Runnable action) {
        final SavingItemType item = this.getSavingItem();
        
        // A null saving item makes this a no-op: the callback never runs, so a pending exit does
        // not happen and the screen stays open.
        if (item != null) {
            final AbstractBaseApplication app = this.getAppInstance();

            if (this.canSaveDirectly()) {
                // The callback goes to the subclass's task; when it runs depends on that task.
                this.startSaveTask(item, action).start(app.getExecutor());
            } else {
                 int itemKey = this.getItemKey(item);
                 // Without direct saving, the item key is fired on the config store and the
                 // callback runs synchronously right after.
                 app.getConfigStore().fire(itemKey);
                 action.run();
            }
        }
    }

    public final void showSaveDialog(final Runnable action) {
        final boolean saveToMobile = this.getAppInstance().canSaveRemotely();
        String message = this.getStringById(StringRes.save_dialog_message);

        // The extra note is appended only for a guest session that cannot save remotely; the two
        // parts of the message are separated by a blank line.
        if ((this.getUserSession().getSettings().isGuest()) && !saveToMobile) {
            message += "\n\n" + this.getString(StringRes.save_dialog_note);
        }

        final ThemedAlertDialog alert = new ThemedAlertDialog(this);
        
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(StringRes.save_dialog_title);
        alert.setMessage(message);
        
        alert.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(StringRes.save_dialog_positive), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Saving receives the same exit action, so the screen closes only when the save
                // path runs it.
                AbstractEditActivity.this.saveChanges(action);
            }
        });
        
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(StringRes.save_dialog_negative), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                discardChanges(action);
            }
        });
         alert.show();
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        this.showsTopBar = false;
    }

    public void showInfoToast(View view) {
        showDialog(2, null);
    }

}
