/*
 * Progress dialog with its own layout and message text. The layout choice and background flag are
 * read in onCreate, so they must be set before the dialog is first shown. A message given before
 * onCreate is kept in pendingMessage and applied there, while a message given afterwards updates
 * the text view directly; attached mirrors whether the dialog's window is currently attached.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

public class LoadingDialog extends ProgressDialog {

    public TextView messageView;

    public boolean useCompactLayout;

    public boolean attached;

    public String pendingMessage;

    public boolean transparentBackground = false;

    public LoadingDialog(Context context) {
        super(context);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The message only appears if the chosen layout contains progress_layout_text; otherwise
        // messageView stays null and messages are never shown.
        if (useCompactLayout) {
            setContentView(R.layout.progress_dialog_compact);
        }
        else {
            setContentView(R.layout.progress_dialog);
        }

        messageView = (TextView) findViewById(R.id.progress_layout_text);

        ViewStyles.applyDefaultTheme(messageView);

        if(messageView != null) {
            messageView.setTextColor(AbstractBaseApplication.resources.getColor(R.color.text_color_title));
        }

        // Clears the background of progress_drawn_layout.
        if (transparentBackground) {
            View progressDrawnLayout = findViewById(R.id.progress_drawn_layout);
            progressDrawnLayout.setBackgroundDrawable(null);
        }

        // a message set before the view existed is shown now
        if (messageView != null) {
            if (pendingMessage != null) {
                messageView.setText(pendingMessage);
            }
            else {
                // With no pending message the text view is hidden; a later setMessage makes it
                // visible again.
                messageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        else {
            // Kept as a string and shown by onCreate; a second call before onCreate overwrites the
            // first.
            pendingMessage = message.toString();
        }
    }
}
