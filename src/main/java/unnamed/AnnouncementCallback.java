/*
 * Receives the web page dialog's cancel and done events for one announcement task and passes them
 * to its manager, tracking cancels with the dialog's don't-show-again state.
 */
package unnamed;

public class AnnouncementCallback implements AnnouncementListener {
	public final WebPageDialog dialog;
	public final AnnouncementTask task;

	public AnnouncementCallback(AnnouncementTask task,
			WebPageDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public void onCancel() {
		task.manager.dispatchCancel(task.dto);
		task.manager.trackClosed(task.dto,
				false, true,
				dialog.isDontShowAgainChecked());
	}

	@Override
	public void onDone() {
		task.manager.dispatchDone(task.dto);
	}

}
