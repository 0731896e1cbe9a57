/*
 * Shows one web address in a web view fragment, with an action bar title, and can return to a
 * parent activity when the screen is left. The static builders pack the address, title, parent
 * class and optional leave-dialog settings into intent extras, and onCreate reads them back into
 * the fields. Back presses may first ask for confirmation through a dialog built from the dialog
 * settings. When the activity actually finishes, or the home button is pressed, a launch of the
 * parent class in a cleared new task is handed to the application as pending navigation rather
 * than started directly.
 */
package com.veldefen.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import java.io.Serializable;

import unnamed.ActivityLauncher;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.WebViewFragment;

public class BrowserActivity extends BaseActivity {
    /**
     * Read from the extras in onCreate; when null, leaving the screen schedules no parent launch.
     */
    public Class parentClass;
    /**
     * When null, back leaves at once; otherwise back first shows a leave-or-stay dialog.
     */
    public LeaveActivityDialogParams dialogParams;

    public BrowserActivity() {
    }

    /**
     * The extra keys must match the ones onCreate reads; the Class object travels as a
     * Serializable extra.
     */
    public static Intent createIntent(Context context, String uri, String title, Class parentClass) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("com.veldefen.URL", uri);
        intent.putExtra("com.veldefen.title", title);
        intent.putExtra("com.veldefen.PARENT_CLASS", parentClass);

        return intent;
    }

    public static void start(Context context, String uri, String title, Class parentClass) {
        context.startActivity(createIntent(context, uri, title, parentClass));
    }

    public static void startWithDialog(Context context, String uri, String title, Class parentClass, LeaveActivityDialogParams dialogParams) {
        Intent intent = createIntent(context, uri, title, parentClass);
        intent.putExtra("com.veldefen.DIALOG_PARAMS", dialogParams);
        context.startActivity(intent);
    }

    /**
     * Does nothing without a parent class. NEW_TASK together with CLEAR_TASK makes the parent
     * start in a task whose existing activities are cleared first.
     */
    public final void navigateToParent() {
        if (parentClass != null) {
            AbstractBaseApplication app = getAppInstance();
            Intent intent = new Intent(this, parentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.setPendingNavigation(new ActivityLauncher(this, intent, 0, 0, false));
        }
    }

    @Override
    public void onBackPressed() {
        if (dialogParams != null) {
            ThemedAlertDialog dialog = new ThemedAlertDialog(this);
            dialog.setMessage(dialogParams.message);
            dialog.setTitle(dialogParams.title);
            // leave the screen
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.leave), 
            		new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Called through BrowserActivity.super because calling onBackPressed here
					// would reach this override and show the dialog again.
					BrowserActivity.super.onBackPressed();
					if (isFinishing()) {
						// navigate to the parent activity once this one is finishing
						navigateToParent();
					}
				}
            });
            // stay on the screen
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.cancel), 
            		new DialogInterface.OnClickListener() {
                // An empty listener is enough: the dialog dismisses itself and the activity stays.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else {
        	super.onBackPressed();
			if (isFinishing()) {
				// navigate to the parent activity once this one is finishing
				navigateToParent();
			}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When canProceed returns false, setup stops here, so no content is set and both fields
        // stay null.
        if (!canProceed()) {
            return;
        }
        
        Bundle b = getIntent().getExtras();
        String uri = b.getString("com.veldefen.URL");
        String title = b.getString("com.veldefen.title");
        parentClass = (Class) b.getSerializable("com.veldefen.PARENT_CLASS");
        dialogParams = (LeaveActivityDialogParams) b.getSerializable("com.veldefen.DIALOG_PARAMS");

        FrameLayout frame = new FrameLayout(this);
        // Id 1 is the container the fragment transaction below adds the web view fragment to.
        frame.setId(1);
        setContentView(frame);
        // configure the back button and title
        actionBar.setDisplayOptions(12);
        actionBar.setTitle(title);
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
			
			// The home button skips the leave dialog and always finishes after scheduling the
			// parent launch.
			@Override
			public boolean onHomeClicked(View v) {
				navigateToParent();
				finish();
				return true;
			}
		});
        actionBar.reset();

        WebViewFragment f = WebViewFragment.newInstance(uri);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(frame.getId(), f, "BrowserFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Serializable so it can be passed as an intent extra by startWithDialog; title and message
     * fill the leave dialog.
     */
    public static class LeaveActivityDialogParams implements Serializable {
        public String title;
        public String message;
    }
}
