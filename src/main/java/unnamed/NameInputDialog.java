/*
 * Click handler that asks the user for a new name in an input dialog and passes a valid, trimmed
 * name to the subclass. A click first checks that the session's instruments contain the subclass's
 * current value. If they do not, it shows an invalid-symbol confirmation and stops. Otherwise the
 * dialog's dismissal check runs validateInput, which shows a toast and rejects names that are
 * blank or already used by a tab. The save button repeats the empty and duplicate checks before
 * calling onValueEntered. Subclasses supply the title, hint, error text and current value.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * Opens a dialog with an input field for a name when the view is clicked
 * and passes a valid entered name on.
 */
public abstract class NameInputDialog implements View.OnClickListener {

    public final Activity activity;
    public final Quote2 validator;

    public NameInputDialog( Activity activity, Quote2 validator ) {
        this.activity = activity;
        this.validator = validator;
    }

    public static boolean checkInput( NameInputDialog dialog, String input ) {
        return dialog.validateInput( input );
    }

    public abstract String getDialogTitle();
    public abstract String getDialogMessage();
    public abstract String getErrorMessage();
    public abstract String getCurrentValue();
    public abstract void onValueEntered( String name );

    public final Resources getResources() {
        return this.activity.getResources();
    }

    public final AbstractBaseApplication getApp() {
        return (AbstractBaseApplication) this.activity.getApplication();
    }

    /**
     * Opens an input dialog to enter a name.
     */
    public final Dialog showDialog() {

        final AbstractBaseApplication app = this.getApp();
        final BaseTradingSession session = app.getCurrentSession();

        // The current value must be one of the session's instruments; otherwise the input dialog
        // is never created.
        if( !session.getInstruments().contains( this.getCurrentValue() ) ) {

            final AppEnvironment2 environment = app.getServiceLocator();
            final UserAccount settings = session.getSettings();
            final String symbolInvalidTitle = AbstractBaseApplication.resources.getString( StringRes.invalidSymbolTitle );
            final DialogHelper helper = new DialogHelper( this.activity, environment, settings );

            helper.showConfirmDialog( symbolInvalidTitle, StringRes.invalidSymbolMessage, StringRes.invalidSymbolButton );

            // Both paths return null: the dialog is shown rather than returned, so callers get no
            // handle to it.
            return null;
        }

        final InputDialog dialog = new InputDialog( this.activity ) {

            @Override
            public boolean shouldDismiss( final DialogInterface dialog, final int which ) {

                // Cancel always closes the dialog. Any other button closes it only when the
                // trimmed input passes validateInput, which also shows the error toast.
                if( Dialog.BUTTON_NEGATIVE == which ) {
                    return true;
                }

                final InputDialog inputDialog = (InputDialog) dialog;

                // The input is trimmed before validation, so surrounding spaces never count as
                // part of the name.
                final String input = inputDialog.getValue().trim();
                return NameInputDialog.checkInput( NameInputDialog.this, input );
            }
        };

        dialog.setHint( this.getDialogMessage() );
        dialog.setTitle( this.getDialogTitle() );

        final String save = this.getResources().getString( StringRes.save );
        dialog.setButton( DialogInterface.BUTTON_POSITIVE, save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {

                final InputDialog inputDialog = (InputDialog) dialog;

                final String input = inputDialog.getValue().trim();

                // Empty and duplicate input is ignored here as well, so onValueEntered only
                // receives a non-empty name that no tab uses at the moment of the click.
                if( input.length() <= 0 ) {
                    return;
                }

                final BaseTradingSession session = NameInputDialog.this.getApp().getCurrentSession();

                if( session.getProviderRegistry().hasTabNamed( input ) ) {
                    return;
                }

                NameInputDialog.this.onValueEntered( input );
            }
        } );

        final String cancel = this.getResources().getString( StringRes.cancel );
        dialog.setButton( DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // do nothing
            }
        } );

        dialog.show();

        return null;
    }

    /**
     * Checks that the input is not blank and not already in use.
     */
    public final boolean validateInput( final String input ) {

        // Each rejection shows a long toast before returning false, so the user sees why the
        // dialog stayed open.
        if( StringUtils3.isBlank( input ) ) {
            Toast.makeText( this.activity, this.getErrorMessage(), Toast.LENGTH_LONG ).show();
            return false;
        }

        final AbstractBaseApplication app = this.getApp();
        final BaseTradingSession session = app.getCurrentSession();

        if( session.getProviderRegistry().hasTabNamed( input ) ) {
            Toast.makeText( this.activity, StringRes.nameAlreadyExists, Toast.LENGTH_LONG ).show();
            return false;
        }

        return true;
    }

    @Override
    public final void onClick( final View view ) {
        this.showDialog();
    }
}
