/*
 * Negative-button handler: it runs the manager's cancel path, storing the stop flag when the event
 * honours it, tracks a cancel with the don't-show-again state, then dismisses.
 */
package unnamed;

import android.content.DialogInterface;

public class DoneClickListener implements DialogInterface.OnClickListener {
	public final AnnouncementTask task;
	public final WebPageDialog dialog;

	public DoneClickListener(AnnouncementTask task,
			WebPageDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.manager.dispatchCancel(task.dto);
		task.manager.trackClosed(task.dto,
				false, true,
				this.dialog.isDontShowAgainChecked());
		dialog.dismiss();
	}
}
