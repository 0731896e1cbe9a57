/*
 * Menu row model that acts as its own click and checked-change listener and reports toggles of the
 * owning study item to onToggled with the stored extras.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import java.util.Map;

public abstract class ToggleRowListener extends MenuItemModel implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public final StudyItem owner;
	public final Map extras;

	public ToggleRowListener(StudyItem owner, boolean checked, Map extras) {
		super(owner.getName2(), null, true, checked);
		this.owner = owner;
		this.extras = extras;
	}

	@Override
	public final View.OnClickListener getListener() {
		return this;
	}

	@Override
	public final void setChecked(boolean check) {
		// Setting the current state again does nothing, so this path fires onToggled only on a
		// real change; onCheckedChanged forwards every callback.
		if (isChecked() == check)
			return;
		super.setChecked(check);
		onToggled(this.owner, check, this.extras);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.setChecked(isChecked);
		onToggled(this.owner, isChecked, this.extras);
	}

	@Override
	public final void onClick(View v) {
		// Clicks only log; toggling comes through the checked-change callback.
		Log.d(ToggleRowListener.class.getName(), "onClick: ");
	}

	public abstract void onToggled(StudyItem studyItem, boolean isChecked, Map extras);
}
