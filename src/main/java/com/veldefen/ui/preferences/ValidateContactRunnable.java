package com.veldefen.ui.preferences;

import com.veldefen.ui.alert.ContactView;

public class ValidateContactRunnable implements Runnable {

    public final SaveContactsTask task;
    public final Object lock;
    public final ContactView view;

    /**
     * Runnable posted to the main thread that asks the contact view to
     * validate itself, marks the task as invalid if it fails and then wakes up
     * the waiting task.
     */
    public ValidateContactRunnable(SaveContactsTask task, Object lock, ContactView view) {
	this.task = task;
	this.lock = lock;
	this.view = view;
    }

    @Override
    public void run() {
	// The task holds this lock from posting until wait() releases it. So this block cannot notify
	// before the task is waiting, and the wake-up is not lost.
	synchronized (lock) {
	    if (view.validateContact(true, true)) {
		lock.notify();
	    } else {
		// valid is set before notify so the woken task sees the result.
		SaveContactsTask.setValid(task, false);
		lock.notify();
	    }
	}

    }

}
