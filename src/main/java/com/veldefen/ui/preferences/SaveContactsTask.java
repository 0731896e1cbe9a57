/*
 * Background job that validates each contact view on the main thread, one at a time, and then
 * stores the selected contacts, serialised, under DEFAULT_ALERT_CONTACTS. A cancel, a failed
 * validation, an interrupt or a duplicate stops it before anything is written.
 */
package com.veldefen.ui.preferences;

import android.content.SharedPreferences;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.ContactView;

import java.util.Vector;

import unnamed.StringUtils3;
import unnamed.UserWorkspaceStore;

public class SaveContactsTask implements Runnable {
    /**
     * Set to true before each view. ValidateContactRunnable sets it to false when validation
     * fails.
     */
    public boolean valid;
    public final AlertRecipientsPreferences owner;

    public SaveContactsTask(AlertRecipientsPreferences owner) {
	this.owner = owner;
    }

    public static void setValid(SaveContactsTask task, boolean valid) {
	task.valid = valid;
    }

    @Override
    public void run() {
	SharedPreferences userPrefs = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, owner
		.getServices().getSettings());
	if (owner.cancelRequested) {
	    owner.cancelRequested = false;
	    return;
	}
	Vector contacts = new Vector();
	for (int i = 0, cnt = owner.contactViews.size(); i < cnt; i++) {
	    ContactView contact = (ContactView) owner.contactViews.elementAt(i);
	    // A new lock for each contact. The post happens while this thread holds the lock, so the
	    // main-thread runnable cannot notify until wait has released it, and the wake-up is not
	    // lost.
	    Object contactLock = new Object();
	    valid = true;
	    synchronized (contactLock) {
		AbstractBaseApplication.mainHandler.post(new ValidateContactRunnable(this, contactLock, contact));
		try {
		    contactLock.wait();
		} catch (InterruptedException e) {
		    e.printStackTrace();
		    return;
		}
	    }
	    if (owner.cancelRequested) {
		owner.cancelRequested = false;
		return;
	    }
	    if (!valid) {
		return;
	    }
	    // Duplicates are found with contains, that is by AlertContact equality. For example, with
	    // views A, B, A the third one triggers the toast and the stored list stays unchanged.
	    if (contacts.contains(contact.getSelectedContact())) {
		AbstractBaseApplication.mainHandler.post(new DuplicateContactToast(this, contact));
		return;
	    }
	    contacts.add(contact.getSelectedContact());
	}
	SharedPreferences.Editor editor = userPrefs.edit();
	String serialized = StringUtils3.serializeToBase64(contacts);
	editor.putString("DEFAULT_ALERT_CONTACTS", serialized);
	// commit writes synchronously, which is acceptable here on the background thread.
	editor.commit();
    }
}
