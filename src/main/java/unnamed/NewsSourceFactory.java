/*
 * Supplies the news source pieces, returning a new NewsSourceJson parser and a new
 * NewsSourceAttributes serializer on each call.
 */
package unnamed;

import com.veldefen.news.framework.model.send.source.SourceFactory;

public class NewsSourceFactory extends SourceFactory {
	@Override
	public HeadlineSource createParser() {
		return new NewsSourceJson();
	}

	@Override
	public JsonEventListener createSerializer() {
		return new NewsSourceAttributes();
	}
}
