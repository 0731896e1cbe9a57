/*
 * Done-button handler: a URL is opened with a plain view intent and no tracking; without one, the
 * manager's dispatchDone routes the done page and tracks the close.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class LinkClickListener implements DialogInterface.OnClickListener {
	public final AnnouncementTask task;
	public final String url;

	public LinkClickListener(
			AnnouncementTask task, String url) {
		this.task = task;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			task.activity.startActivity(intent);
		}
		else {
			task.manager.dispatchDone(task.dto);
		}
	}
}
