/*
 * Shows a themed dialog for one received analysis message. The dialog holds a message view with
 * the title, the analysis headline and its timestamp, plus an icon and a close button.
 */
package unnamed;

import android.content.DialogInterface;

public class AnalysisInfoDialogTask implements Runnable {
    public final AnalysisRequestCallback callback;
    public final String title;

    public AnalysisInfoDialogTask(AnalysisRequestCallback callback, String title) {
        this.callback = callback;
        this.title = title;
    }

    @Override
    public void run() {
        ThemedAlertDialog dialog = new ThemedAlertDialog(callback.context);
        // The timestamp is multiplied by 1000L in long arithmetic, so 1500 becomes 1500000.
        MessageView messageView = new MessageView(callback.context, title, callback.analysis.getNewsHeadline().getHeadline(), callback.analysis.getTimestamp() * 1000L);
        messageView.showIcon();
        dialog.setTitle(callback.context.getString(StringIds.analysisTitle));
        dialog.setView(messageView);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, callback.context.getString(StringIds.close), new DismissClickListener(this));
        dialog.show();
    }

}
