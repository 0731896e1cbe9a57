/*
 * Builds a view that renders one message as HTML in a WebView, colored from the app configuration,
 * with the title and formatted timestamp above the message body. A hidden info icon is pinned to
 * the top trailing corner. showIcon reveals it, and tapping it opens a themed dialog with an info
 * message and an OK button. All child views are built once in the constructor, so the content,
 * title and timestamp are fixed for the view's lifetime.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MessageView extends FrameLayout {

    public final String content;
    public final long timestamp;
    public final String title;
    public ImageView icon;

    public MessageView(Context context, String content, String title, long timestamp) {
        super(context);
        this.content = content;
        this.title = title;
        this.timestamp = timestamp;
        setupViews();
    }

    /**
     * The CSS block takes font and colors from the same config values used for the view and
     * WebView backgrounds, so the page matches its container. The page body is the header
     * paragraphs followed by the content as given.
     */
    public final void setupViews() {
        setMinimumHeight(400);
        setMinimumWidth(400);
        setBackgroundColor(AppGlobals.getConfig().getBackgroundColor());
        WebView wv = new WebView(getContext());
        wv.setBackgroundColor(AppGlobals.getConfig().getBackgroundColor());
        String style = "<head> <style> body {font-family: 'roboto'; color: "
                + ArgbColorUtils.toCssColor(AppGlobals.getConfig().getTextColor())
                + "; background-color: " + ArgbColorUtils.toCssColor(AppGlobals.getConfig().getBackgroundColor())
                + ";} </style> </head>";
        String header = "<p><b>" + (title != null ? TextUtils.htmlEncode(title) : null) + "</b></p>" + "<p>"
                + DateFormat.format("dd-MMMM-yyyy kk:mm:ss", timestamp)
                + "</p>";
        wv.loadDataWithBaseURL(null, "<html>" + style + " <body> " + header + content + "</body></html>",
                "text/html", "utf-8", "about:blank");

        addView(wv);

        icon = new ImageView(getContext());
        AppModule.applyTintedIcon(icon,
                DrawableIds.ic_info, AppGlobals.getConfig().getIconColor(),
                AppGlobals.getConfig().getPalette().getHighlightColorValue(), getResources());
        icon.setVisibility(GONE);
        // Sizes scale from dp by AppGlobals.density: at density 2.0 the icon is 96 px square with
        // 20 px padding on each side.
        int density = (int) (10 * AppGlobals.density);
        int size = (int) (AppGlobals.density * 48);
        icon.setPadding(density, density, density, density);
        LayoutParams layoutParams = new LayoutParams(size, size);
        // END follows layout direction and so sits at the left edge in right-to-left layouts,
        // while RIGHT is fixed to the right edge.
        if (AppModule.isRtlSupported(getContext())) {
            layoutParams.gravity = Gravity.TOP | Gravity.END;
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemedAlertDialog dlg = new ThemedAlertDialog(getContext());
                dlg.setButton(Dialog.BUTTON_POSITIVE, getContext().getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dlg.setMessage(getResources().getString(StringIds.info_message));
                dlg.show();
            }
        });
        addView(icon, layoutParams);
    }

    /**
     * The icon starts out GONE, and this is the only method here that makes it visible.
     */
    public void showIcon() {
        icon.setVisibility(VISIBLE);
    }
}
