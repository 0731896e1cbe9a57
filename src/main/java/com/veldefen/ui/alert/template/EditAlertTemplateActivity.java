/*
 * Edits an alert template inside an AlertTemplateEditor built from the launching intent's extras,
 * with a close button and, unless the template is not private, a save button. Child screens report
 * back through onActivityResult: result 123 carries condition text and 234 carries condition
 * parameters, both applied to the editor's AlertConditionPanel. While resumed the activity
 * registers itself with AppNavigation. onPause unregisters it and schedules, 100 ms later, a
 * template refresh that also hides the template layout; onResume cancels that task if it comes
 * back first, resets the chart and shows the layout again.
 */
package com.veldefen.ui.alert.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.conditionpanel.AlertConditionPanel;
import com.veldefen.ui.views.HoloButton;

import unnamed.AlertTemplateDetails;
import unnamed.AlertTemplateEditor;
import unnamed.AppNavigation;
import unnamed.ConditionParams;
import unnamed.ResourceIds4;
import unnamed.AlertTemplateInformation;
import unnamed.StringRes;
import unnamed.ViewIds;

public class EditAlertTemplateActivity extends BaseActivity 
    {    
    public Handler handler;
	public AlertTemplateEditor templateController;  
    
	private void setupActionBar()
        {
        actionBar.setDisplayOptions(14);
        actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.editTemplate));
        }
        

	public RelativeLayout templateLayout;

	private void initHandler()
		{
		// Runs on the main looper and does no message handling of its own. It is used only to post
		// the delayed task in onPause and to cancel it in onResume.
		handler = new Handler(Looper.getMainLooper())
			{
			@Override
			public void handleMessage(Message msg)
				{
				super.handleMessage(msg);
				}
			};
		}
	
	private void initViews(ViewGroup mainView)
        {
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());
        Bundle extras = getIntent().getExtras();
        templateController = new AlertTemplateEditor(this, mainView, extras);
        // The flag defaults to true, so a template without templateIsPrivate is editable; only an
        // explicit false disables saving.
        final boolean isReadOnly = !extras.getBoolean("templateIsPrivate", true);
        
        templateLayout = (RelativeLayout) findViewById(ViewIds.templateLayout);
        templateLayout.setVisibility(View.VISIBLE);
        templateLayout.setBackgroundColor(AppNavigation.getAppState().getColorScheme().getBackgroundColor());

        HoloButton closeButton = ((HoloButton) findViewById(ViewIds.closeButton));
        HoloButton saveButton = ((HoloButton) findViewById(ViewIds.saveButton));
        
        // The close button finishes without calling saveTemplate, so unsaved edits are dropped.
        closeButton.setOnClickListener(new View.OnClickListener()
			{
			@Override public void onClick(View v)
				{ finish(); }
			});
        
        if (isReadOnly)
			saveButton.setEnabled(false);
		else
			{
			saveButton.setOnClickListener(new View.OnClickListener()
				{
				@Override public void onClick(View v)
					{
					getTemplateController(EditAlertTemplateActivity.this).saveTemplate();
					finish();
					}
				});			
			}
        }
    
    public final boolean isChannelOperator(String operator)
		{
		// A null operator is treated as not a channel operator rather than passed to fromValue.
		if (operator == null) return false;
		RelationalOperator rel = RelationalOperator.fromValue(operator);
		// Only the four channel operators (entering, exiting, inside and outside) count; every
		// other value from fromValue gives false.
		if (rel == RelationalOperator.ENTERING_CHANNEL || 
				rel == RelationalOperator.EXITING_CHANNEL ||
				rel == RelationalOperator.INSIDE_CHANNEL ||
				rel == RelationalOperator.OUTSIDE_CHANNEL)
			return true;
		else
			return false;    			
		}
    
    public void updateCondition(int preview, AlertTemplateDetails template, AlertTemplateInformation req)	
		{
		templateController.updateTemplate(preview, template, req);
		}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		AlertConditionPanel controller = getTemplateController(EditAlertTemplateActivity.this).getController();
		// Result 123 with conditionText matches what AlertCustomKeyboardActivity sets when it
		// returns an expression.
		if (resultCode == 123)
			controller.setConditionText(data.getExtras().getString("conditionText"));
		else if (resultCode == 234)
			{
			ConditionParams params = new ConditionParams().fromBundle(data.getExtras());
			String operator = data.getExtras().getString("operatorSign");
			String preLogicalOperator = data.getExtras().getString("logicalOperator");
			boolean isEdit = data.getExtras().getBoolean("isEdit");
			// Channel operators are applied as range conditions and all others as single-operand
			// conditions; in both, isEdit is passed on unchanged as the last argument.
			if (isChannelOperator(operator))
				{
				if (isEdit)
					controller.applyRangeCondition(params, preLogicalOperator, true);
				else
					controller.applyRangeCondition(params, preLogicalOperator, false);
				}
			else
				{
				if (isEdit)
					controller.applySingleOperandCondition(params, preLogicalOperator, true);
				else
					controller.applySingleOperandCondition(params, preLogicalOperator, false);
				}
			}
		// Any other result code changes nothing here and only reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
		}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
		{
        setPageTitle(AbstractBaseApplication.resources.getString(StringRes.editTemplate));
        super.onCreate(savedInstanceState);
        if (!canProceed())
            return;

        setContentView(ResourceIds4.editTemplateActivity);
        ViewGroup mainView = (FrameLayout) findViewById(ViewIds.templateContainer);
        initViews(mainView);
        setupActionBar();
        // Created last. onPause skips the delayed task when it is not set.
        initHandler();
		}
    
    @Override
    public void onPause()
    	{
    	super.onPause();
        // The activity is unregistered as soon as it pauses, before the delayed task runs.
        AppNavigation.setEditAlertTemplateActivity(null);
        // The 100 ms delay lets a quick onResume cancel the refresh and hiding before they happen.
        if (handler != null) handler.postDelayed(new Runnable(){

			@Override
			public void run()
				{
				
				getTemplateController(EditAlertTemplateActivity.this).refreshTemplate();
				
                templateLayout.setVisibility(View.INVISIBLE);
				}
        	
        }, 100);
        
        
    	}
    
    @Override
    public void onResume()
		{
        super.onResume();
        AppNavigation.setEditAlertTemplateActivity(this);
        if (handler != null)
        	handler.removeCallbacksAndMessages(null);
        // These null checks cover a resume after canProceed stopped onCreate before the fields
        // were created.
        if (templateController != null)
        	templateController.resetChart();
        if (templateLayout != null)
        	templateLayout.setVisibility(View.VISIBLE);
		}
    /**
     * getTemplateController is how the save listener, onActivityResult and the delayed task reach
     * the editor through an activity reference.
     */
    public static AlertTemplateEditor getTemplateController(
			EditAlertTemplateActivity activity) 			{
		return activity.templateController; 				}
	
	public static RelativeLayout getTemplateLayout(
			EditAlertTemplateActivity activity) 			{
		return activity.templateLayout;						}
	
    }
