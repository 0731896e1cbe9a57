/*
 * Builds and shows one announcement dialog when the delayed post fires. It uses the current
 * activity when one is known, otherwise the one given at scheduling, and does nothing over the
 * terms-and-conditions screen. The content is either a web page named by the content's handler or
 * a plain message, with templates filled from the session settings when the content is checked.
 * Buttons are added only with a navigation bar, and their listeners route clicks back to the
 * manager.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldefen.core.config.events.EventDTO;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.termsandcond.TradingCentralTCActivity;

public class AnnouncementTask implements Runnable {
	public final EventDTO dto;
	public final Activity activity;
	public final AnnouncementManager manager;

	public AnnouncementTask(AnnouncementManager manager, EventDTO event,
			Activity activity) {
		this.manager = manager;
		this.dto = event;
		this.activity = activity;
	}

	@Override
	public void run() {
		final EventContent c = dto.getContent();
		Activity screen = activity;
		final Activity activeActivity = AppNavigation.getCurrentActivity();
		if (activeActivity != null) {
			screen = activeActivity;
		}
		if (screen instanceof TradingCentralTCActivity) {
			return;
		}
		final WebPageDialog dialog = new WebPageDialog(screen);
		if (!dto.isCancelVisible()) {
			dialog.setCancelable(false);
		}
		if (dto.isNavigationBar()) {
			final String title = c
					.getDisplayName(AnnouncementManager.getLanguage(manager));
			dialog.setTitle(c.isChecked() ? TemplateFiller.fillTemplate(title,
					AnnouncementManager.getSession(manager).getSettings())
					: title);
		}
		if (c.getHandler() != null) {
			final AnnouncementListener listener =
					new AnnouncementCallback(this, dialog);
			String htmlData = c.getHandler().getName();
			// The placeholder gets the app language when the handler lists it, else the content's
			// fallback name: with "de" listed, "page_{language}" becomes "page_de".
			if (c.getHandler().getItems() != null
					&& c.getHandler().getItems().contains(
							AnnouncementManager.getLanguage(manager))) {
				htmlData = htmlData.replace("{language}",
						AnnouncementManager.getLanguage(manager));
			}
			else if (c.getName() != null) {
				htmlData = htmlData.replace("{language}", c.getName());
			}
			if (c.isChecked()) {
				dialog.setup(htmlData, listener,
						TemplateFiller
								.toTemplateJson(AnnouncementManager
										.getSession(manager).getSettings()));
			}
			else {
				dialog.setup(htmlData, listener, null);
			}
			if (!dto.isNavigationBar()) {
				dialog.setShowButton(true);
			}
		}
		else {
			String message = c
					.getMessage(AnnouncementManager.getLanguage(manager));
			message = c.isChecked() ? TemplateFiller.fillTemplate(message,
					AnnouncementManager.getSession(manager).getSettings())
					: message;
			dialog.setMessage(message);
		}

		if (dto.isAllowDontShow()) {
			dialog.setCheckboxOptions(true, new DontShowAgainListener(this));
		}
		if (dto.isNavigationBar()) {
			final String url = dto.getEffectiveDoneUrlAndroid();
			final boolean isCancelVisible = dto.isCancelVisible();
			// The done button needs a URL or a done page; its listener opens the URL, or without
			// one runs dispatchDone.
			if (url != null || dto.getDonePage() != null) {
				String doneName = c
						.getDoneLabel(AnnouncementManager.getLanguage(manager));

				doneName = c.isChecked() ? TemplateFiller.fillTemplate(
						doneName,
						AnnouncementManager.getSession(manager).getSettings())
						: doneName;
				dialog.addButton(
						DialogInterface.BUTTON_POSITIVE, doneName,
						new LinkClickListener(this, url));
			}
			if (isCancelVisible) {
				String cancelName = c.getCancelLabel(AnnouncementManager
						.getLanguage(manager));

				cancelName = c.isChecked() && cancelName != null ? TemplateFiller
						.fillTemplate(
								cancelName,
								AnnouncementManager.getSession(manager)
										.getSettings()) : cancelName;
				// The negative button runs the cancel path: stop flag, tracking, dismissal.
				dialog.addButton(
						DialogInterface.BUTTON_NEGATIVE, cancelName,
						new DoneClickListener(this, dialog));
			}
			// Without a URL or cancel button a neutral close is added, so a done page alone gets
			// it beside the done button.
			if (url == null && !isCancelVisible) {
				dialog.addButton(DialogInterface.BUTTON_NEUTRAL,
						AbstractBaseApplication.appContext.getString(StringRes.neutralButton),
						new DismissClickListener(this));
			}
		}
		dialog.showDialog(dto.isFullScreen());
	}
}
