package unnamed;

import android.content.DialogInterface;

/**
 * Only closes the dialog: no flag is stored and nothing is tracked.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
	public final AnnouncementTask task;

	public DismissClickListener(
			AnnouncementTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
