/*
 * A DialogFragment that shows an AlertEditor panel inside a themed dialog for sharing an alert. On
 * OK every recipient is validated. If all pass, the title, message, custom-title flag and
 * recipients go to the result listener in an Intent with code 567 and the fragment dismisses.
 * shouldDismiss runs the same check, so the dialog stays open when a recipient fails. The panel
 * exists only after onCreateDialog has run, and both OK handlers depend on it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.notificationpanel.ContactWrapper;

import java.util.List;

public class AlertShareDialog extends DialogFragment {

	public Quote2 alert;
	
	public Context context;
	
	/**
	 * Set after construction through setListener; while it is null, OK sends nothing.
	 */
	public ConditionEditorDialog.ResultListener listener;
	
	public AlertEditor panel;
	
	public Bundle args;
	
    /**
     * args are kept for the AlertEditor that is created when the dialog is built.
     */
    public AlertShareDialog(Context context, Quote2 alert, Bundle args) {
        super();
        this.context = context;

        this.alert = alert;
        this.args = args;
        setShowsDialog(true);
    }

	public void setListener(ConditionEditorDialog.ResultListener listener) {
		this.listener = listener;
	}
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ThemedAlertDialog alertDialog = new ThemedAlertDialog(context) {
			@Override
			public boolean shouldDismiss(DialogInterface dialog, int which) {
				// OK stays open, with the edits, while a recipient fails the check (which tells the
				// user what is wrong); then its listener neither runs nor sends.
				boolean valid = true;
				// Only the positive button is checked; every other button returns true.
				if (which == BUTTON_POSITIVE && null != listener) {
					for (Object recipient : panel.getContacts()) {
						// The non-short-circuit & calls isValidContact for every recipient, even
						// after one has failed.
						valid = valid & ContactRepository.isValidContact((AlertContact) recipient, true);
					}
				}
				return valid;
			}
		};
		
		// Requires the fragment to be attached to an activity.
		LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
		FrameLayout layout = (FrameLayout) layoutInflater.inflate(ResourceIds4.alertDialogFrame, null, false);
	        
	    layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
	    layout.setPadding(10, 10, 10, 20);
	    
	    panel = new AlertEditor(context, layout, args, false);
	    
	    alertDialog.setView(layout);
	    alertDialog.setTitle(AbstractBaseApplication.instance.getString(StringRes.shareAlertTitle));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.instance.getString(StringRes.okLabel),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                    	
                        if (null != listener) {
                        	
                        	String alertTitle = panel.getTitleText();
                        	String alertMessage = panel.getMessageText();
                        	List recipients = panel.getContacts();
                        	boolean valid = true;
                        	
    	                	// The check is repeated so nothing is sent if any contact fails; an
    	                	// empty recipient list leaves valid true.
    	                	for (int i = 0; i < recipients.size(); i++) {
    	                		valid = valid & ContactRepository.isValidContact((AlertContact)recipients.get(i), true);
    	                	}
    	                    
    	                	if (valid) {
	                        	boolean titleCustom = panel.isTitleChanged();
	                        
		                        Intent intent = new Intent();
		                        intent.putExtra("alertTitle", alertTitle);
		                        intent.putExtra("alertMessage", alertMessage);
		                        intent.putExtra("alertTitleCustom", titleCustom);
		                        // Recipients are wrapped in a ContactWrapper so the list can be
		                        // stored as an Intent extra.
		                        intent.putExtra("alertRecipients", new ContactWrapper(recipients));
	                        
		                        listener.onResult(intent, 567);
	                        
	                        	AlertShareDialog.this.dismiss();
	                        }
                        }
                    }
               });

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.instance.getString(StringRes.cancelLabel),
				new DialogInterface.OnClickListener() {
					
					public void onClick(final DialogInterface dialog, final int which) {
						AlertShareDialog.this.dismiss();
					}
				});
		return alertDialog;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before super
        // builds the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
}
