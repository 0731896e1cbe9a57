package unnamed;

import android.content.DialogInterface;

/**
 * Only closes the dialog: no flag is stored and nothing is tracked. It serves the close button of
 * the announcement dialog and of the analysis info dialog.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
	public final AnnouncementTask task;
	public final AnalysisInfoDialogTask owner;

	public DismissClickListener(
			AnnouncementTask task) {
		this.task = task;
		this.owner = null;
	}

	public DismissClickListener(AnalysisInfoDialogTask owner) {
		this.task = null;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
