/*
 * Shows a long toast naming the email of a contact that appears twice. SaveContactsTask posts it
 * to the main thread just before it stops without saving.
 */
package com.veldefen.ui.preferences;

import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.ContactView;

import unnamed.StringRes;

public class DuplicateContactToast implements Runnable {
    public final SaveContactsTask task;
    public final ContactView view;

    public DuplicateContactToast(SaveContactsTask task, ContactView view) {
	this.task = task;
	this.view = view;
    }

    @Override
    public void run() {
	Toast.makeText(
		task.owner,
		AbstractBaseApplication.resources.getString(StringRes.DUPLICATE_CONTACT_MESSAGE, view.getSelectedContact()
			.getEmail()), Toast.LENGTH_LONG).show();
    }
}
