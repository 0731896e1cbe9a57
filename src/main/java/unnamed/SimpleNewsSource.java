/*
 * Headline source that wraps a single stored string. Encoding returns that string unchanged, and
 * matching compares two encodings ignoring case. The format is chosen by whether the string
 * contains one fixed marker, and attaching a listener always throws.
 */
package unnamed;

import com.veldefen.news.framework.model.send.source.HeadlineFormat;

public class SimpleNewsSource implements HeadlineSource
{
	public final String att;

	public SimpleNewsSource(String att)
	{
		this.att = att;
	}

	@Override
	public boolean matches(HeadlineSource other)
	{
		try
		{
			// Any exception here yields false rather than propagating, for example a null other or
			// a null stored string.
			return encode().equalsIgnoreCase(other.encode());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public HeadlineFormat getFormat()
	{
		return att.contains("\"hf\":\"1\"") ? HeadlineFormat.JSON_EXTENDED : HeadlineFormat.TEXT_NORMAL;
	}

	@Override
	public void attach(final JsonEventListener listener)
	{
		throw new UnsupportedOperationException("Simple news source does not have attributes.");
	}

	@Override
	public String encode()
	{
		return att;
	}
}
