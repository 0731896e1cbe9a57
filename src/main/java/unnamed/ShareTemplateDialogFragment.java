/*
 * Dialog fragment for a share-template form. onCreateDialog inflates a padded frame layout and
 * builds a ShareTemplateView over it with the argument bundle and the current session. It then
 * places the layout in a themed alert dialog whose cancel button dismisses the fragment. The field
 * and value getters read from that view, so they work only after onCreateDialog has run. Each time
 * the fragment starts, the dialog is widened to the parent's width.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;

public class ShareTemplateDialogFragment extends DialogFragment {
	/**
	 * Filled by the two-argument constructor; after the framework re-creates the fragment through
	 * the empty constructor, it stays null until onCreateDialog reads the arguments back.
	 */
	public Bundle	  bundle = null;
	public Context   context = null;	
	public ShareTemplateView templateView;
	
	/**
	 * The constructor the framework calls when it re-creates the dialog after a rotation or a
	 * process restore. onCreateDialog then takes the screen and the kept arguments.
	 */
	public ShareTemplateDialogFragment() {
	}

	public ShareTemplateDialogFragment(Context context, Bundle bundle) {
		super();
		this.context = context;
		this.bundle = bundle;
		// Storing the bundle as arguments as well lets it outlive re-creation, when only the
		// no-argument constructor runs.
		this.setArguments(bundle);
		this.setShowsDialog(true);
	}
	
	public HashMap getTemplateFields(){
		return this.templateView.getFields();
	}
	
	public HashMap getTemplateValues(){
		return this.templateView.getValues();
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// A null context means the fragment was re-created, so the context and the bundle are both
    	// restored from the activity and the kept arguments.
    	if (context == null) {
    		context = getActivity();
    		bundle = getArguments();
    	}
    	ThemedAlertDialog builder = new ThemedAlertDialog(context);
    	
    	FrameLayout inptusView = (FrameLayout) getActivity().getLayoutInflater().inflate(ResourceIds4.shareTemplateLayout, null, false);		
        inptusView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        inptusView.setPadding(10, 10, 10, 20);
		BaseTradingSession appTheme = ((AbstractBaseApplication)this.getActivity().getApplication()).getCurrentSession();
        templateView = new ShareTemplateView(context, inptusView, this.bundle, appTheme);
        
        builder.setView(inptusView);
        builder.setTitle("Share Template");
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancelLabel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareTemplateDialogFragment.this.dismiss();				
			}
		});
        
        return builder;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature has to come before the window content is set, so it runs ahead of the
		// base class call.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    Dialog dialog = getDialog();
	    if (dialog != null) {
	        // Set in onStart, once the dialog window exists: full parent width, with the height
	        // following the content.
	        int width = ViewGroup.LayoutParams.MATCH_PARENT;
	        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        dialog.getWindow().setLayout(width, height);
	    }
	}
}
