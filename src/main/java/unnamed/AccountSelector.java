/*
 * Adds the instruments held by the parent listener to a trade board for one trading account,
 * chosen when the view is clicked. With no accounts it shows a toast and stops. With exactly one
 * it adds to that account at once. With more it opens a single-choice dialog whose OK button adds
 * to the picked account. The item listener writes the choice into selectedIndex and the OK
 * listener reads it back.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.Arrays;
import java.util.List;

public class AccountSelector extends TradeBoardAddClickListener {
	public final List<AccountRecord> accounts;
	/**
	 * Index picked in the dialog. It is -1 until a dialog is first shown, and each new dialog sets
	 * it to 0.
	 */
	public int selectedIndex;
	
	public AccountSelector(final Activity activity, List instruments,
                           final List<AccountRecord> accounts) {
		super(activity, instruments, null);
		this.accounts = accounts;
		selectedIndex = -1;
	}

	public final Resources getResources() {
		return activity.getResources();
	}
	@Override
	public void onClick(View v) {			
		final int accountCount = accounts.size();
		CharSequence[] accountNames = new CharSequence[accountCount];
		for (int i = 0; i < accounts.size(); i++) {
			accountNames[i] = accounts.get(i).getName();
		}
		
		if (accountCount == 0) {
			Toast.makeText(activity, AbstractBaseApplication.resources.getString(StringRes.noTradingAccounts), Toast.LENGTH_LONG).show();
			return;
		}
		if (accountCount == 1) {
			addInstrumentsToTradeBoard(instruments, accounts.get(0));
		} else {
			ThemedArrayAdapter adapter = new ThemedArrayAdapter(activity, ResourceIds4.selectDialogItem, Arrays.asList(accountNames));				
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, 
                    ThemedAlertDialog.getThemeResId()));
	        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedIndex = which;
				}
			});
	        // Matches the preselected row 0 passed to setSingleChoiceItems, so pressing OK without
	        // tapping a row uses the first account.
	        selectedIndex = 0;
	        builder.setNegativeButton(getResources().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	dialog.dismiss();                                
                }
            });
            builder.setPositiveButton(getResources().getString(StringRes.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Covers an index that no longer fits if accounts shrank while the dialog was
                    // open. In that case OK only closes the dialog and adds nothing.
                    if(selectedIndex < 0 || selectedIndex >= accounts.size()) {
                        return;
                    }
                    final AccountRecord account = accounts.get(selectedIndex);
                    addInstrumentsToTradeBoard(instruments, account);
                }
            });
            	            
	        AlertDialog alert = builder.create();
	        alert.show();
		}
		
	}

}
