/*
 * Shows one message as a small HTML page in a WebView inside a frame at least 400 by 400. initView
 * reads the text and background colours from the theme host's presenter. It keeps them as hex
 * strings for the page CSS and applies the background int to both the frame and the WebView.
 * showMessage builds the page from a bold title, an optional date line and the body.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MessageView2 extends FrameLayout {

	public WebView webView;
	public String textColor, backgroundColor;

	public MessageView2(Context context) {
		super(context);
		initView();
	}

	public final void initView() {
		setMinimumHeight(400);
		setMinimumWidth(400);
		ChartStyle style = AppModule.getThemeHost(getContext()).getPresenter();
		textColor = ArgbColorUtils.toHex(style.getSizeConfigA());
		backgroundColor = ArgbColorUtils.toHex(style.getDecimals());
		setBackgroundColor(style.getDecimals());
		webView = new WebView(getContext());
		webView.setBackgroundColor(style.getDecimals());
		addView(webView);
	}

	public void showMessage(String text, String title, long date) {
		String style = "<head> <style> body {font-family: 'roboto'; color: "
		+ textColor + "; background-color: "
		+ backgroundColor + ";} </style> </head>";
		// The title is HTML-escaped, and a null title shows as "null"; text is appended unescaped,
		// so it is read as markup.
		String header = "<p><b>" + TextUtils.htmlEncode(String.valueOf(title)) + "</b></p>";
		// A date of zero or less leaves out the date line.
		if(date > 0L){
			header += "<p>"+
			DateFormat.format("dd-MMMM-yyyy kk:mm:ss", date)+"</p>";
		}
		String html = "<html>" + style + " <body> " + header + text + "</body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
	}
}
