/*
 * Stores the checkbox state as the event's don't-show-again flag, which showAnnouncement reads
 * before scheduling; unchecking writes false, so the event can show again.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener {
	public final AnnouncementTask task;

	public DontShowAgainListener(
			AnnouncementTask task) {
		this.task = task;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor = AnnouncementManager.getPrefs(task.manager)
				.edit();
		editor.putBoolean(
				"ANNOUNCEMENT_DONT_SHOW_AGAIN"
						+ task.dto.getId(),
						isChecked);
		editor.apply();
	}

}
