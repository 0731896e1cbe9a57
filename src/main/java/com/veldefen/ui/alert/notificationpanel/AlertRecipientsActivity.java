/*
 * Shows an AlertEditor for an alert's title, message and recipient contacts and returns them to
 * the caller only when every contact passes ContactRepository.isValidContact. The back key and the
 * action-bar home button both go through saveRecipients. It checks the contacts, sets result 567
 * with the title, message, title-changed flag and wrapped contact list, and reports whether it
 * succeeded; leaving the screen depends on that answer.
 */
package com.veldefen.ui.alert.notificationpanel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veldefen.alerts.component.AlertContact;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarView;

import java.util.List;

import unnamed.AlertEditor;
import unnamed.ContactRepository;
import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public class AlertRecipientsActivity extends BaseActivity
	{
	public AlertEditor recipientsPanel;
	
	
	private void setupActionBar()
		{
		actionBar.setDisplayOptions(14);
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.alertRecipients));
		actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener()
			{
			@Override
			public boolean onHomeClicked(View view)
				{
				// Returns true when saving failed and false when it succeeded, the reverse of
				// handleBack's value.
				return !handleBack(AlertRecipientsActivity.this);
				}
			});
		}
	
	public static boolean handleBack(AlertRecipientsActivity activity)
		{
		return activity.saveRecipients();   
		}
	
	
	private void initPanel(FrameLayout layout)
		{
		setContentBackground(AppNavigation.getAppState().getBackgroundColor());
		
		recipientsPanel = new AlertEditor(this, layout, getIntent().getExtras(), false);
		}
	
	
	public final boolean saveRecipients()
		{
		final String title = recipientsPanel.getTitleText();
		final String message = recipientsPanel.getMessageText();
		// A null contact list passes validation and is sent on as a wrapper holding null; an empty
		// list also passes.
		final List<AlertContact> recipients = recipientsPanel.getContacts();
		boolean isValid = true;
		
		// every contact is checked, even after an invalid one is found
		if (recipients != null)
			{
			for (int i=0; i<recipients.size(); i++)
				{
				if (!ContactRepository.isValidContact(recipients.get(i), true))
					{
					isValid = false;
					}
				}
			}
		
		if (isValid)
			{
			final boolean titleCustom = recipientsPanel.isTitleChanged();
			Intent intent = new Intent();
			intent.putExtra("alertTitle", title);
			intent.putExtra("alertMessage", message);
			intent.putExtra("alertTitleCustom", titleCustom);
			// The list is wrapped in the Serializable ContactWrapper so it travels as one intent
			// extra.
			intent.putExtra("alertRecipients", new ContactWrapper(recipients));
			setResult(567, intent);
			}
		
		return isValid;
		}
	
	@Override
	public void onBackPressed()
		{
		// With any invalid contact, the activity stays open and no result is set.
		if (saveRecipients())
			super.onBackPressed();
		}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		setPageTitle(AbstractBaseApplication.resources.getString(StringRes.alertRecipients));
		super.onCreate(savedInstanceState);
		
		if (!canProceed())
			return;
		
		setContentView(ResourceIds4.panelActivity);
		FrameLayout layout = (FrameLayout) findViewById(ViewIds.panelContainer);
		initPanel(layout);
		setupActionBar();
		}
	}
