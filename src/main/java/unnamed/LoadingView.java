/*
 * Vertical layout with a spinner styled through a themed context and, when the text is not blank,
 * a caption below it that takes the app's text style and the presenter's color. It starts hidden,
 * so callers must make it visible to show it.
 */
package unnamed;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, String loadingText) {
        super(context);

        setOrientation(VERTICAL);

        ContextThemeWrapper styledContent = new ContextThemeWrapper(context, StyleIds.progressStyle);
        ProgressBar progressBar =
                new ProgressBar(styledContent);
        this.addView(progressBar);

        if (!StringUtils3.isBlank(loadingText)) {
            TextView textView = new TextView(context);
            textView.setText(loadingText);
            AppModule.applyTextStyle(textView, AppModule.getThemeHost(textView.getContext()));
            textView.setTextColor(AppGlobals.getAppInstance().getPresenter().getAxisDecimals());
            this.addView(textView);
        }

        setVisibility(GONE);
    }
}
