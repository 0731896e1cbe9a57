/*
 * Prepares a news story's text and hands it, with the story id, to whichever of four news activity
 * types the given activity is.
 */
package unnamed;

import android.app.Activity;

import com.veldefen.ui.news.NewsListActivity;
import com.veldefen.ui.news.NewsStoryActivity;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;

import java.util.regex.Pattern;

public class NewsDispatchTask implements Runnable {

	public QuoteColumnSource news;

	public Activity activity;

	public NewsDispatchTask(Activity context, QuoteColumnSource quoteMsg) {
		this.news = quoteMsg;
		activity = context;
	}

	public final String toHtml(String text) {
		Pattern LINE_PATTERN = Pattern.compile("\u001d",
				Pattern.UNICODE_CASE);
		String[] lines = LINE_PATTERN.split(text);
		StringBuilder builder = new StringBuilder();
		// With no separator character in the text the whole text is returned unchanged, without
		// the space and markup rewriting.
		if (lines.length == 1) {
			return text;
		}
		for (int i = 0; i < lines.length; i++) {
			// Each part gets spaces as &nbsp; and backspace characters as break tags, wrapped in a
			// Courier paragraph; two parts give two paragraph blocks.
			lines[i] = lines[i].replaceAll(" ", "&nbsp;");
			lines[i] = lines[i].replaceAll("\b", "</br>");
			builder.append("<p style=\"font-family:Courier; font-size:11.0\">");
			builder.append("<pre>");
			builder.append(lines[i]);
			builder.append("</pre>");
			builder.append("</p>");
		}
		return builder.toString();
	}

	@Override
	public void run() {

		String consolidatedTxt = news.getStoryText();
		// Text that AppUtils.isJson accepts is passed on untouched.
		if (!AppUtils.isJson(consolidatedTxt))
			consolidatedTxt = toHtml(consolidatedTxt);

		// The checks are independent, so an activity of several of these types receives each
		// matching call.
		if (activity instanceof CelltickNewsStoryActivity) {
			((CelltickNewsStoryActivity) activity).applyStoryUpdate(
					consolidatedTxt, news.getStoryId());
		}
		if (activity instanceof CeltickNewsListActivity) {
			((CeltickNewsListActivity) activity).notifyStoryChanged(
					consolidatedTxt, news.getStoryId());
		}
		if (activity instanceof NewsStoryActivity) {
			((NewsStoryActivity) activity).refreshStory(consolidatedTxt,
					news.getStoryId());
		}
		if (activity instanceof NewsListActivity) {
			((NewsListActivity) activity).refreshStory(consolidatedTxt,
					news.getStoryId());
		}
	}
}
